package com.dev.assistivetouch.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * Applies a brightness value to its own window, then finishes itself 50 ms later.
 */
public class BrightnessConfigActivity extends Activity {

    private Handler handler;

    @SuppressLint("HandlerLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Message what == 1 finishes the activity. Any other message is passed through.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // if msg.what == 1 => this is message you send to finish your
                // activity
                if (msg.what == 1) {
                    BrightnessConfigActivity.this.finish();
                }
                super.handleMessage(msg);
            }

        };

        // The extra is the system level (0-255) just written; a missing one gives 0, the dimmest
        // window level. Window brightness runs 0 to 1, and a negative value follows the system
        // setting.
        float newBrightness = getIntent().getIntExtra("brightness value", 0) / 255f;

        WindowManager.LayoutParams lp = getWindow().getAttributes();

        // init brightness
        lp.screenBrightness = newBrightness;
        getWindow().setAttributes(lp);

        // send a delayed message
        Message msg = handler.obtainMessage(1);
        // send message 50 miliseconds later.
        handler.sendMessageDelayed(msg, 50);
    }

    /**
     * System brightness runs 0–255. Returns 255 when the setting has no value.
     */
    public static int getScreenBrightness(Context context) {
        return Settings.System.getInt(context.getApplicationContext().getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, 255);
    }

}
