package com.dev.assistivetouch;

import static com.dev.assistivetouch.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.dev.assistivetouch.activity.NotifyScreenshotCompletedActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileOutputStream;

import app.panel.OverlayController;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScreenshotTest.AnsweringScanner.class)
public class ScreenshotTest {

    /** The host's media scanner, which answers each scan as a device's does. */
    @Implements(MediaScannerConnection.class)
    public static class AnsweringScanner {
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                       MediaScannerConnection.OnScanCompletedListener callback) {
            for (String path : paths) {
                callback.onScanCompleted(path, Uri.fromFile(new File(path)));
            }
        }
    }

    @Before
    public void setUp() throws Exception {
        AppTestSupport.setUp();
    }

    @Test
    public void aScannedScreenshotIsAnnouncedAndItsDeleteActionRemovesFileAndNotification() throws Exception {
        File shot = new File(app().getCacheDir(), "Screenshot_1.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            out.write(new byte[]{1, 2, 3});
        }
        OverlayController.getInstance(app()).scanMediaFile(app(), shot.getPath(), false);
        NotificationManager notifications = app().getSystemService(NotificationManager.class);
        Notification done = shadowOf(notifications).getNotification(1);
        assertEquals("Screenshot captured", done.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(Intent.ACTION_VIEW, shadowOf(done.contentIntent).getSavedIntent().getAction());
        assertEquals("Share", done.actions[0].title.toString());
        assertEquals(Intent.ACTION_SEND, shadowOf(done.actions[0].actionIntent).getSavedIntent().getAction());
        assertEquals("Delete", done.actions[1].title.toString());

        Intent delete = shadowOf(done.actions[1].actionIntent).getSavedIntent();
        NotifyScreenshotCompletedActivity activity = Robolectric.buildActivity(NotifyScreenshotCompletedActivity.class, delete).create().get();
        assertFalse(shot.exists());
        assertNull(shadowOf(notifications).getNotification(1));
        assertTrue(activity.isFinishing());
    }
}
