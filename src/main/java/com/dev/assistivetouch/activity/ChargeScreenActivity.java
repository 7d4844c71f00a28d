/*
 * Full-screen charging panel that shows the battery percentage, temperature, voltage, health, time
 * and date. onCreate binds the views, then registers one receiver for battery-changed and time
 * broadcasts, then sets the OverlayController charging-screen flag to true. Each battery broadcast
 * updates the labels, stores the level, moves the progress bar and restarts the three-segment
 * blink animation. The static accessors at the end are the receiver's route into the activity's
 * fields. The close button and the HOME key finish the screen, and the settings button offers to
 * clear the flag.
 */
package com.dev.assistivetouch.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dev.assistivetouch.R;

import ads.AdLoader;

import app.panel.OverlayController;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ChargeScreenActivity extends Activity implements View.OnClickListener {

  private SharedPreferences prefs;
  private TextView percentText;
  private ImageView percentIcon;
  private TextView temperatureText;
  /**
   * Shows 75 until the first battery broadcast replaces it with the reported level. The progress
   * bar reads its value from here.
   */
  private int batteryLevel = 75;
  private TextView voltageText;
  private ProgressBar batteryProgress;
  private TextView healthText;
  private LinearLayout shimmerBattery;
  private TextView shimmerView1;
  private TextView shimmerView2;
  private TextView shimmerView3;
  private FrameLayout shimmerContainer1;
  private FrameLayout shimmerContainer2;
  private FrameLayout shimmerContainer3;
  private TextView dateText;
  private TextView timeText;

  /**
   * Every view used by the receiver and by updateDateTime is bound here, so this must run before
   * either one. It also wires the settings and close buttons to onClick, then calls setupAds and
   * AdLoader.loadAd.
   */
  private void initViews() {
    dateText = findViewById(R.id.tvDate);
    timeText = findViewById(R.id.tvTime);
    percentText = findViewById(R.id.tv_percent);
    percentIcon = findViewById(R.id.iv_percent);
    temperatureText = findViewById(R.id.tvBatteryStatus1);
    voltageText = findViewById(R.id.tvBatteryStatus2);
    healthText = findViewById(R.id.tvBatteryStatus3);
    batteryProgress = findViewById(R.id.progressBarBattery);
    findViewById(R.id.bt_setting_container).setOnClickListener(this);
    findViewById(R.id.bt_close_container).setOnClickListener(this);
    setupAds();
    AdLoader.loadAd(this, null, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
  }

  /**
   * Binds the battery outline and the three segment containers that updateBatteryAnimation dims
   * and blinks.
   */
  private void initShimmerViews() {
    shimmerBattery = findViewById(R.id.shimmer_battery);
    shimmerContainer1 = findViewById(R.id.shimmer_view_container_1);
    shimmerContainer2 = findViewById(R.id.shimmer_view_container_2);
    shimmerContainer3 = findViewById(R.id.shimmer_view_container_3);
    shimmerView1 = findViewById(R.id.shimmer_view_1);
    shimmerView2 = findViewById(R.id.shimmer_view_2);
    shimmerView3 = findViewById(R.id.shimmer_view_3);
  }

  /**
   * Turns the charging-screen flag off through OverlayController, the reverse of onCreate, and
   * closes the screen.
   */
  private void onDisableClicked(DialogInterface dialogInterface, int which) {
    OverlayController.getInstance(this.getApplicationContext()).setShowBatteryCharging(false);
    finish();
  }

  private static void dismissDialog(DialogInterface dialogInterface, int which) {
    dialogInterface.dismiss();
  }

  /**
   * Chooses which segment blinks from the level while charging. For example, level 85 while
   * charging gives segments 1 and 2 at full opacity, segment 2 blinking, and segment 3 at 0.6.
   */
  private void updateBatteryAnimation(int batteryLevel, int status) {
    Animation animation = AnimationUtils.loadAnimation(this, R.anim.blink_alpha);
    switch (status) {
      case BatteryManager.BATTERY_STATUS_CHARGING:
        percentIcon.setVisibility(View.VISIBLE);
        shimmerBattery.startAnimation(animation);
        // Every segment starts dimmed, and the level branches below brighten the filled ones.
        shimmerContainer1.setAlpha(0.6F);
        shimmerContainer2.setAlpha(0.6F);
        shimmerContainer3.setAlpha(0.6F);
        // The thresholds are below 80 (one segment), 80 to 94 (two segments) and 95 or more (three
        // segments), with the highest lit segment blinking.
        if (batteryLevel < 80) {
          shimmerContainer1.setAlpha(1.0F);
          shimmerContainer1.startAnimation(animation);
          shimmerContainer2.clearAnimation();
          shimmerContainer3.clearAnimation();
        } else if (batteryLevel < 95) {
          shimmerContainer1.setAlpha(1.0F);
          shimmerContainer2.setAlpha(1.0F);
          shimmerContainer1.clearAnimation();
          shimmerContainer2.startAnimation(animation);
          shimmerContainer3.clearAnimation();
        } else {
          shimmerContainer1.setAlpha(1.0F);
          shimmerContainer2.setAlpha(1.0F);
          shimmerContainer3.setAlpha(1.0F);
          shimmerContainer1.clearAnimation();
          shimmerContainer2.clearAnimation();
          shimmerContainer3.startAnimation(animation);
        }
        break;
      // When full, all segments are solid and nothing blinks.
      case BatteryManager.BATTERY_STATUS_FULL:
        percentIcon.setVisibility(View.VISIBLE);
        shimmerBattery.clearAnimation();
        shimmerContainer1.clearAnimation();
        shimmerContainer2.clearAnimation();
        shimmerContainer3.clearAnimation();
        shimmerContainer1.setAlpha(1.0F);
        shimmerContainer2.setAlpha(1.0F);
        shimmerContainer3.setAlpha(1.0F);
        break;
      // Any other status, including discharging, not charging, unknown, or 0 from a missing extra,
      // hides the charging icon and dims every segment.
      default:
        percentIcon.setVisibility(View.GONE);
        shimmerBattery.clearAnimation();
        shimmerContainer1.clearAnimation();
        shimmerContainer2.clearAnimation();
        shimmerContainer3.clearAnimation();
        shimmerContainer1.setAlpha(0.6F);
        shimmerContainer2.setAlpha(0.6F);
        shimmerContainer3.setAlpha(0.6F);
        break;
    }

  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    // HOME is consumed here and closes the screen.
    if (event.getKeyCode() == KeyEvent.KEYCODE_HOME) {
      closeScreen(); // when HOME pressed.
      return true; // means we handled it, do not further propagate key event.
    }
    // An exception from normal dispatch is swallowed and the event reported as handled.
    try {
      return super.dispatchKeyEvent(event);
    } catch (Exception e) {
      return true;
    }
  }

  public void closeScreen() {
    finish();
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.bt_close_container) {
      finish();
    } else if (id == R.id.bt_setting_container) {
      // The negative button (disable) clears the charging flag and finishes, while the positive
      // button (not now) only dismisses the dialog.
      new AlertDialog.Builder(this).setTitle(R.string.disable_charge_title)
          .setMessage(R.string.disable_charge_mess).setNegativeButton(R.string.str_disable,
          (dialog, which) -> this.onDisableClicked(dialog, which))
          .setPositiveButton(R.string.str_not_now, (dialog, which) -> dismissDialog(dialog, which))
          .setIconAttribute(android.R.attr.alertDialogIcon).create().show();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Preferences are loaded even before super.onCreate.
    this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
    super.onCreate(savedInstanceState);
    // The layout must be set before initViews looks up views, and views must be bound before
    // updateDateTime and before the receiver can fire.
    setContentView(R.layout.activity_charge_dialog);
    initViews();
    initShimmerViews();
    setupExtras();
    updateDateTime();
    IntentFilter filter = new IntentFilter();
    filter.addAction(Intent.ACTION_BATTERY_CHANGED);
    filter.addAction(Intent.ACTION_TIME_CHANGED);
    filter.addAction(Intent.ACTION_TIME_TICK);
    filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
    // ACTION_BATTERY_CHANGED is sticky, so the receiver gets the current battery state right after
    // registering. ACTION_TIME_TICK then keeps the clock current once a minute.
    registerReceiver(batteryReceiver, filter);
    OverlayController.getInstance(this.getApplicationContext()).setShowBatteryCharging(true);
  }

  /**
   * Runs on the main thread for every registered action. Battery intents refresh all battery
   * views, and the three time actions only refresh the clock and date.
   */
  private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();

      if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
        int batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
        getPercentText(ChargeScreenActivity.this).setText(batteryLevel + "%");
        setBatteryLevel(ChargeScreenActivity.this, batteryLevel);
        // Tenths of a degree, truncated by integer division. For example, 312 becomes 31 and is
        // shown as "31°C".
        int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10;
        // Millivolts converted to volts. For example, 4200 becomes "4.20V", and a missing extra
        // gives "5.00V". The format uses the default locale's decimal separator.
        float voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 5000) / 1000.0f;
        int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
        getTemperatureText(ChargeScreenActivity.this).setText(temperature + "°C");
        getVoltageText(ChargeScreenActivity.this).setText(String.format("%.2fV", voltage));
        // Starts as "good", so a health code the switch does not list also shows as good.
        String healthStr = getString(R.string.str_health_good);
        switch (health) {
          case BatteryManager.BATTERY_HEALTH_GOOD:
            healthStr = getString(R.string.str_health_good);
            break;
          case BatteryManager.BATTERY_HEALTH_OVERHEAT:
            healthStr = getString(R.string.str_health_over_head);
            break;
          case BatteryManager.BATTERY_HEALTH_DEAD:
            healthStr = getString(R.string.str_health_dead);
            break;
          case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
            healthStr = getString(R.string.str_health_over_voltage);
            break;
          case BatteryManager.BATTERY_HEALTH_UNKNOWN:
          case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
            healthStr = getString(R.string.str_health_unknown);
            break;
          case BatteryManager.BATTERY_HEALTH_COLD:
            healthStr = getString(R.string.str_health_cold);
            break;
        }
        getHealthText(ChargeScreenActivity.this).setText(healthStr);
        // Reads back the level stored by setBatteryLevel above, so the bar matches the percentage
        // text.
        getBatteryProgress(ChargeScreenActivity.this).setProgress(getBatteryLevel(ChargeScreenActivity.this));
        updateBatteryUi(ChargeScreenActivity.this, batteryLevel, status);
      } else if (action.equals(Intent.ACTION_TIME_CHANGED)
          || action.equals(Intent.ACTION_TIME_TICK)
          || action.equals(Intent.ACTION_TIMEZONE_CHANGED)) {
        updateDateTime();
      }
    }
  };

  /**
   * The receiver was registered in onCreate. Any failure while unregistering is only printed.
   */
  @Override
  public void onDestroy() {
    super.onDestroy();
    try {
      unregisterReceiver(batteryReceiver);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  int counter = 0;

  private void setupExtras() {

  }

  public void setupAds() {

  }

  /**
   * The time is 24-hour "HH:mm". The date is an abbreviated weekday, a day number and a full month
   * name in the default locale.
   */
  public void updateDateTime() {
    timeText.setText(DateFormat.format("HH:mm", Calendar.getInstance().getTime()));
    SimpleDateFormat sdfDate = new SimpleDateFormat("EEE, d MMMM");
    dateText.setText(sdfDate.format(new Date()));
  }

  /**
   * These static accessors and mutators let the anonymous receiver reach the activity's private
   * fields and updateBatteryAnimation.
   */
  static TextView getHealthText(ChargeScreenActivity activity) {
    return activity.healthText;
  }

  static int getBatteryLevel(ChargeScreenActivity activity) {
    return activity.batteryLevel;
  }

  static TextView getTemperatureText(ChargeScreenActivity activity) {
    return activity.temperatureText;
  }

  static TextView getVoltageText(ChargeScreenActivity activity) {
    return activity.voltageText;
  }

  static ProgressBar getBatteryProgress(ChargeScreenActivity activity) {
    return activity.batteryProgress;
  }

  static TextView getPercentText(ChargeScreenActivity activity) {
    return activity.percentText;
  }

  static void setBatteryLevel(ChargeScreenActivity activity, int level) {
    activity.batteryLevel = level;
  }

  static void updateBatteryUi(ChargeScreenActivity activity, int level, int status) {
    activity.updateBatteryAnimation(level, status);
  }
}
