/*
 * Opens the charging screen when power is connected, but only while the battery-charging option in
 * OverlayController is on.
 */
package com.dev.assistivetouch.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dev.assistivetouch.activity.ChargeScreenActivity;

import app.panel.OverlayController;

public class BatteryReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The option is checked before the action, so nothing happens when it is off.
        if (!OverlayController.getInstance(context.getApplicationContext()).isShowBatteryCharging())
            return;

        if (intent.getAction().equals(Intent.ACTION_POWER_CONNECTED)) {
            Intent chargeIntent = new Intent(context.getApplicationContext(), ChargeScreenActivity.class);
            // NEW_TASK is required because this starts an activity from a receiver context, not an
            // activity.
            chargeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
            );
            context.startActivity(chargeIntent);
        } else if (intent.getAction().equals(Intent.ACTION_POWER_DISCONNECTED)) {
        }
    }

}
