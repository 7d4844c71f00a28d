/*
 * Locks the screen through the device policy API, first asking the user to enable this app as a
 * device administrator if needed. If MyDeviceAdminReceiver is already an active admin, onCreate
 * locks at once and finishes. Otherwise it launches the system add-admin screen, and
 * onActivityResult checks again, locks only if admin is now active, and finishes.
 */
package com.dev.assistivetouch.activity;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dev.assistivetouch.R;
import com.dev.assistivetouch.receiver.MyDeviceAdminReceiver;

public class DeviceAdministratorActivity extends Activity {
  private DevicePolicyManager devicePolicyManager;
  private ComponentName adminComponent;

  /**
   * Ignores the request and result codes, and checks the actual admin state instead. If the user
   * declined, it only finishes without locking.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (devicePolicyManager.isAdminActive(adminComponent)) {
      devicePolicyManager.lockNow();
    }
    finish();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
    // Identifies the admin receiver both for isAdminActive and for the add-admin request, so the
    // two must name the same class.
    adminComponent = new ComponentName(getApplicationContext(), MyDeviceAdminReceiver.class);
    if (devicePolicyManager.isAdminActive(adminComponent)) {
      devicePolicyManager.lockNow();
      finish();
    } else {
      Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
      intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
      intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
          getResources().getString(R.string.str_lock_screen_expalain));
      // Request code 100 is not checked in onActivityResult.
      startActivityForResult(intent, 100);
    }
  }
}
