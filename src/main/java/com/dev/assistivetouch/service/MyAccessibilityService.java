package com.dev.assistivetouch.service;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;

/**
 * Performs the global actions that an app cannot: back and the power dialog, sent as the action
 * of a startService intent, and recents, asked of the running service.
 */
public class MyAccessibilityService extends AccessibilityService {

    public static final String ACTION_BACK = "com.dev.assistivetouch.accessibility_back_action";
    public static final String ACTION_POWER_DIALOG = "com.dev.assistivetouch.accessibility_power_dialog_action";

    /** Set while the system has the service connected. */
    private static MyAccessibilityService running;

    /** Returns false when the service is not running or the action failed. */
    public static boolean performAction(int globalAction) {
        return running != null && running.performGlobalAction(globalAction);
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        running = this;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        running = null;
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (ACTION_BACK.equals(intent.getAction())) {
            performGlobalAction(GLOBAL_ACTION_BACK);
        } else if (ACTION_POWER_DIALOG.equals(intent.getAction())) {
            performGlobalAction(GLOBAL_ACTION_POWER_DIALOG);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
    }

    @Override
    public void onInterrupt() {
    }
}
