/*
 * Application class that starts ads and asks for an app-open ad each time the process comes back
 * to the foreground. It registers itself for activity lifecycle callbacks, which record the last
 * started activity. It also registers as a process lifecycle observer, so onMoveToForeground runs
 * on the process's ON_START. That method checks the system's top task activity and the recorded
 * activity against a fixed set of class-name fragments, and hands off to AppOpenAdManager only
 * when neither matches. In a secondary process on Android P or later, WebView gets a per-process
 * data directory suffix.
 */
package com.dev.assistivetouch;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.webkit.WebView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import ads.AdsInitializer;
import ads.AppOpenAdManager;

import java.util.List;

public class MainApp  extends Application implements Application.ActivityLifecycleCallbacks, LifecycleObserver {

  /**
   * Created in onCreate. onActivityStarted, onMoveToForeground and showAd all dereference it, so
   * none may run before onCreate finishes.
   */
  private AppOpenAdManager appOpenAdManager;
  /**
   * The last activity started while no app-open ad was showing. It stays null until the first
   * start, and a null value suppresses the foreground ad.
   */
  private Activity currentActivity;
  public interface Callback {
    void onTrigger();
  }

  /**
   * Finds the entry whose pid equals this process's pid and returns its name. It returns null when
   * no running entry matches.
   */
  public static String getProcessName(Context context) {
    ActivityManager manager = (ActivityManager) context.getSystemService(
        ACTIVITY_SERVICE);
    for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
      if (processInfo.pid == android.os.Process.myPid()) {
        return processInfo.processName;
      }
    }
    return null;
  }

  /**
   * Asks for just the single most recent task and returns its top activity's class name. It
   * returns an empty string when there are no tasks or the query throws. An empty name contains
   * none of the excluded fragments, so it never blocks the ad by itself.
   */
  private String getTopActivityName() {
    String topActivityName = "";
    try {
      ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
      List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(1);
      if (runningTasks.size() > 0) {
        topActivityName = runningTasks.get(0).topActivity.getClassName();
      }
    } catch (Exception ignored) {
    }
    return topActivityName;
  }

  @Override
  public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

  }

  @Override
  public void onActivityStarted(Activity activity) {
    // While an ad is showing, the ad's own activity is not recorded. The previous app activity
    // stays the target for the next showAdIfAvailable.
    if (!appOpenAdManager.isShowingAd) {
      currentActivity = activity;
    }
  }

  @Override
  public void onActivityResumed(Activity activity) {

  }

  @Override
  public void onActivityPaused(Activity activity) {

  }

  @Override
  public void onActivityStopped(Activity activity) {
  }

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

  }

  @Override
  public void onActivityDestroyed(Activity activity) {

  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Registered first so that activity starts are tracked from the first activity onward.
    registerActivityLifecycleCallbacks(this);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      String processName = getProcessName(this);
      // Only a process whose name differs from the package name (a secondary process) gets a
      // suffix. Since Android P, WebView data directories cannot be shared between processes of
      // one app.
      if (!getPackageName().equals(processName)) {
        WebView.setDataDirectorySuffix(processName);
      }
    }
    AdsInitializer.initialize(this);
    ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    appOpenAdManager = new AppOpenAdManager();

    // A builder with nothing enabled produces a VM policy with no detections or penalties. Setting
    // it replaces whatever VM policy was in force.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
      StrictMode.setVmPolicy(builder.build());
    }
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_START)
  protected void onMoveToForeground() {
    // All checks are plain substring matches. For example, a class named "SplashActivity" contains
    // "Splash" and is skipped. The ten fragments are tested twice: against the top task name,
    // which comes from a fresh system query on every call, and against the recorded activity's
    // component class name. The ad is requested only if currentActivity is non-null and no
    // fragment appears in either name.
    if (currentActivity != null && !getTopActivityName().contains("AdActivity") && !getTopActivityName().contains("Splash") && !getTopActivityName()
        .contains("NotifyScreenshotCompletedActivity")
        && !getTopActivityName().contains("CheckPermissionActivity") && !getTopActivityName().contains("ChargeScreenActivity")
        && !getTopActivityName().contains("BrightnessConfigActivity")
        && !getTopActivityName().contains("DeviceAdministratorActivity") && !getTopActivityName().contains("ScreenSaverActivity") && !getTopActivityName()
        .contains("ScreenCaptureActivity")
        && !getTopActivityName().contains("PickUpAppActivity") && !(currentActivity.getComponentName().getClassName().contains("Splash") || currentActivity
        .getComponentName().getClassName().contains("AdActivity") || currentActivity.getComponentName().getClassName()
        .contains("NotifyScreenshotCompletedActivity") || currentActivity.getComponentName().getClassName().contains("CheckPermissionActivity")
        || currentActivity.getComponentName().getClassName().contains("ChargeScreenActivity") || currentActivity.getComponentName().getClassName()
        .contains("BrightnessConfigActivity") || currentActivity.getComponentName().getClassName().contains("DeviceAdministratorActivity") || currentActivity
        .getComponentName().getClassName().contains("ScreenSaverActivity") || currentActivity.getComponentName().getClassName()
        .contains("ScreenCaptureActivity") || currentActivity.getComponentName().getClassName().contains("PickUpAppActivity"))) {
      appOpenAdManager.showAdIfAvailable(currentActivity);
    }
  }

  /**
   * Forwards an explicit ad request, with its callback, to AppOpenAdManager, bypassing the
   * foreground checks.
   */
  public void showAd(Activity activity, Callback callback) {
    appOpenAdManager.showAd(activity, callback);
  }
}
