/*
 * Service that keeps the floating touch panel running. onCreate takes the OverlayController
 * settings and TouchDotController singletons and registers screenReceiver for screen-off and
 * power-connected broadcasts. onStartCommand then switches on the intent's action string to start,
 * stop, refresh or reopen the panel. Starting posts an ongoing foreground notification, sets the
 * assistive flag and shows the panel; stopping clears the flag, hides the panel and stops the
 * service. While the flag is still set, onDestroy schedules a restart 30 seconds later, so
 * stopAssistive, which clears it first, does not reschedule.
 */
package com.dev.assistivetouch.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.BatteryManager;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.dev.assistivetouch.R;
import com.dev.assistivetouch.activity.ChargeScreenActivity;
import com.dev.assistivetouch.activity.MainActivity;
import com.dev.assistivetouch.view.TouchDotController;

import java.util.Locale;
import java.util.Random;

import app.panel.DisplayUtils;
import app.panel.OverlayController;

public class MainAppService extends Service {

    /**
     * Drawn once per class load from a time-seeded Random; every startForeground call in the
     * process reuses it.
     */
    public static final int NOTIFICATION_ID = new Random(System.currentTimeMillis()).nextInt() + 1000;
    private OverlayController settings;
    private TouchDotController floatingPanel;

    /**
     * Registering a null receiver only returns the sticky battery intent. The result is true when
     * the status is charging or the plug is USB or AC, so a full battery on USB still counts.
     */
    private boolean isCharging(Context context) {
        Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING;
        int chargePlug = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        boolean usbCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_USB;
        boolean acCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_AC;
        return isCharging || usbCharge || acCharge;
    }

    /**
     * Screen-off while unplugged does nothing: the charge screen needs both the setting and
     * isCharging to be true.
     */
    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)
                    || intent.getAction().equals(Intent.ACTION_POWER_CONNECTED)) {
                if (!OverlayController.getInstance(getApplicationContext()).isShowBatteryCharging())
                    return;

                if (isCharging(context.getApplicationContext())) {
                    Intent chargeIntent = new Intent(context.getApplicationContext(), ChargeScreenActivity.class);
                    chargeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    );
                    context.startActivity(chargeIntent);
                }
            }
        }
    };

    /**
     * Tapping the notification opens MainActivity in a fresh task.
     */
    private void showForegroundNotification(String contentText) {
        Intent notificationIntent = new Intent(getApplicationContext(), MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                0, notificationIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        Bitmap icon = BitmapFactory.decodeResource(getResources(),
                R.mipmap.ic_launcher);
        NotificationManager notificationManager = (NotificationManager) getApplicationContext()
                .getSystemService(NOTIFICATION_SERVICE);
        String NOTIFICATION_CHANNEL_ID = "AssistiveTouch_ID";
        // Channels exist only from Android O onward; the builder below still names the channel id
        // on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    "AssistiveTouch",
                    NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription("This is AssistiveTouch channel");
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);
            notificationChannel.setShowBadge(true);
            // Secret visibility keeps the notification off the lock screen.
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);

            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
        Notification notification = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setContentTitle(getString(R.string.str_notification_foreground_title))
                .setContentText(contentText)
                .setSmallIcon(R.drawable.ic_small_notification)
                .setLargeIcon(Bitmap.createScaledBitmap(icon,
                        (int) getResources().getDimension(R.dimen.size_notification),
                        (int) getResources().getDimension(R.dimen.size_notification),
                        true))
                .setContentIntent(pendingIntent).setPriority(NotificationCompat.PRIORITY_HIGH).setOngoing(true).build();
        // Together with setOngoing, this stops the user from clearing it.
        notification.flags |= Notification.FLAG_NO_CLEAR;
        startForeground(NOTIFICATION_ID, notification);
    }

    private void applyLocale() {
        // Any language containing "vi" maps to Vietnamese and everything else to English; for
        // example "vi_VN" gives vi and "fr" gives en.
        Locale locale = new Locale(settings.getLanguage().contains("vi") ? "vi" : "en");
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getApplicationContext().getResources().updateConfiguration(config, getApplicationContext().getResources().getDisplayMetrics());
    }

    public void startAssistive() {
        // The notification is posted and the flag set before the panel is shown.
        showForegroundNotification(getString(R.string.str_notification_foreground_content));
        settings.setAssistiveEnabled(true);
        floatingPanel.resetAndShow();
    }

    public void stopAssistive() {
        // The flag must be cleared before stopSelf, or onDestroy would schedule a restart.
        settings.setAssistiveEnabled(false);
        floatingPanel.hideCurrentView();
        stopForeground(true);
        stopSelf();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Applies the same language rule as applyLocale, because the incoming config carries the
        // system locale; it then passes the config on to the panel.
        Locale locale = new Locale(settings.getLanguage().contains("vi") ? "vi" : "en");
        Locale.setDefault(locale);
        newConfig.locale = locale;
        getApplicationContext().getResources().updateConfiguration(newConfig, getApplicationContext().getResources().getDisplayMetrics());
        floatingPanel.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs before any onStartCommand, so these fields are set before any action is
        // handled.
        settings = OverlayController.getInstance(this);
        floatingPanel = TouchDotController.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        registerReceiver(screenReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        // Restarts with the start action. Request code 0 with FLAG_UPDATE_CURRENT means a new
        // restart replaces any pending one instead of adding another.
        if (settings.isAssistiveEnabled()) {
            AlarmManager alarmManager = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
            Intent restartService = new Intent(getApplicationContext(), MainAppService.class)
                    .setAction("com.dev.assistivetouch.assistive_start_action");
            PendingIntent restartServicePI = PendingIntent.getService(getApplicationContext(), 0,
                    restartService, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            if (alarmManager != null) {
                // Fires 30000 ms, which is 30 seconds, after destruction, and can wake the device.
                alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 30000, restartServicePI);
            }
        }
        super.onDestroy();
        unregisterReceiver(screenReceiver);
    }

    @Override
    public int onStartCommand(Intent data, int flags, int startId) {
        // A null intent or null action defers to the superclass result; an empty or unknown action
        // still returns START_STICKY without doing anything.
        if (data != null && data.getAction() != null) {
            String action = data.getAction();
            if (DisplayUtils.isEmpty(action))
                return START_STICKY;

            switch (action) {
                case "com.dev.assistivetouch.assistive_start_action":
                    // Only the start action applies the locale; the notify action starts without
                    // it.
                    applyLocale();
                    startAssistive();
                    break;
                case "com.dev.assistivetouch.assistive_refreshicon_action":
                    floatingPanel.refreshIcon();
                    break;
                case "com.dev.assistivetouch.assistive_stop_action":
                    stopAssistive();
                    break;
                case "com.dev.assistivetouch.assistive_notify_action":
                    startAssistive();
                    break;
                case "com.dev.assistivetouch.assistive_reloadpanel_action":
                    floatingPanel.reopenMenu();
                    break;
            }
            return START_STICKY;
        } else {
            return super.onStartCommand(data, flags, startId);
        }
    }

    /**
     * Binding is not supported; the service is driven only by start intents.
     */
    public IBinder onBind(Intent arg0) {
        return null;
    }
}
