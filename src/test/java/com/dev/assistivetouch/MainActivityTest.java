/*
 * Drives MainActivity, the settings screen. It covers the draw-over-apps request, the switch that
 * sends start and stop actions to MainAppService, and picking a double-tap gesture. It also covers
 * the size and opacity seek bars, option switches re-read on resume, and the remove-ads purchase
 * flow. Robolectric only records startService calls, so tests read the recorded intent and then
 * call runService with the same action to apply it to the dot. A purchase is fed straight into the
 * activity's listener by reflection.
 */
package com.dev.assistivetouch;

import static com.dev.assistivetouch.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.dev.assistivetouch.activity.ChargeScreenActivity;
import com.dev.assistivetouch.activity.MainActivity;
import com.dev.assistivetouch.activity.PickUpGestureActivity;
import com.dev.assistivetouch.activity.RemoveAdsActivity;
import com.dev.assistivetouch.view.TouchDotView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

import app.panel.OverlayController;
import billing.PurchasesUpdatedListener;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private OverlayController settings;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.setUp();
        settings = OverlayController.getInstance(app());
    }

    /**
     * Launches with the launcher intent; setup runs create, start and resume, so any start-up
     * requests are recorded before the test reads them.
     */
    static MainActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app(), MainActivity.class);
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void startAsksForDrawOverAppsAndKeepsTheDotOffUntilItIsGranted() {
        // setUp grants the permission, so it is withdrawn before launch.
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity activity = launch();
        Intent asked = shadowOf(app()).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.getAction());
        // The request targets this app's own package URI.
        assertEquals("package:com.dev.assistivetouch", asked.getDataString());
        assertEquals("Single tap: Open panel", text(activity, R.id.txt_single_tap));
        assertEquals("Long press: Hide to notification", text(activity, R.id.txt_long_press));

        CompoundButton dotSwitch = activity.findViewById(R.id.switch_assistive);
        assertFalse(dotSwitch.isChecked());
        // Clicking while the permission is denied leaves the switch off, asks again and sends
        // nothing to the service.
        dotSwitch.performClick();
        assertFalse(dotSwitch.isChecked());
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(app()).getNextStartedActivity().getAction());
        assertNull(shadowOf(app()).getNextStartedService());
    }

    @Test
    public void theSwitchStartsAndStopsTheDot() {
        MainActivity activity = launch();
        // With the permission granted, launching alone sends the start action.
        assertEquals("com.dev.assistivetouch.assistive_start_action", shadowOf(app()).getNextStartedService().getAction());
        // The switch is already on, so this click sends stop.
        activity.findViewById(R.id.switch_assistive).performClick();
        assertEquals("com.dev.assistivetouch.assistive_stop_action", shadowOf(app()).getNextStartedService().getAction());
    }

    @Test
    public void aPickedGestureIsSavedAndTheRunningDotRunsIt() {
        MainActivity activity = launch();
        activity.findViewById(R.id.txt_double_tap).performClick();
        // Tapping the double-tap row opens the gesture picker for a result.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PickUpGestureActivity.class.getName(), request.intent.getComponent().getClassName());

        PickUpGestureActivity pick = Robolectric.buildActivity(PickUpGestureActivity.class, request.intent).setup().get();
        GridView grid = pick.findViewById(R.id.open_key_grid_view);
        grid.performItemClick(null, 3, 3);
        // The picker's result is handed back by hand, since separately built activities do not
        // pass results to each other.
        shadowOf(activity).receiveResult(request.intent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        assertEquals("1", settings.getDoubleTouchItem().getData());
        assertEquals("Double tap: Home", text(activity, R.id.txt_double_tap));

        runService("assistive_start_action");
        // Drops activities started so far, so the next one read comes from the double tap.
        shadowOf(app()).clearNextStartedActivities();
        TouchDotView dot = dot();
        // Two down-up pairs at the same point, 50 ms apart, form the double tap.
        for (int tap = 0; tap < 2; tap++) {
            touch(dot, MotionEvent.ACTION_DOWN, 5, 5);
            touch(dot, MotionEvent.ACTION_UP, 5, 5);
            idle(50);
        }
        assertTrue(shadowOf(app()).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void sizeAndOpacityReachTheRunningDotAndTheSwitchesSetTheOptions() {
        MainActivity activity = launch();
        runService("assistive_start_action");
        ((SeekBar) activity.findViewById(R.id.seek_dot_size)).setProgress(20);
        ((SeekBar) activity.findViewById(R.id.seek_dot_transparency)).setProgress(100);
        // Progress 20 gives size 50 here; the later test expects progress 15 to give width 45.
        assertEquals(50, settings.getTouchDotSize());
        Intent refresh = shadowOf(app()).getNextStartedService();
        // Each change can queue its own refresh request, so the loop keeps only the last one.
        while (shadowOf(app()).peekNextStartedService() != null) {
            refresh = shadowOf(app()).getNextStartedService();
        }
        assertEquals("com.dev.assistivetouch.assistive_refreshicon_action", refresh.getAction());
        runService("assistive_refreshicon_action");
        assertEquals(50, dot().getTouchDotImageView().getLayoutParams().width);
        assertEquals(100, dot().getTouchDotImageView().getImageAlpha());

        // Each click flips one option from its initial value: charging on, screensaver off, fixed
        // position on.
        activity.findViewById(R.id.switch_charging).performClick();
        activity.findViewById(R.id.switch_screensaver).performClick();
        activity.findViewById(R.id.switch_fixed_position).performClick();
        assertTrue(settings.isShowBatteryCharging());
        assertFalse(settings.isShowScreensaver());
        assertTrue(settings.isFixedPosition());
    }

    @Test
    public void sizeOpacityAndIconChangedWhileTheDotIsOffShowWhenItIsTurnedOn() {
        MainActivity activity = launch();
        runService("assistive_start_action");
        // The switch turns the dot off before the changes, so they are only stored until it starts
        // again.
        activity.findViewById(R.id.switch_assistive).performClick();
        runService("assistive_stop_action");
        ((SeekBar) activity.findViewById(R.id.seek_dot_size)).setProgress(15);
        ((SeekBar) activity.findViewById(R.id.seek_dot_transparency)).setProgress(40);
        settings.setTouchDotIconSelected(R.drawable.ic_home_selector);
        activity.findViewById(R.id.switch_assistive).performClick();
        runService("assistive_start_action");
        assertEquals(45, dot().getTouchDotImageView().getLayoutParams().width);
        assertEquals(40, dot().getTouchDotImageView().getImageAlpha());
        // The icon chosen while the dot was off is the one it uses when it comes back.
        assertEquals(R.drawable.ic_home_selector, shadowOf(dot().getTouchDotImageView().getDrawable()).getCreatedFromResId());
    }

    @Test
    public void theOptionSwitchesShowWhatTheChargingScreenChangedWhenTheScreenComesBack() {
        settings.setShowBatteryCharging(true);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        CompoundButton chargingSwitch = main.get().findViewById(R.id.switch_charging);
        assertTrue(chargingSwitch.isChecked());
        // The settings screen is paused while the charging screen turns the option off through its
        // dialog.
        main.pause();
        ChargeScreenActivity charging = Robolectric.buildActivity(ChargeScreenActivity.class).setup().get();
        charging.findViewById(R.id.bt_setting_container).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        // On resume the screen re-reads the option, so the switch shows the change.
        main.resume();
        assertFalse(chargingSwitch.isChecked());
    }

    @Test
    public void buyingThroughTheStoreStandInLeavesTheAppUnpaid() {
        MainActivity activity = launch();
        activity.findViewById(R.id.btn_remove_ads).performClick();
        // In the test environment the purchase fails and the restore finds no history.
        assertEquals("Purchase Failure!", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.btn_restore).performClick();
        assertEquals("Empty Purchase History!", ShadowToast.getTextOfLatestToast());
        assertFalse(settings.isPremium());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_remove_ads).getVisibility());
    }

    /** A purchase that the store stand-in never makes: the test alone makes the app paid. */
    private static final class PaidPurchase implements Purchase {
        public List<String> b() {
            return Collections.singletonList("com.dev.assistivetouch.removeads");
        }

        public int c() {
            return 1;
        }

        public String d() {
            return "token";
        }

        public boolean f() {
            return false;
        }
    }

    @Test
    public void aPaidPurchaseIsAcknowledgedTurnsPremiumOnAndIsNotBoughtAgain() throws Exception {
        MainActivity activity = launch();
        // The listener is a private field declared on RemoveAdsActivity. Reading it from the
        // launched activity means MainActivity is a RemoveAdsActivity.
        Field listener = RemoveAdsActivity.class.getDeclaredField("purchaseListener");
        listener.setAccessible(true);
        ((PurchasesUpdatedListener) listener.get(activity)).onPurchasesUpdated(
                new BillingResult(BillingResult.OK, ""), Collections.singletonList(new PaidPurchase()));
        assertTrue(settings.isPremium());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_remove_ads).getVisibility());

        // Once premium is on, a second purchase is refused with a toast.
        activity.purchaseRemoveAds();
        assertEquals("You already purchase before!", ShadowToast.getTextOfLatestToast());
    }
}
