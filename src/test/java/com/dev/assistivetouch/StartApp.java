/*
 * Runs the whole start-up in a single test on a 411 by 891 dp screen, with native graphics so that
 * drawing the window yields real pixels. The steps have to run in order. The lifecycle provider
 * comes first, then MainActivity, then the overlay permission and the switch click. The service
 * runs from the intent captured from that click, and the main looper is drained before any views
 * are read. The output goes to standard out and to a PNG file.
 */
package com.dev.assistivetouch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerImpl;
import android.widget.TextView;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.dev.assistivetouch.activity.MainActivity;
import com.dev.assistivetouch.service.MainAppService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start, with Robolectric as the phone: mvn -q test -Dtest=StartApp. It does the
 * host's part only: it launches MainActivity as a launcher would, grants the draw-over-apps
 * permission as the user would, turns the dot on with MainActivity's own switch, runs the
 * service intent that MainActivity sent, then prints the main screen's texts and the dot's
 * window, and saves the main screen as target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Sets up the androidx ProcessLifecycleOwner the way the content provider would on a
        // device, before any activity starts.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, MainActivity.class);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // Prints the action of the first activity that MainActivity started.
        System.out.println("MainActivity asked for: " + shadowOf(app).getNextStartedActivity().getAction());

        // Granted before the click, so the switch finds the permission already in place.
        ShadowSettings.setCanDrawOverlays(true);
        activity.findViewById(R.id.switch_assistive).performClick();
        Intent sent = shadowOf(app).getNextStartedService();
        System.out.println("MainActivity sent: " + sent.getAction());
        // Runs the service with the exact intent MainActivity sent, with flags 0 and start id 1.
        Robolectric.buildService(MainAppService.class, sent).create().startCommand(0, 1);
        // Drains the main looper so work the service posted, such as adding the dot's window, is
        // done before windows are read.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Main screen:");
        printTexts(activity.getWindow().getDecorView());
        WindowManagerImpl windowManager = (WindowManagerImpl) app.getSystemService(Context.WINDOW_SERVICE);
        // The shadow window manager lists every added view, including the activity's own decor
        // view, which is skipped.
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            if (window == activity.getWindow().getDecorView()) {
                continue;
            }
            // Views added over other apps carry WindowManager.LayoutParams, whose x and y give the
            // window's place.
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
            System.out.println("Window over other apps: " + window.getClass().getSimpleName()
                    + " at x=" + params.x + " y=" + params.y + ", " + window.getWidth() + "x" + window.getHeight() + " px");
        }

        View screen = activity.getWindow().getDecorView();
        // The bitmap is sized to the decor view's laid-out size, and the view draws into it
        // through a Canvas.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory.
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath());
    }

    /**
     * Walks the tree depth first. It skips any view that is not VISIBLE together with all its
     * children, and prints each TextView with text, Buttons included, indented by two spaces.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
