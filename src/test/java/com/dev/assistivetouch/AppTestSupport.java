package com.dev.assistivetouch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerImpl;

import com.dev.assistivetouch.service.MainAppService;
import com.dev.assistivetouch.view.TouchDotView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

/** The host's part for the tests, which Robolectric does not do by itself. */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /**
     * Each test starts as a fresh process: the app's singletons unmade, background tasks run at
     * once, and the draw-over-apps permission granted.
     */
    public static void setUp() throws Exception {
        clear(app.panel.OverlayController.class, "instance");
        clear(com.dev.assistivetouch.view.TouchDotController.class, "instance");
        clear(storage.PrefsHelper.class, "instance");
        clear(app.panel.FlashlightController.class, "instance");
        clear(com.dev.assistivetouch.service.MyAccessibilityService.class, "running");
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ShadowSettings.setCanDrawOverlays(true);
    }

    private static void clear(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the service with an action, as the system does for a startService intent. */
    public static ServiceController<MainAppService> runService(String action) {
        Intent intent = new Intent(app(), MainAppService.class).setAction("com.dev.assistivetouch." + action);
        ServiceController<MainAppService> controller = Robolectric.buildService(MainAppService.class, intent).create().startCommand(0, 1);
        idle(0);
        return controller;
    }

    public static List<View> windows() {
        WindowManagerImpl windowManager = (WindowManagerImpl) app().getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
    }

    /** The dot's window, or null while it is not on screen. */
    public static TouchDotView dot() {
        for (View window : windows()) {
            if (window instanceof TouchDotView) {
                return (TouchDotView) window;
            }
        }
        return null;
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A finger event at raw screen coordinates. */
    public static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
