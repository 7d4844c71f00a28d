/*
 * Shows a full-screen charging screen with a clock, the date, battery level, temperature, voltage
 * and health, plus shimmer animations that follow the charge state. onCreate builds the window,
 * creates the two ad managers, binds views, sets up swipe-to-dismiss and registers one receiver
 * for battery and time broadcasts. That receiver fills the text fields and drives
 * updateBatteryAnimation. Leaving the screen by swipe, the up button or Home calls finish, and
 * onDestroy releases the ads and unregisters the receiver.
 */
package com.dev.assistivetouch.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentActivity;

import com.dev.assistivetouch.R;
import com.dev.assistivetouch.activity.ads.BannerAdManager;
import com.dev.assistivetouch.activity.ads.NativeAdManager;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.behavior.SwipeDismissBehavior;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import app.panel.OverlayController;

public class ChargeScreenActivityOld extends FragmentActivity implements View.OnClickListener {
    
    private TextView dateText;
    private TextView timeText;
    private TextView percentText;
    private TextView temperatureText;
    private TextView voltageText;
    private TextView healthText;
    private ProgressBar batteryProgress;
    private NativeAdManager nativeAdManager;
    private BannerAdManager bannerAdManager;
    
    private ShimmerFrameLayout shimmerMain;
    private ShimmerFrameLayout shimmerBattery;
    private ShimmerFrameLayout shimmerPanel1;
    private ShimmerFrameLayout shimmerPanel2;
    private ShimmerFrameLayout shimmerPanel3;
    
    private TextView shimmerText1;
    private TextView shimmerText2;
    private TextView shimmerText3;
    
    /**
     * Shown by the progress bar only after the first battery broadcast. Each broadcast overwrites
     * it with the raw level, so 75 is never displayed unless a broadcast carries it.
     */
    private int batteryLevel = 75;
    
    /**
     * Initialize views and setup click listeners
     */
    private void initViews() {
        dateText = findViewById(R.id.tvDate);
        timeText = findViewById(R.id.tvTime);
        percentText = findViewById(R.id.tv_percent);
        temperatureText = findViewById(R.id.tvBatteryStatus1);
        voltageText = findViewById(R.id.tvBatteryStatus2);
        healthText = findViewById(R.id.tvBatteryStatus3);
        batteryProgress = findViewById(R.id.progressBarBattery);
        
        findViewById(R.id.bt_setting_container).setOnClickListener(this);
        findViewById(R.id.bt_up_container).setOnClickListener(this);
        
        // Empty public hook, run after views are bound and click listeners set but before any ad
        // loads.
        onViewsBound();
        
        LinearLayout nativeAdContainer = findViewById(R.id.native_ads_container);
        // The listener removes itself at once, so its body runs only on the first layout pass. The
        // position and metrics it reads stay in locals.
        percentText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ChargeScreenActivityOld.this.percentText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int[] location = new int[2];
                ChargeScreenActivityOld.this.percentText.getLocationOnScreen(location);
                int x = location[0];
                int y = location[1];
                DisplayMetrics displayMetrics = new DisplayMetrics();
                ChargeScreenActivityOld.this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            }
        });
        
        // Both managers must already exist here, which is why onCreate constructs them before
        // calling initViews.
        bannerAdManager.loadAd(findViewById(R.id.native_ads_framelayout_container));
        nativeAdManager.loadAd(findViewById(R.id.native_ads_container));
    }
    
    /**
     * Initialize shimmer views
     */
    private void initShimmerViews() {
        shimmerMain = findViewById(R.id.shimmer_view_container);
        // Only the main shimmer starts unconditionally. The battery and panel shimmers are started
        // or stopped by updateBatteryAnimation on each battery broadcast.
        shimmerMain.startShimmer();
        
        shimmerBattery = findViewById(R.id.shimmer_battery);
        shimmerPanel1 = findViewById(R.id.shimmer_view_container_1);
        shimmerPanel2 = findViewById(R.id.shimmer_view_container_2);
        shimmerPanel3 = findViewById(R.id.shimmer_view_container_3);
        shimmerText1 = findViewById(R.id.shimmer_view_1);
        shimmerText2 = findViewById(R.id.shimmer_view_2);
        shimmerText3 = findViewById(R.id.shimmer_view_3);
    }
    
    /**
     * Battery and clock broadcast receiver
     */
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The registered filter limits delivery to the four actions tested below. Any other
            // action falls through both branches.
            String action = intent.getAction();
            
            if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
                // Missing extras read as 0. The level is displayed and used as progress as
                // delivered, without scaling.
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
                percentText.setText(level + "%");
                batteryLevel = level;
                
                // The extra is in tenths of a degree Celsius, and integer division truncates: 315
                // becomes 31.
                int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10;
                // The extra is in millivolts. 4200 becomes 4.20V, and a missing extra defaults to
                // 5000, shown as 5.00V. String.format uses the default locale, so the decimal
                // separator may be a comma.
                int voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 5000);
                float voltageInV = voltage / 1000f;
                int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
                
                temperatureText.setText(temperature + "\u00B0C");
                voltageText.setText(String.format("%.2fV", voltageInV));
                
                String healthStatus;
                // GOOD and any value not listed, including the 0 used when the extra is missing,
                // display as Good.
                switch (health) {
                    case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                        healthStatus = "Over Heat";
                        break;
                    case BatteryManager.BATTERY_HEALTH_DEAD:
                        healthStatus = "Dead";
                        break;
                    case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                        healthStatus = "Over Voltage";
                        break;
                    case BatteryManager.BATTERY_HEALTH_COLD:
                        healthStatus = "Cold";
                        break;
                    case BatteryManager.BATTERY_HEALTH_UNKNOWN:
                    case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                        healthStatus = "Unknown";
                        break;
                    case BatteryManager.BATTERY_HEALTH_GOOD:
                    default:
                        healthStatus = "Good";
                        break;
                }
                healthText.setText(healthStatus);
                
                batteryProgress.setProgress(batteryLevel);
                // Receives the raw level and status, so panel selection matches the number shown
                // in percentText.
                updateBatteryAnimation(level, status);
                
            } else if (action.equals(Intent.ACTION_TIME_CHANGED) ||
                    action.equals(Intent.ACTION_TIME_TICK) ||
                    action.equals(Intent.ACTION_TIMEZONE_CHANGED)) {
                // TIME_TICK arrives once a minute, which keeps the HH:mm display current. The
                // other two actions cover manual clock and zone changes.
                updateClock();
            }
        }
    };
    
    /**
     * Update battery animation state
     */
    private void updateBatteryAnimation(int level, int status) {
        if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
            shimmerBattery.startShimmer();
            shimmerText1.setAlpha(1.0f);
            shimmerText2.setAlpha(1.0f);
            shimmerText3.setAlpha(1.0f);
            
            // Exactly one panel shimmers and the other two stop. Below 80 it is panel 1, from
            // 80 to 94 it is panel 2, and from 95 up it is panel 3.
            if (level < 80) {
                shimmerPanel1.startShimmer();
                shimmerPanel2.stopShimmer();
                shimmerPanel3.stopShimmer();
            } else if (level < 95) {
                shimmerPanel1.stopShimmer();
                shimmerPanel2.startShimmer();
                shimmerPanel3.stopShimmer();
            } else {
                shimmerPanel1.stopShimmer();
                shimmerPanel2.stopShimmer();
                shimmerPanel3.startShimmer();
            }
        } else if (status == BatteryManager.BATTERY_STATUS_FULL) {
            shimmerBattery.stopShimmer();
            shimmerPanel1.stopShimmer();
            shimmerPanel2.stopShimmer();
            shimmerPanel3.stopShimmer();
            shimmerText1.setAlpha(1.0f);
            shimmerText2.setAlpha(1.0f);
            shimmerText3.setAlpha(1.0f);
        } else {
            shimmerBattery.stopShimmer();
            shimmerPanel1.stopShimmer();
            shimmerPanel2.stopShimmer();
            shimmerPanel3.stopShimmer();
            shimmerText1.setAlpha(0.65f);
            shimmerText2.setAlpha(0.65f);
            shimmerText3.setAlpha(0.65f);
        }
    }
    
    /**
     * Setup swipe to dismiss
     */
    private void setupSwipeDismiss() {
        // The cast needs the container's parent to be a CoordinatorLayout, otherwise a
        // ClassCastException ends onCreate.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) 
            findViewById(R.id.lockscreen_container).getLayoutParams();
        SwipeDismissBehavior behavior = new SwipeDismissBehavior<>();
        // Higher sensitivity lets a shorter or slower drag count as a dismiss.
        behavior.setSensitivity(2.0F);
        behavior.setListener(new SwipeDismissBehavior.OnDismissListener() {
            @Override
            public void onDismiss(View view) {
                // A completed swipe ends the activity just as the up button does. Drag state
                // changes are ignored.
                ChargeScreenActivityOld.this.finish();
            }
            
            @Override
            public void onDragStateChanged(int state) {
            }
        });
        params.setBehavior(behavior);
    }
    
    /**
     * The time always uses the 24-hour HH:mm pattern whatever the device setting. The date uses
     * the default locale with a short weekday, the day number and the full month name.
     */
    public void updateClock() {
        Calendar calendar = Calendar.getInstance();
        timeText.setText(DateFormat.format("HH:mm", calendar.getTime()));
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMMM");
        dateText.setText(sdf.format(new Date()));
    }
    
    public void closeScreen() {
        finish();
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Home is consumed here and closes the screen. Other keys go to the superclass, and
        // any exception it throws is swallowed and reported as handled.
        if (event.getKeyCode() == KeyEvent.KEYCODE_HOME) {
            closeScreen();
            return true;
        } else {
            try {
                return super.dispatchKeyEvent(event);
            } catch (Exception e) {
                return true;
            }
        }
    }
    
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_setting_container:
                // Opens MainActivity on top without finishing, so returning lands back on this
                // screen.
                startActivity(new Intent(this, MainActivity.class));
                return;
            case R.id.bt_up_container:
                finish();
                return;
            default:
                return;
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so both calls come before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        PreferenceManager.getDefaultSharedPreferences(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_screen);
        
        nativeAdManager = new NativeAdManager(this);
        bannerAdManager = new BannerAdManager(this);
        
        // Order matters: the ad managers feed initViews, and the shimmer fields must be bound
        // before the receiver's first call to updateBatteryAnimation.
        initViews();
        initShimmerViews();
        setupSwipeDismiss();
        updateClock();
        
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        // ACTION_BATTERY_CHANGED is sticky, so the current battery state is delivered right after
        // registration. The receiver stays registered until onDestroy, so updates continue while
        // the activity is paused or stopped.
        registerReceiver(batteryReceiver, filter);
        
        // Records in the app's settings that this screen has been shown.
        OverlayController.getInstance(getApplicationContext()).setChargeScreenShown(true);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Not null-checked, unlike the banner, since onCreate always assigns it before anything
        // can fail.
        nativeAdManager.destroy();
        if (bannerAdManager != null) {
            bannerAdManager.destroy();
        }
        // unregisterReceiver throws if the receiver is not registered. The exception is printed
        // and destruction continues.
        try {
            unregisterReceiver(batteryReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    protected void onPause() {
        // Banner ads pause before the superclass pauses and resume only after it resumes,
        // bracketing the visible period.
        if (bannerAdManager != null) {
            bannerAdManager.pause();
        }
        super.onPause();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        if (bannerAdManager != null) {
            bannerAdManager.resume();
        }
    }
    
    @Override
    protected void onStop() {
        // Does nothing beyond the superclass, so ads and the receiver keep running while stopped.
        super.onStop();
    }
    
    /**
     * Subclasses may override this to work with the bound views before ads load. Here it is a
     * no-op.
     */
    public void onViewsBound() {
    }
}
