/*
 * Turns the panel's stored options into widgets and back: each control is filled from the
 * OverlayController instance and writes to it when changed. Changes that the running dot must show
 * go to MainAppService as intent actions (start, stop, refresh icon). Gesture choices make a round
 * trip through PickUpGestureActivity, and the request code tells which gesture the returned type
 * and data belong to. onCreate must run before onResume, which uses the switches it looks up.
 */
package com.dev.assistivetouch.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dev.assistivetouch.R;
import com.dev.assistivetouch.bean.ItemInfo;
import com.dev.assistivetouch.service.MainAppService;

import app.panel.OverlayController;
import assistive.menu.fragment.MainMenuFragment;
import assistive.menu.fragment.SettingsMenuFragment;

/**
 * The app's start and settings screen: the dot's switch, its gestures, size and transparency, the
 * charging screen, screensaver and menu position options, the two panel editors and remove ads.
 */
public class MainActivity extends RemoveAdsActivity {

    /**
     * Request codes that tell onActivityResult which gesture the picker's answer is for; they must
     * stay distinct.
     */
    private static final int REQUEST_SINGLE_TAP = 1;
    private static final int REQUEST_DOUBLE_TAP = 2;
    private static final int REQUEST_LONG_PRESS = 3;
    /** The dot's size seek bar starts here, in dp. */
    private static final int MIN_DOT_SIZE = 30;

    /**
     * Fetched once in onCreate; every control reads and writes through it.
     */
    private OverlayController settings;
    private CompoundButton dotSwitch, chargingSwitch, screensaverSwitch, fixedSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        settings = OverlayController.getInstance(getApplicationContext());
        // The request repeats on each creation while the permission is missing; the settings page
        // opens on top, and this activity resumes when the user comes back.
        if (!Settings.canDrawOverlays(this)) {
            requestOverlayPermission();
        }
        dotSwitch = findViewById(R.id.switch_assistive);
        dotSwitch.setOnCheckedChangeListener(this::onDotSwitched);

        findViewById(R.id.txt_single_tap).setOnClickListener(v -> pickGesture(REQUEST_SINGLE_TAP));
        findViewById(R.id.txt_double_tap).setOnClickListener(v -> pickGesture(REQUEST_DOUBLE_TAP));
        findViewById(R.id.txt_long_press).setOnClickListener(v -> pickGesture(REQUEST_LONG_PRESS));
        // Fills the three gesture labels from the stored items before any pick has happened.
        showGestures();

        SeekBar sizeBar = findViewById(R.id.seek_dot_size);
        // The bar counts from 0, so the stored size is shifted down by MIN_DOT_SIZE: a stored 50
        // dp shows as progress 20, and progress 0 saves 30 dp. The progress is set before the
        // listener is attached, so filling it in neither saves nor refreshes the dot.
        sizeBar.setProgress(settings.getTouchDotSize() - MIN_DOT_SIZE);
        sizeBar.setOnSeekBarChangeListener(new DotSettingListener() {
            @Override
            void save(int progress) {
                settings.setTouchDotSize(MIN_DOT_SIZE + progress);
            }
        });
        SeekBar transparencyBar = findViewById(R.id.seek_dot_transparency);
        // Stored and shown unshifted: progress and transparency use the same scale.
        transparencyBar.setProgress(settings.getTouchDotTransparency());
        transparencyBar.setOnSeekBarChangeListener(new DotSettingListener() {
            @Override
            void save(int progress) {
                settings.setTouchDotTransparency(progress);
            }
        });

        chargingSwitch = findViewById(R.id.switch_charging);
        // These three switches only save; their state is read back in onResume.
        chargingSwitch.setOnCheckedChangeListener((button, on) -> settings.setShowBatteryCharging(on));
        screensaverSwitch = findViewById(R.id.switch_screensaver);
        screensaverSwitch.setOnCheckedChangeListener((button, on) -> settings.setShowScreensaver(on));
        fixedSwitch = findViewById(R.id.switch_fixed_position);
        fixedSwitch.setOnCheckedChangeListener((button, on) -> settings.setFixedPosition(on));

        // Both panel editors are found by their fragment ids in the layout and reset together; the
        // casts rely on those ids holding these fragment classes.
        findViewById(R.id.btn_reset).setOnClickListener(v -> {
            ((MainMenuFragment) getSupportFragmentManager().findFragmentById(R.id.main_menu_fragment)).resetItems();
            ((SettingsMenuFragment) getSupportFragmentManager().findFragmentById(R.id.settings_menu_fragment)).resetItems();
        });
        findViewById(R.id.btn_remove_ads).setOnClickListener(v -> purchaseRemoveAds());
        findViewById(R.id.btn_restore).setOnClickListener(v -> restorePurchases());
    }

    /**
     * The switch shows the dot on only while it is enabled and may be drawn; turning it on here
     * starts the dot, as on the first start or once the permission is granted. The options are
     * read again, since another screen (the charging screen) may have changed them.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // setChecked calls the listener only when the state changes, so a resume with an unchanged
        // state sends nothing to the service.
        dotSwitch.setChecked(settings.isAssistiveEnabled() && Settings.canDrawOverlays(this));
        chargingSwitch.setChecked(settings.isShowBatteryCharging());
        screensaverSwitch.setChecked(settings.isShowScreensaver());
        fixedSwitch.setChecked(settings.isFixedPosition());
    }

    private void requestOverlayPermission() {
        // The package: URI opens the permission page for this app rather than the list of all
        // apps.
        startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())));
    }

    /**
     * Without the draw-over-apps permission the dot cannot show: turning on asks for it instead,
     * and the switch stays off until onResume finds it granted.
     */
    private void onDotSwitched(CompoundButton button, boolean on) {
        if (!Settings.canDrawOverlays(this)) {
            if (on) {
                requestOverlayPermission();
                // Unchecking re-enters this listener with on false; with the permission still
                // missing, it returns at once and sends nothing.
                button.setChecked(false);
            }
            return;
        }
        // With the permission, the switch state maps straight to the service's start or stop
        // action.
        sendToService(on ? "com.dev.assistivetouch.assistive_start_action" : "com.dev.assistivetouch.assistive_stop_action");
    }

    private void sendToService(String action) {
        // startService delivers the action even when the service is already running, so one method
        // covers start, stop and refresh.
        startService(new Intent(this, MainAppService.class).setAction(action));
    }

    private void pickGesture(int requestCode) {
        startActivityForResult(new Intent(this, PickUpGestureActivity.class), requestCode);
    }

    private void showGestures() {
        showGesture(R.id.txt_single_tap, R.string.str_single_tap, settings.getOneTouchItem());
        showGesture(R.id.txt_double_tap, R.string.str_double_tap, settings.getDoubleTouchItem());
        showGesture(R.id.txt_long_press, R.string.str_long_press, settings.getLongPressItem());
    }

    /**
     * The label string takes the item's title as its format argument.
     */
    private void showGesture(int viewId, int labelId, ItemInfo item) {
        ((TextView) findViewById(viewId)).setText(getString(labelId, item.getTitle()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves the stored gesture and its label unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        // type falls back to 0 when the extra is missing, and action is then null; both are passed
        // on as read.
        int type = data.getIntExtra("type", 0);
        String action = data.getStringExtra("data");
        if (requestCode == REQUEST_SINGLE_TAP) {
            settings.setOneTouchItem(type, action);
        } else if (requestCode == REQUEST_DOUBLE_TAP) {
            settings.setDoubleTouchItem(type, action);
        } else if (requestCode == REQUEST_LONG_PRESS) {
            settings.setLongPressItem(type, action);
        }
        // Labels are refreshed whichever request code came back.
        showGestures();
    }

    @Override
    void onAdsRemoved() {
        // Called through the RemoveAdsActivity base once ads are removed; it hides the purchase
        // button.
        findViewById(R.id.btn_remove_ads).setVisibility(View.GONE);
    }

    /** Saves a dot setting as it changes and has the running dot show it. */
    private abstract class DotSettingListener implements SeekBar.OnSeekBarChangeListener {
        abstract void save(int progress);

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Runs for every progress change, including ones not made by the user, since fromUser
            // is not checked.
            save(progress);
            // A dot that is off gets no message; only the saved value changes.
            if (dotSwitch.isChecked()) {
                sendToService("com.dev.assistivetouch.assistive_refreshicon_action");
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}
