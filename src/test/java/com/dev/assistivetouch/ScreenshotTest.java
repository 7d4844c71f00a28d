/*
 * Checks the screenshot flow at both ends. A scanned file produces a notification with view, share
 * and delete intents, and a capture whose target folder cannot be made stops its projection. The
 * AnsweringScanner shadow replaces MediaScannerConnection.scanFile, so every scan calls back at
 * once with one fixed URI. The second test hands ScreenCaptureActivity a projection binder whose
 * every call is recorded, then checks for a "stop" call.
 */
package com.dev.assistivetouch;

import static com.dev.assistivetouch.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Environment;

import com.dev.assistivetouch.activity.NotifyScreenshotCompletedActivity;
import com.dev.assistivetouch.activity.ScreenCaptureActivity;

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
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.panel.OverlayController;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScreenshotTest.AnsweringScanner.class)
public class ScreenshotTest {

    /**
     * The fixed media-store URI reported for every scan. The notification's intents are compared
     * against it.
     */
    private static final Uri STORED = Uri.parse("content://media/external/images/media/7");

    /** The host's media scanner, which answers each scan with a media store URI, as a device does. */
    @Implements(MediaScannerConnection.class)
    public static class AnsweringScanner {
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                       MediaScannerConnection.OnScanCompletedListener callback) {
            // Calls back synchronously on the caller's thread for each path, so the callback's
            // work is done by the time scanMediaFile returns.
            for (String path : paths) {
                callback.onScanCompleted(path, STORED);
            }
        }
    }

    @Before
    public void setUp() throws Exception {
        AppTestSupport.setUp();
    }

    @Test
    public void aScannedScreenshotIsAnnouncedAndItsDeleteActionRemovesFileAndNotification() throws Exception {
        // A real three-byte file in the cache directory, so the delete action has something to
        // remove.
        File shot = new File(app().getCacheDir(), "Screenshot_1.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            out.write(new byte[]{1, 2, 3});
        }
        OverlayController.getInstance(app()).scanMediaFile(app(), shot.getPath(), false);
        NotificationManager notifications = app().getSystemService(NotificationManager.class);
        // The finished-screenshot notification uses id 1.
        Notification done = shadowOf(notifications).getNotification(1);
        assertEquals("Screenshot captured", done.extras.getString(Notification.EXTRA_TITLE));
        // Tapping the notification views the scanned URI, and the first action shares that same
        // URI as EXTRA_STREAM.
        Intent view = shadowOf(done.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(STORED, view.getData());
        assertEquals("Share", done.actions[0].title.toString());
        Intent share = shadowOf(done.actions[0].actionIntent).getSavedIntent();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(STORED, share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("Delete", done.actions[1].title.toString());

        Intent delete = shadowOf(done.actions[1].actionIntent).getSavedIntent();
        // create() alone is enough for the delete intent to remove the file, cancel notification 1
        // and finish the activity.
        NotifyScreenshotCompletedActivity activity = Robolectric.buildActivity(NotifyScreenshotCompletedActivity.class, delete).create().get();
        assertFalse(shot.exists());
        assertNull(shadowOf(notifications).getNotification(1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aCaptureWhoseFolderCannotBeMadeStopsTheProjectionAndFinishes() throws Exception {
        // The folder's place is a link into a plain file, so it cannot be made.
        File blocker = new File(app().getCacheDir(), "blocker");
        blocker.createNewFile();
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Pictures/Screenshots becomes a link to a path beneath a regular file, so no directory
        // can ever exist there.
        Files.createSymbolicLink(new File(pictures, "Screenshots").toPath(), new File(blocker, "Screenshots").toPath());
        List<String> calls = new ArrayList<>();
        // A Binder carrying a proxy IMediaProjection under the Stub descriptor, so a local
        // interface lookup on the token returns the proxy. The proxy records each method name and
        // answers asBinder with the token and anything else with null.
        Binder token = new Binder();
        token.attachInterface((IMediaProjection) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (proxy, method, args) -> {
                    calls.add(method.getName());
                    return method.getName().equals("asBinder") ? token : null;
                }), IMediaProjection.Stub.DESCRIPTOR);
        Bundle granted = new Bundle();
        // EXTRA_MEDIA_PROJECTION is the extra that MediaProjectionManager reads the projection
        // binder from in a consent result.
        granted.putBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, token);

        // create() starts the screen-capture consent activity for a result, and the next line
        // picks up that request.
        ScreenCaptureActivity activity = Robolectric.buildActivity(ScreenCaptureActivity.class).create().get();
        Intent consent = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A granted consent result. The failed folder then has to lead to a "stop" call on the
        // projection and a finishing activity.
        shadowOf(activity).receiveResult(consent, Activity.RESULT_OK, new Intent().putExtras(granted));
        assertTrue(calls.contains("stop"));
        assertTrue(activity.isFinishing());
    }
}
