/*
 * Runs panel actions, each chosen by an ItemInfo setting id. An action is either placed in the
 * first main slot and tapped through the dot, or called directly through ItemInfo.doChangeSetting.
 * The tests then check the effects Robolectric records: started activities and services, global
 * accessibility actions, keyguard state, torch mode, ringer mode, brightness settings and toasts.
 * Guarded actions are checked both ways: a warning or tip while the permission, device admin or
 * accessibility service is missing, and the real effect once the shadows grant it.
 */
package com.dev.assistivetouch;

import static com.dev.assistivetouch.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accessibilityservice.AccessibilityService;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.provider.Settings;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.dev.assistivetouch.activity.BrightnessConfigActivity;
import com.dev.assistivetouch.activity.CheckPermissionActivity;
import com.dev.assistivetouch.activity.DeviceAdministratorActivity;
import com.dev.assistivetouch.activity.ScreenCaptureActivity;
import com.dev.assistivetouch.activity.ScreenSaverActivity;
import com.dev.assistivetouch.bean.ItemInfo;
import com.dev.assistivetouch.receiver.MyDeviceAdminReceiver;
import com.dev.assistivetouch.service.MyAccessibilityService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;

import app.panel.OverlayController;

@RunWith(RobolectricTestRunner.class)
public class ItemActionsTest {

    /**
     * Fetched after setUp cleared the singleton, so item slots and options start from their
     * initial values in every test.
     */
    private OverlayController settings;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.setUp();
        settings = OverlayController.getInstance(app());
    }

    /** Puts the action in the main panel's first slot and taps it there. */
    private void tapInPanel(int action) {
        // The slot must be set before the service starts, so the panel is built with this action
        // in slot 1.
        settings.setMainItem(1, ItemInfo.TYPE_SETTING, String.valueOf(action));
        runService("assistive_start_action");
        ((ViewGroup) TouchDotTest.tapDot().findViewById(R.id.layout_main)).getChildAt(0).performClick();
        // Waits out posted work from the tap, such as the panel closing.
        idle(300);
    }

    private static void run(int action) {
        // Runs the action without the panel, passing a null view and position 0. The 500 ms idle
        // lets any delayed effects land before the asserts.
        ItemInfo.doChangeSetting(app(), null, 0, ItemInfo.getKeyItemInfo(app(), ItemInfo.TYPE_SETTING, String.valueOf(action)));
        idle(500);
    }

    @Test
    public void homeFromThePanelOpensTheLauncherAndBringsTheDotBack() {
        tapInPanel(ItemInfo.ITEM_HOME);
        // Home is a started activity with the launcher category, and the dot is shown again
        // afterwards.
        assertTrue(shadowOf(app()).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertNotNull(dot());
    }

    @Test
    public void backWarnsWhileTheAccessibilityServiceIsOffAndGoesThroughItWhenOn() {
        tapInPanel(ItemInfo.ITEM_BACK);
        Dialog warning = ShadowDialog.getLatestDialog();
        // The warning comes from the service, not an activity, so it is shown as an application
        // overlay window.
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, warning.getWindow().getAttributes().type);
        assertEquals(app().getString(R.string.accessibility), ((TextView) warning.findViewById(R.id.txtTitle)).getText().toString());
        warning.findViewById(R.id.btn_ok).performClick();
        // The warning's OK button leads to the system accessibility settings.
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(app()).getNextStartedActivity().getAction());

        // With accessibility enabled and this app's service listed, back no longer warns; it sends
        // an intent to the accessibility service.
        Settings.Secure.putInt(app().getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(app(), MyAccessibilityService.class).flattenToString());
        run(ItemInfo.ITEM_BACK);
        Intent sent = shadowOf(app()).getNextStartedService();
        // The recorded intent is delivered by building the service with it, since Robolectric does
        // not start services.
        MyAccessibilityService service = Robolectric.buildService(MyAccessibilityService.class, sent).create().startCommand(0, 1).get();
        assertEquals(Collections.singletonList(AccessibilityService.GLOBAL_ACTION_BACK), shadowOf(service).getGlobalActionsPerformed());
    }

    @Test
    public void recentsAreAskedOfTheConnectedAccessibilityService() throws Exception {
        MyAccessibilityService service = Robolectric.buildService(MyAccessibilityService.class).create().get();
        run(ItemInfo.ITEM_RECENT);
        // Before the connection callback, recents do nothing even though the service exists.
        assertTrue(shadowOf(service).getGlobalActionsPerformed().isEmpty());
        // Invoked by reflection because the method is protected.
        Method connected = MyAccessibilityService.class.getDeclaredMethod("onServiceConnected");
        connected.setAccessible(true);
        connected.invoke(service);
        run(ItemInfo.ITEM_RECENT);
        assertEquals(Collections.singletonList(AccessibilityService.GLOBAL_ACTION_RECENTS), shadowOf(service).getGlobalActionsPerformed());
    }

    @Test
    public void lockCallsLockNowWhileTheAdminIsActive() {
        // The screensaver is turned off so that lock goes to the lock path; with it on, the later
        // test shows the screensaver opening instead.
        settings.setShowScreensaver(false);
        shadowOf(app().getSystemService(DevicePolicyManager.class)).setActiveAdmin(new ComponentName(app(), MyDeviceAdminReceiver.class));
        tapInPanel(ItemInfo.ITEM_LOCK);
        assertTrue(app().getSystemService(KeyguardManager.class).isKeyguardLocked());
    }

    @Test
    public void lockWithoutTheAdminShowsTheTipThatLeadsToActivationAndThenLocks() {
        settings.setShowScreensaver(false);
        // Without an active admin, lock shows a tip instead of locking.
        run(ItemInfo.ITEM_LOCK);
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) tip.findViewById(R.id.txt_tips)).getText().toString().contains("device administrator"));
        tip.findViewById(R.id.btn_know).performClick();
        Intent admin = shadowOf(app()).getNextStartedActivity();
        assertEquals(DeviceAdministratorActivity.class.getName(), admin.getComponent().getClassName());

        ActivityController<DeviceAdministratorActivity> controller = Robolectric.buildActivity(DeviceAdministratorActivity.class, admin).setup();
        // The admin activity asks for device-admin activation at once, for a result.
        Intent activation = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, activation.getAction());
        // The admin must be active before the result arrives, because the activity locks on
        // RESULT_OK and then finishes.
        shadowOf(app().getSystemService(DevicePolicyManager.class)).setActiveAdmin(new ComponentName(app(), MyDeviceAdminReceiver.class));
        shadowOf(controller.get()).receiveResult(activation, android.app.Activity.RESULT_OK, null);
        assertTrue(app().getSystemService(KeyguardManager.class).isKeyguardLocked());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void lockOpensTheScreensaverWhichShortensTheTimeoutAndRestoresItWhenItStops() {
        // Seeded with 30000 so that both the shortening and the restore can be seen.
        Settings.System.putInt(app().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 30000);
        run(ItemInfo.ITEM_LOCK);
        Intent saver = shadowOf(app()).getNextStartedActivity();
        assertEquals(ScreenSaverActivity.class.getName(), saver.getComponent().getClassName());
        ActivityController<ScreenSaverActivity> controller = Robolectric.buildActivity(ScreenSaverActivity.class, saver).setup();
        // While the screensaver runs, the timeout is 1000 ms; stopping the activity puts 30000
        // back.
        assertEquals(1000, Settings.System.getInt(app().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 0));
        controller.pause().stop();
        assertEquals(30000, Settings.System.getInt(app().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 0));
    }

    @Test
    public void screenshotHidesTheDotForTheCaptureWhoseRefusalBringsItBack() {
        tapInPanel(ItemInfo.ITEM_SCREENSHOT);
        Intent capture = shadowOf(app()).getNextStartedActivity();
        assertEquals(ScreenCaptureActivity.class.getName(), capture.getComponent().getClassName());
        // The dot window is removed as soon as the capture activity is requested.
        assertNull(dot());

        ScreenCaptureActivity activity = Robolectric.buildActivity(ScreenCaptureActivity.class, capture).create().get();
        Intent consent = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Refusing consent finishes the activity and asks the service to start again, which
        // restores the dot.
        shadowOf(activity).receiveResult(consent, android.app.Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
        assertEquals("com.dev.assistivetouch.assistive_start_action", shadowOf(app()).getNextStartedService().getAction());
    }

    @Test
    public void flashlightAsksForTheCameraFirstThenTogglesTheTorch() throws Exception {
        CameraManager cameras = app().getSystemService(CameraManager.class);
        CameraCharacteristics flash = ShadowCameraCharacteristics.newCameraCharacteristics();
        // The camera must report a flash unit for the torch to be used.
        shadowOf(flash).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(cameras).addCamera("0", flash);

        tapInPanel(ItemInfo.ITEM_FLASHLIGHT);
        // The first tap shows a dialog whose OK button opens CheckPermissionActivity for the
        // camera permission.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        Intent check = shadowOf(app()).getNextStartedActivity();
        assertEquals("CAMERA", check.getStringExtra("PERMISSION_EXTRA"));
        CheckPermissionActivity asking = Robolectric.buildActivity(CheckPermissionActivity.class, check).setup().get();
        assertEquals(Arrays.asList(Manifest.permission.CAMERA),
                Arrays.asList(shadowOf(asking).getLastRequestedPermission().requestedPermissions));

        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        // Once the permission is granted, a fresh check activity finishes at once without asking.
        assertTrue(Robolectric.buildActivity(CheckPermissionActivity.class, check).setup().get().isFinishing());
        run(ItemInfo.ITEM_FLASHLIGHT);
        // Each run flips the torch: the first turns it on, the second turns it off.
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        run(ItemInfo.ITEM_FLASHLIGHT);
        assertFalse(shadowOf(cameras).getTorchMode("0"));
    }

    @Test
    public void soundProfileCyclesRingVibrateSilent() {
        // Notification policy access is granted because Android restricts switching the ringer to
        // silent without it.
        shadowOf(app().getSystemService(NotificationManager.class)).setNotificationPolicyAccessGranted(true);
        AudioManager audio = app().getSystemService(AudioManager.class);
        // Starting from normal, the cycle is vibrate, then silent, then back to normal.
        run(ItemInfo.ITEM_PROFILE);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        run(ItemInfo.ITEM_PROFILE);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        assertEquals("Silent", ItemInfo.getKeyItemInfo(app(), ItemInfo.TYPE_SETTING, "5").getTitle());
        run(ItemInfo.ITEM_PROFILE);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
    }

    @Test
    public void anItemThatRefreshesThePanelLeavesClearedSlotsEmpty() {
        shadowOf(app().getSystemService(NotificationManager.class)).setNotificationPolicyAccessGranted(true);
        // Null data clears main slot 2 and setting slot 1.
        settings.setMainItem(2, ItemInfo.TYPE_SETTING, null);
        settings.setSettingItem(1, ItemInfo.TYPE_SETTING, null);
        // Slot 1 holds the profile item, so tapping it both changes the ringer and refreshes the
        // panel.
        tapInPanel(ItemInfo.ITEM_PROFILE);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, app().getSystemService(AudioManager.class).getRingerMode());
        // After the refresh, the cleared main slot shows an empty title instead of a default item.
        assertEquals(Arrays.asList("Vibrate", ""), TouchDotTest.titles((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.layout_main)).subList(0, 2));
    }

    @Test
    public void brightnessCyclesAutoTo10To120To255AndBackToAuto() {
        // From the initial automatic mode, each run steps to the next manual level.
        int[] expected = {10, 120, 255};
        for (int level : expected) {
            run(ItemInfo.ITEM_BRIGHTNESS);
            assertEquals(level, Settings.System.getInt(app().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0));
            Intent window = shadowOf(app()).getNextStartedActivity();
            assertEquals(BrightnessConfigActivity.class.getName(), window.getComponent().getClassName());
            BrightnessConfigActivity applied = Robolectric.buildActivity(BrightnessConfigActivity.class, window).setup().get();
            // Each manual step starts BrightnessConfigActivity, which sets the window brightness
            // to level / 255; for example, 120 gives about 0.47.
            assertEquals(level / 255f, applied.getWindow().getAttributes().screenBrightness, 0.001f);
        }
        // The fourth step restores automatic mode and starts no window.
        run(ItemInfo.ITEM_BRIGHTNESS);
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC,
                Settings.System.getInt(app().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void cleanRamReportsTheMemoryReleased() {
        run(ItemInfo.ITEM_CLEAN_RAM);
        // The toast text is checked exactly.
        assertEquals("Memory released", ShadowToast.getTextOfLatestToast());
    }
}
