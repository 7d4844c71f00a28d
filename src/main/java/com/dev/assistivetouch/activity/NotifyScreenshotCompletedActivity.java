package com.dev.assistivetouch.activity;

import android.app.Activity;
import android.os.Bundle;

import java.io.File;

import app.panel.OverlayController;

/**
 * The screenshot notification's delete action: deletes the file named by the "path" extra,
 * tells the media store, takes the notification away and finishes without a screen.
 */
public class NotifyScreenshotCompletedActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra("path");
        OverlayController controller = OverlayController.getInstance(getApplicationContext());
        if (new File(path).delete()) {
            controller.scanMediaFile(getApplicationContext(), path, true);
        }
        controller.cancelNotification();
        finish();
    }
}
