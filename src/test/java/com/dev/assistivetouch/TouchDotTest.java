/*
 * Tests MainMainAppService and its floating dot through the shared helpers. Those cover starting
 * and stopping, boot start and alarm restart, opening the panel and the settings circle, language,
 * panel height, hiding by long press, rotation, and drag snapping. tapDot sends a press and a
 * release at one point, lets 400 ms of clock pass, and returns the latest dialog. titles reads the
 * slot labels of a circle. Most tests change OverlayController settings before starting the
 * service, because the service reads them at start.
 */
package com.dev.assistivetouch;

import static com.dev.assistivetouch.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.dev.assistivetouch.receiver.BootReceiver;
import com.dev.assistivetouch.service.MainAppService;
import com.dev.assistivetouch.view.TouchDotView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.panel.OverlayController;

@RunWith(RobolectricTestRunner.class)
public class TouchDotTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.setUp();
    }

    /** Opens the panel with a single tap on the dot. */
    static Dialog tapDot() {
        // A press and a release at the same point with no move in between count as a tap.
        TouchDotView dot = dot();
        touch(dot, MotionEvent.ACTION_DOWN, 5, 5);
        touch(dot, MotionEvent.ACTION_UP, 5, 5);
        // Moves the clock 400 ms so work delayed after the release runs. ShadowDialog then gives
        // the panel that was just shown.
        idle(400);
        return ShadowDialog.getLatestDialog();
    }

    static List<String> titles(ViewGroup circle) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < circle.getChildCount(); i++) {
            // Each slot's second child, at index 1, is its title TextView.
            titles.add(((TextView) ((ViewGroup) circle.getChildAt(i)).getChildAt(1)).getText().toString());
        }
        return titles;
    }

    @Test
    public void startActionShowsTheDotUnderItsNotificationAndStopHidesIt() {
        ServiceController<MainAppService> service = runService("assistive_start_action");
        // The service shows the dot and runs in the foreground with a "running" notification.
        assertNotNull(dot());
        Notification running = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("Assistive Touch is running", running.extras.getString(Notification.EXTRA_TITLE));

        // The stop action removes the dot and switches the stored enabled flag off.
        runService("assistive_stop_action");
        assertNull(dot());
        assertFalse(OverlayController.getInstance(app()).isAssistiveEnabled());
    }

    @Test
    public void bootStartsTheDotAndAKilledServiceIsStartedAgainByAlarm() {
        new BootReceiver().onReceive(app(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent start = shadowOf(app()).getNextStartedService();
        // The boot receiver starts the service with the package-qualified start action.
        assertEquals("com.dev.assistivetouch.assistive_start_action", start.getAction());

        ServiceController<MainAppService> service = Robolectric.buildService(MainAppService.class, start).create().startCommand(0, 1);
        // Destroying a started service schedules an alarm whose PendingIntent starts
        // MainAppService again with the start action.
        service.destroy();
        AlarmManager alarms = (AlarmManager) app().getSystemService(AlarmManager.class);
        Intent restart = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(MainAppService.class.getName(), restart.getComponent().getClassName());
        assertEquals("com.dev.assistivetouch.assistive_start_action", restart.getAction());
    }

    @Test
    public void tapOpensThePanelAndTheDeviceItemOpensTheSettingsCircle() {
        runService("assistive_start_action");
        Dialog menu = tapDot();
        assertTrue(menu.isShowing());
        // The dot is hidden while the panel is open.
        assertNull(dot());
        ViewGroup main = menu.findViewById(R.id.layout_main);
        // The six default main items, where index 5, Device, opens the settings circle.
        assertEquals(Arrays.asList("Notifications", "Favorites", "Ring", "Home", "Lock", "Device"), titles(main));

        main.getChildAt(5).performClick();
        // 300 ms lets the circle's change finish before visibility is checked.
        idle(300);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.layout_setting_parent).getVisibility());
        assertEquals(Arrays.asList("Volume up", "Volume down", "Flashlight", "Brightness", "Portrait", "Wi-Fi"),
                titles(menu.findViewById(R.id.layout_setting)));
        // Back hides the settings circle (GONE) and shows the main circle again.
        menu.findViewById(R.id.btn_setting_panel_back).performClick();
        idle(300);
        assertEquals(View.GONE, menu.findViewById(R.id.layout_setting_parent).getVisibility());
        assertEquals(View.VISIBLE, main.getVisibility());
    }

    @Test
    public void anEmptySettingsCircleExpandsOnceSoItsBackButtonStaysHiddenOnTheMainCircle() {
        // Frames come at the display's pace, as on a device, so a layout pass that starts another
        // one waits for the next frame.
        ShadowChoreographer.setPaused(true);
        // A settings circle with no items.
        OverlayController.getInstance(app()).setSettingItemSize(0);
        runService("assistive_start_action");
        Dialog menu = tapDot();
        ((ViewGroup) menu.findViewById(R.id.layout_main)).getChildAt(5).performClick();
        idle(300);
        View back = menu.findViewById(R.id.btn_setting_panel_back);
        back.performClick();
        idle(300);
        // Forces one more layout pass after returning to the main circle. The back button must
        // still be GONE afterwards.
        menu.getWindow().getDecorView().requestLayout();
        idle(300);
        assertEquals(View.GONE, back.getVisibility());
    }

    @Test
    public void vietnameseShowsInTheNotificationAndThePanelUntilEnglishIsChosenAgain() {
        OverlayController settings = OverlayController.getInstance(app());
        // Set before the service starts, so both the foreground notification and the panel titles
        // come out in Vietnamese.
        settings.setLanguage("vi");
        ServiceController<MainAppService> service = runService("assistive_start_action");
        assertEquals("Assistive Touch đang chạy", shadowOf(service.get()).getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE));
        Dialog menu = tapDot();
        assertEquals("Thông báo", titles(menu.findViewById(R.id.layout_main)).get(0));
        menu.dismiss();
        // Runs work already posted by the dismiss without moving the clock.
        idle(0);

        // Choosing "en" and starting again switches both the notification and the panel back to
        // English.
        settings.setLanguage("en");
        service = runService("assistive_start_action");
        assertEquals("Assistive Touch is running", shadowOf(service.get()).getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Notifications", titles(tapDot().findViewById(R.id.layout_main)).get(0));
    }

    @Test
    public void thePanelOpensAtTheDotsHeightUnlessItsPositionIsFixed() {
        OverlayController settings = OverlayController.getInstance(app());
        // With the dot at y 400, the panel window opens 150 px higher, at y 250.
        settings.setTouchDotPosition(0, 400);
        runService("assistive_start_action");
        Dialog menu = tapDot();
        assertEquals(400 - 150, menu.getWindow().getAttributes().y);
        menu.dismiss();
        idle(0);

        // With a fixed position, the panel's y is 0 no matter where the dot is.
        settings.setFixedPosition(true);
        assertEquals(0, tapDot().getWindow().getAttributes().y);
    }

    @Test
    public void longPressHidesTheDotToANotificationWhoseTapBringsItBack() {
        runService("assistive_start_action");
        // A press with no release. After 1000 ms the long press hides the dot and posts a
        // notification under NOTIFICATION_ID.
        touch(dot(), MotionEvent.ACTION_DOWN, 5, 5);
        idle(1000);
        assertNull(dot());
        NotificationManager notifications = app().getSystemService(NotificationManager.class);
        Notification hidden = shadowOf(notifications).getNotification(MainAppService.NOTIFICATION_ID);
        assertEquals("The floating button is here", hidden.extras.getString(Notification.EXTRA_TITLE));

        // The notification's tap intent goes to MainAppService, and running it shows the dot
        // again.
        Intent notify = shadowOf(hidden.contentIntent).getSavedIntent();
        assertEquals(MainAppService.class.getName(), notify.getComponent().getClassName());
        Robolectric.buildService(MainAppService.class, notify).create().startCommand(0, 1);
        idle(0);
        assertNotNull(dot());
    }

    @Test
    public void aDotOnTheRightEdgeIsWhollyOnScreenAfterTurningToPortrait() {
        // In landscape the dot is placed at x 1000. After the switch to portrait,
        // onConfigurationChanged is delivered by hand.
        RuntimeEnvironment.setQualifiers("+land");
        OverlayController.getInstance(app()).setTouchDotPosition(1000, 100);
        ServiceController<MainAppService> service = runService("assistive_start_action");
        RuntimeEnvironment.setQualifiers("+port");
        service.get().onConfigurationChanged(app().getResources().getConfiguration());
        TouchDotView dot = dot();
        // A nonzero width shows the dot has been laid out, so the check that x equals the display
        // width minus the dot's width is meaningful.
        assertTrue(dot.getWidth() > 0);
        int width = app().getResources().getDisplayMetrics().widthPixels;
        assertEquals(width - dot.getWidth(), ((WindowManager.LayoutParams) dot.getLayoutParams()).x);
    }

    @Test
    public void aDragReleasedMidScreenSnapsToTheNearerEdgeSavesItAndFades() {
        OverlayController settings = OverlayController.getInstance(app());
        // The dot starts at (100, 200). A move of (-40, +20) from a press at (0, 0) puts it at x
        // 60 while dragging.
        settings.setTouchDotPosition(100, 200);
        runService("assistive_start_action");
        TouchDotView dot = dot();
        touch(dot, MotionEvent.ACTION_DOWN, 0, 0);
        touch(dot, MotionEvent.ACTION_MOVE, -40, 20);
        assertEquals(60, ((WindowManager.LayoutParams) dot.getLayoutParams()).x);
        touch(dot, MotionEvent.ACTION_UP, -40, 20);
        idle(500);
        // After release the saved x is 0, the left edge, and the saved y is 200 + 20 = 220.
        assertEquals(0, settings.getTouchDotPosX());
        assertEquals(220, settings.getTouchDotPosY());
        // Just after snapping the drawable's alpha is 220, and 2000 ms later it has faded to 85.
        assertEquals(220, dot.getTouchDotImageView().getDrawable().getAlpha());
        idle(2000);
        assertEquals(85, dot.getTouchDotImageView().getDrawable().getAlpha());
    }
}
