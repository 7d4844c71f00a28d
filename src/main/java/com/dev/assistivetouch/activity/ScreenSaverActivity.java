package com.dev.assistivetouch.activity;

import android.app.Activity;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

/**
 * A black full-screen window that shortens the screen-off timeout so the screen sleeps soon. The
 * saved timeout comes back when the screen is touched or the window stops.
 */
public class ScreenSaverActivity extends Activity {

    /** The system raises a shorter timeout to its own minimum. */
    private static final int SLEEP_TIMEOUT = 1000;
    private int savedTimeout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View black = new View(this);
        black.setBackgroundColor(0xFF000000);
        setContentView(black);
        savedTimeout = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 60000);
        Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, SLEEP_TIMEOUT);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        finish();
        return true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, savedTimeout);
    }
}
