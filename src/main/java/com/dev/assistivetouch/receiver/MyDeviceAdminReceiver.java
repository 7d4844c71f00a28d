package com.dev.assistivetouch.receiver;

import android.app.admin.DeviceAdminReceiver;

/**
 * The device admin that lets the lock item call lockNow (policy: force lock).
 */
public class MyDeviceAdminReceiver extends DeviceAdminReceiver {
}
