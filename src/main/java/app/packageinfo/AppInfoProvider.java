/*
 * Answers package queries through the PackageManager of the held Context. It covers permission
 * checks for the caller or for a named package, an installed app's label and icon, and its
 * ApplicationInfo or PackageInfo with caller-given flags. It also reports whether the process
 * calling in over Binder is an instant app. Each lookup by package name throws
 * NameNotFoundException when that package is not found, and nothing is cached, so every call
 * queries the PackageManager afresh.
 */
package app.packageinfo;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.drawable.Drawable;
import android.os.Binder;
import android.os.Process;

import androidx.core.util.Pair;

import com.google.errorprone.annotations.ResultIgnorabilityUnspecified;

import util.SdkVersions;

public class AppInfoProvider {
  protected final Context context;

  public AppInfoProvider(Context context) {
    this.context = context;
  }

  /**
   * Returns PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED; during a Binder call it checks
   * the calling process, otherwise this process.
   */
  public int checkCallingPermission(String permissionName) {
    return context.checkCallingOrSelfPermission(permissionName);
  }

  @ResultIgnorabilityUnspecified
  public int checkPackagePermission(String permissionName, String packageName) {
    // Checks the grant held by the named package, so the result does not depend on who is calling.
    return context.getPackageManager().checkPermission(permissionName, packageName);
  }

  public CharSequence getAppLabel(String packageName) throws NameNotFoundException {
    ApplicationInfo appInfo =
        context
            .getPackageManager()
            .getApplicationInfo(packageName, 0 /* no flags */);
    return context.getPackageManager().getApplicationLabel(appInfo);
  }

  @ResultIgnorabilityUnspecified
  public Pair<CharSequence, Drawable> getAppLabelAndIcon(String packageName)
      throws NameNotFoundException {
    ApplicationInfo appInfo =
            context
                    .getPackageManager()
                    .getApplicationInfo(packageName, 0 /* no flags */);
    // Both values come from the one ApplicationInfo fetched above, with the label first and the
    // icon second in the Pair.
    return Pair.create(
            context.getPackageManager().getApplicationLabel(appInfo),
            context.getPackageManager().getApplicationIcon(appInfo));
  }

  @ResultIgnorabilityUnspecified
  public ApplicationInfo getApplicationInfo2(String packageName, int flags)
      throws NameNotFoundException {
    return context.getPackageManager().getApplicationInfo(packageName, flags);
  }

  @ResultIgnorabilityUnspecified
  public PackageInfo getPackageInfo2(String packageName, int flags) throws NameNotFoundException {
    return context.getPackageManager().getPackageInfo(packageName, flags);
  }

  /**
   * Returns false when the device is below Android O, since PackageManager.isInstantApp(String)
   * only exists from API 26, and also when the caller's package name cannot be resolved.
   */
  public boolean isCallerInstantApp() {
    if (Binder.getCallingUid() == Process.myUid()) {
      // Caller is this process: check this app itself.
      if(InstantAppChecker.isInstantApp(context)){

        return true;
      }else {
        return false;
      }
    }
    if (SdkVersions.isAtLeastO()) {
      // Maps the caller's UID to a package name; a null name means no package is known for that
      // UID.
      String callingPackage = context.getPackageManager().getNameForUid(Binder.getCallingUid());
      if (callingPackage != null) {
        if(context.getPackageManager().isInstantApp(callingPackage)){
          return true;
        } else {
          return false;
        }
      }

    }
    return false;
  }
}
