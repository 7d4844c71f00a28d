/*
 * Checks under Robolectric that bringing the app back to the foreground runs the app-open ad check
 * once, counted through its log line, and starts no activity.
 */
package com.dev.assistivetouch;

import static com.dev.assistivetouch.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.dev.assistivetouch.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppLifecycleTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.setUp();
        // Starts ProcessLifecycleOwner, which reports when the whole app goes to the background or
        // comes back; without it, no foreground event would reach the ad code.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
    }

    private static long adChecks() {
        return ShadowLog.getLogsForTag("Ads").stream().filter(log -> log.msg.startsWith("No app-open ad")).count();
    }

    @Test
    public void returningToTheForegroundRunsTheAppOpenAdPathWithoutShowingAnAd() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        long first = adChecks();
        main.pause().stop();
        // ProcessLifecycleOwner reports the app stopped only after a short delay, so time is let
        // pass before the return; otherwise coming back would not count as a new foreground start.
        idle(1000);
        main.restart().start().resume();
        idle(0);
        // Exactly one more check is expected: the one for the return, beyond those already counted
        // in first.
        assertEquals(first + 1, adChecks());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }
}
