/*
 * On any broadcast, without checking its action, stores the assistive-enabled preference as true
 * and starts MainAppService with its start action.
 */
package com.dev.assistivetouch.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dev.assistivetouch.service.MainAppService;

import storage.PrefsHelper;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        PrefsHelper.getInstance(context).putBoolean("enable_assisitive", true);
        // This action string must match the start case in MainAppService.onStartCommand.
        Intent startIntent = new Intent(context.getApplicationContext(), MainAppService.class)
                .setAction("com.dev.assistivetouch.assistive_start_action");
        context.startService(startIntent);
    }
}
