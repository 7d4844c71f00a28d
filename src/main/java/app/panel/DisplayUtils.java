package app.panel;

import android.accessibilityservice.AccessibilityService;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dev.assistivetouch.service.MyAccessibilityService;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Helpers for the panel: text checks, launcher apps, device state, memory, the dot's size and
 * the Roboto typefaces (the platform's sans-serif families).
 */
public final class DisplayUtils {

    private DisplayUtils() {
    }

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    /** True for null, empty or white space only. */
    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    /** Every activity that a launcher shows. */
    public static List<ResolveInfo> getLauncherActivities(PackageManager packageManager) {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return packageManager.queryIntentActivities(launcher, 0);
    }

    /** The launcher activity with this class name, or null when there is none. */
    public static ResolveInfo resolveAppInfo(PackageManager packageManager, String activityName) {
        for (ResolveInfo info : getLauncherActivities(packageManager)) {
            if (info.activityInfo.name.equals(activityName)) {
                return info;
            }
        }
        return null;
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public static boolean isMobileDataEnabled(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), "mobile_data", 0) == 1;
    }

    /** Whether the system has the screen that grants writing system settings. */
    public static boolean isSettingAvailable(Context context) {
        return new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                .resolveActivity(context.getPackageManager()) != null;
    }

    /** The screensaver changes the screen-off timeout, so it needs to write system settings. */
    public static boolean isScreensaverAllowed(Context context) {
        return Settings.System.canWrite(context);
    }

    /** StatusBarManager.expandNotificationsPanel is hidden, so it is called by name. */
    public static void expandNotificationPanel(Context context) {
        try {
            Object statusBar = context.getSystemService("statusbar");
            statusBar.getClass().getMethod("expandNotificationsPanel").invoke(statusBar);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Recents are opened by the accessibility service; nothing happens while it is off. */
    public static void showRecentApps() {
        MyAccessibilityService.performAction(AccessibilityService.GLOBAL_ACTION_RECENTS);
    }

    /** Free memory in bytes. */
    public static long getAvailableMemory(Context context) {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
        return memoryInfo.availMem;
    }

    /** Total memory in bytes, from the first line of /proc/meminfo ("MemTotal: N kB"); 0 if unread. */
    public static long getTotalMemory() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
            return Long.parseLong(reader.readLine().replaceAll("\\D+", "")) * 1024;
        } catch (IOException e) {
            return 0;
        }
    }

    /** For file names, e.g. "20250304-090512". */
    public static String getTimestamp() {
        return new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date());
    }

    /** Makes the dot's image a square of the given size in dp. */
    public static void applyTouchDotSize(Context context, ImageView imageView, int size) {
        int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size,
                context.getResources().getDisplayMetrics());
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.width = pixels;
        params.height = pixels;
        imageView.setLayoutParams(params);
    }

    public static Typeface getRobotoCondensed(Context context) {
        return Typeface.create("sans-serif-condensed", Typeface.NORMAL);
    }

    public static Typeface getRobotoLight(Context context) {
        return Typeface.create("sans-serif-light", Typeface.NORMAL);
    }

    public static Typeface getRobotoMedium(Context context) {
        return Typeface.create("sans-serif-medium", Typeface.NORMAL);
    }

    public static Typeface getRobotoRegular(Context context) {
        return Typeface.create("sans-serif", Typeface.NORMAL);
    }

    public static Typeface getRobotoThin(Context context) {
        return Typeface.create("sans-serif-thin", Typeface.NORMAL);
    }
}
