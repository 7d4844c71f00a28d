/*
 * Short-lived activity that asks for one group of permissions, chosen by the PERMISSION_EXTRA
 * string, and then finishes. onCreate sends the request to the camera, storage or write-settings
 * path. Each path finishes immediately if the permission is already held, and otherwise calls
 * requestPermissions with its own request code. onRequestPermissionsResult checks the outcome with
 * allGranted or a single-result check, and uses isPermanentlyDenied to decide whether to send the
 * user to the app's settings page.
 */
package com.dev.assistivetouch.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class CheckPermissionActivity extends Activity {

  /**
   * Set to this activity in onCreate before any request method runs. The checks and toasts use it.
   */
  private Context context;

  public static boolean hasCameraPermission(Context context) {
    return ContextCompat.checkSelfPermission(context, "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED;
  }

  /**
   * Both storage permissions are requested together, and request code 1 needs all of them granted.
   */
  private static String[] storagePermissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};

  /**
   * From API 33 (TIRAMISU) on, this returns true without checking, so the storage path finishes
   * without asking.
   */
  public static boolean hasStoragePermission(Context context) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      return true;
    }
    return ContextCompat.checkSelfPermission(context, "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED
        && ContextCompat.checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
  }

  /**
   * When the permission is already held, the activity finishes without a request, so
   * onRequestPermissionsResult is never called.
   */
  private void requestCameraPermission() {
    if (!hasCameraPermission(context)) {
      // Request code 0 is camera, 1 is storage and 2 is write settings. onRequestPermissionsResult
      // branches on these codes.
      ActivityCompat.requestPermissions(this, new String[]{"android.permission.CAMERA"}, 0);
    } else {
      finish();
    }
  }

  private void requestStoragePermission() {
    if (!hasStoragePermission(context)) {
      ActivityCompat.requestPermissions(this, storagePermissions, 1);
    } else {
      finish();
    }
  }

  private void requestWriteSettings() {
    if (ContextCompat.checkSelfPermission(context, "android.permission.WRITE_SETTINGS") != PackageManager.PERMISSION_GRANTED) {
      ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_SETTINGS"}, 2);
    } else {
      finish();
    }
  }

  /**
   * Returns false as soon as shouldShowRequestPermissionRationale is true for any permission.
   * Otherwise returns true, including for an empty array.
   */
  public boolean isPermanentlyDenied(Activity activity, String[] permissions) {
    for (String permission : permissions) {
      if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
        return false;
      }
    }
    return true;
  }

  /**
   * An empty result array counts as not granted. Otherwise every entry must be granted.
   */
  public boolean allGranted(int[] grantResults) {
    if (grantResults.length < 1) {
      return false;
    }
    for (int grantResult : grantResults) {
      if (grantResult != PackageManager.PERMISSION_GRANTED) {
        return false;
      }
    }
    return true;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Must be assigned before the request methods below, since they pass context to the permission
    // checks.
    context = this;
    // PERMISSION_EXTRA is required and compared case-sensitively. With nothing to ask, the
    // activity finishes at once.
    if (getIntent().getStringExtra("PERMISSION_EXTRA").equals("CAMERA")) {
      requestCameraPermission();
    } else if (getIntent().getStringExtra("PERMISSION_EXTRA").equals("STORAGE")) {
      requestStoragePermission();
    } else if (getIntent().getStringExtra("PERMISSION_EXTRA").equals("WRITE_SETTINGS")) {
      requestWriteSettings();
    } else {
      finish();
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Per code: a grant is logged. Otherwise, when isPermanentlyDenied holds, a long toast
    // is shown and the app's details settings page opens. The activity finishes in
    // every case.
    switch (requestCode) {
      case 0:
        // The camera and write-settings paths need exactly one granted result. An empty array, as
        // from a cancelled request, counts as not granted.
        if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          Log.i("CheckPermission", "Permission camera giant.");
        } else if (isPermanentlyDenied(this, new String[]{"android.permission.CAMERA"})) {
          Toast.makeText(context, "Please giant permission to use Flashlight function", Toast.LENGTH_LONG).show();
          Intent intent = new Intent();
          intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
          intent.setData(Uri.fromParts("package", getPackageName(), null));
          startActivity(intent);
        }
        break;
      case 1:
        // Storage uses allGranted, so both permissions must be granted.
        if (allGranted(grantResults)) {
          Log.i("CheckPermission", "Permission storage giant.");
        } else if (isPermanentlyDenied(this, storagePermissions)) {
          Toast.makeText(context, "Please giant permission to use Screen Capture function", Toast.LENGTH_LONG).show();
          Intent intent = new Intent();
          intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
          intent.setData(Uri.fromParts("package", getPackageName(), null));
          startActivity(intent);
        }
        break;
      case 2:
        if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          Log.i("CheckPermission", "Permission write settings giant.");
        } else if (isPermanentlyDenied(this, new String[]{"android.permission.WRITE_SETTINGS"})) {
          Toast.makeText(context, "Please giant permission to use this function", Toast.LENGTH_LONG).show();
          Intent intent = new Intent();
          intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
          intent.setData(Uri.fromParts("package", getPackageName(), null));
          startActivity(intent);
        }
        break;
    }
    // Reached for every request code, including any unknown one.
    finish();
  }
}
