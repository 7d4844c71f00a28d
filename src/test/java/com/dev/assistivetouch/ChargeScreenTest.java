/*
 * Checks the charging screens against battery broadcasts. On power connection, the running service
 * or the manifest receiver opens the newer screen, but only while the option is on. Both screens
 * show level, temperature, voltage and health from the battery intent. Their buttons turn the
 * option off, open settings or close the screen. Each test clears the app singletons through
 * AppTestSupport.setUp and then reads the option through a fresh OverlayController.
 */
package com.dev.assistivetouch;

import static com.dev.assistivetouch.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.BatteryManager;
import android.widget.TextView;

import com.dev.assistivetouch.activity.ChargeScreenActivity;
import com.dev.assistivetouch.activity.ChargeScreenActivityOld;
import com.dev.assistivetouch.activity.MainActivity;
import com.dev.assistivetouch.receiver.BatteryReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import app.panel.OverlayController;

@RunWith(RobolectricTestRunner.class)
public class ChargeScreenTest {

    /**
     * Fetched only after AppTestSupport.setUp has cleared the held instance, so each test starts
     * from the option's initial values.
     */
    private OverlayController settings;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.setUp();
        settings = OverlayController.getInstance(app());
    }

    /**
     * Builds a charging, AC-plugged, overheating battery intent; only the level varies.
     * Temperature 367 is in tenths of a degree and voltage 4213 in millivolts, so the screens show
     * 36°C and 4.21V. Callers change status or health by chaining putExtra, which replaces the
     * earlier value.
     */
    private static Intent battery(int level) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 367)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 4213)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_OVERHEAT);
    }

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if the view
     * is not in the layout.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void powerOnOpensTheChargingScreenWhichShowsTheBatteryAndCanBeTurnedOff() {
        // The option is turned on before the service runs, so the power-connected event below is
        // acted on.
        settings.setShowBatteryCharging(true);
        runService("assistive_start_action");
        // Sent sticky so that the screen, created only afterwards, can still receive level 57 when
        // it registers for battery changes.
        app().sendStickyBroadcast(battery(57));
        app().sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        // Lets the queued broadcasts reach their receivers on the main looper before the started
        // activity is read.
        idle(0);
        Intent opened = shadowOf(app()).getNextStartedActivity();
        assertEquals(ChargeScreenActivity.class.getName(), opened.getComponent().getClassName());

        // The screen is built with the intent that was actually started.
        ChargeScreenActivity screen = Robolectric.buildActivity(ChargeScreenActivity.class, opened).setup().get();
        idle(0);
        assertEquals("57%", text(screen, R.id.tv_percent));
        // 367 tenths is 36.7 degrees, shown as 36, so the fraction is dropped rather than rounded.
        assertEquals("36°C", text(screen, R.id.tvBatteryStatus1));
        assertEquals("4.21V", text(screen, R.id.tvBatteryStatus2));
        assertEquals("Overheat", text(screen, R.id.tvBatteryStatus3));

        // On this screen the settings button opens a dialog; its negative button both clears the
        // option and finishes the screen.
        screen.findViewById(R.id.bt_setting_container).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertFalse(settings.isShowBatteryCharging());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theManifestReceiverOpensTheScreenOnlyWhileTheOptionIsOn() {
        // With the option still at its initial value, the receiver starts nothing.
        new BatteryReceiver().onReceive(app(), new Intent(Intent.ACTION_POWER_CONNECTED));
        assertNull(shadowOf(app()).getNextStartedActivity());
        settings.setShowBatteryCharging(true);
        new BatteryReceiver().onReceive(app(), new Intent(Intent.ACTION_POWER_CONNECTED));
        assertEquals(ChargeScreenActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theOlderChargingScreenShowsTheClockAndBatteryAndItsButtonsOpenSettingsOrClose() {
        // Built without an intent; the clock must read as two-digit hours and minutes.
        ChargeScreenActivityOld screen = Robolectric.buildActivity(ChargeScreenActivityOld.class).setup().get();
        assertTrue(text(screen, R.id.tvTime).matches("\\d\\d:\\d\\d"));
        // A plain broadcast is enough here, since this screen registered during setup.
        app().sendBroadcast(battery(57));
        idle(0);
        assertEquals("57%", text(screen, R.id.tv_percent));
        assertEquals("36°C", text(screen, R.id.tvBatteryStatus1));
        assertEquals("4.21V", text(screen, R.id.tvBatteryStatus2));
        assertEquals("Over Heat", text(screen, R.id.tvBatteryStatus3));
        // Full alpha while charging; the next broadcast, discharging at 100%, expects 0.65.
        assertEquals(1.0f, screen.findViewById(R.id.shimmer_view_1).getAlpha(), 0);

        app().sendBroadcast(battery(100).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD));
        idle(0);
        assertEquals("100%", text(screen, R.id.tv_percent));
        assertEquals("Good", text(screen, R.id.tvBatteryStatus3));
        assertEquals(0.65f, screen.findViewById(R.id.shimmer_view_1).getAlpha(), 0);

        // Unlike the newer screen, this settings button opens MainActivity directly, and the up
        // button finishes the screen.
        screen.findViewById(R.id.bt_setting_container).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        screen.findViewById(R.id.bt_up_container).performClick();
        assertTrue(screen.isFinishing());
    }
}
