/*
 * Shows a draggable overlay dot, a menu dialog or an ongoing notification, and the int state
 * records which of them is currently up. Gestures from TouchDotView arrive through
 * touchDotListener: moves reposition the dot window, a release snaps it to a screen edge and saves
 * the position, and taps, double taps and long presses run the configured quick action. Menu item
 * clicks reach performMenuItemAction through menuListener. Before any setting runs, permission
 * gates may open a warning dialog whose callback starts a permission screen. showTouchDot,
 * showMenu, showNotification and hideCurrentView each tear down the current surface before setting
 * state. dotParams must be filled by updateLayoutParams, via resetAndShow, before the dot is first
 * added.
 */
package com.dev.assistivetouch.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.core.app.NotificationCompat;

import com.dev.assistivetouch.R;
import com.dev.assistivetouch.activity.CheckPermissionActivity;
import com.dev.assistivetouch.bean.ItemInfo;
import com.dev.assistivetouch.service.MainAppService;

import storage.PrefsHelper;
import app.panel.DisplayUtils;
import app.panel.OverlayController;

/**
 * One instance per process, reached through getInstance; every field below is shared by the
 * gesture listener, the menu listener, the animators and the fade timer, all of which read and
 * write state and dotParams.
 */
public class TouchDotController {

    private static TouchDotController instance;
    /**
     * Monitor for getInstance, so two first callers cannot each build an instance.
     */
    private static Object lock = new Object();
    /**
     * Layout of the dot window. Because gravity is TOP|LEFT, x and y are pixel offsets of the
     * dot's top-left corner. onMove, animateToEdge, onConfigurationChanged and updateLayoutParams
     * write them, and showMenu reads them to place the dialog.
     */
    private WindowManager.LayoutParams dotParams = null;
    private WindowManager.LayoutParams menuParams = null;
    private WindowManager windowManager = null;
    private TouchDotView touchDotView = null;
    private MenuView menuView = null;
    private Context context;
    /**
     * Display size in pixels. It is read in the constructor, again when the dot view is first
     * created, and on every configuration change, so the snap and rotation arithmetic uses the
     * current orientation.
     */
    private Point screenSize = new Point();
    /**
     * Rebuilt on each showMenu and kept so that hideCurrentView, showTouchDot and reopenMenu can
     * dismiss or re-show it.
     */
    private Dialog menuDialog;
    /**
     * Source of the saved dot position, size, icon, transparency and configured gesture items; it
     * also shows the permission warning dialog.
     */
    private OverlayController settings;
    private NotificationManager notificationManager = null;
    // 0 hidden, 1 touch dot shown, 2 menu shown, 3 notification shown
    private int state = 0;
    /**
     * At most one fade is pending. Touch down cancels it, and fadeTouchDot replaces it, so each
     * release restarts the two-second countdown.
     */
    private CountDownTimer fadeTimer;

    /**
     * Private, so instances come only from getInstance. The window manager comes from the
     * application context, so the overlay does not depend on the caller's context.
     */
    private TouchDotController(Context context) {
        this.context = context;
        this.settings = OverlayController.getInstance(context);
        dotParams = new WindowManager.LayoutParams();
        menuParams = new WindowManager.LayoutParams();
        windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Fills screenSize in place, with the width in x and the height in y.
        windowManager.getDefaultDisplay().getSize(screenSize);
    }

    /**
     * Empty data is ignored; non-numeric data makes Integer.parseInt throw. The device and
     * favourites items switch panels and anchor them to the tapped view; unknown codes do nothing.
     */
    private void handleMenuCommand(View view, String data) {
        if (DisplayUtils.isEmpty(data)) {
            return;
        }

        switch (Integer.parseInt(data)) {
            case ItemInfo.ITEM_DEVICE: {
                menuView.showPanel(2);
                menuView.setSettingsAnchor(view);
                break;
            }
            case ItemInfo.ITEM_FAVOR: {
                menuView.showPanel(3);
                menuView.setFavorAnchor(view);
                break;
            }
            // The back item returns to the favourites panel and sets no anchor.
            case ItemInfo.ITEM_ATBACK: {
                menuView.showFavorPanel();
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Only the first caller's context is stored; later calls return the same instance whatever
     * context they pass.
     */
    public static TouchDotController getInstance(Context context) {
        synchronized (lock) {
            if (instance == null) {
                instance = new TouchDotController(context);
            }
            return instance;
        }
    }

    /**
     * Opens CheckPermissionActivity with an extra naming the permission. FLAG_ACTIVITY_NEW_TASK is
     * needed because the stored context is not assumed to be an Activity.
     */
    private void requestCameraPermission() {
        Intent i = new Intent(context, CheckPermissionActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("PERMISSION_EXTRA", "CAMERA");

        context.startActivity(i);
    }

    /**
     * Opens the system "modify system settings" screen already pointed at this package through the
     * package: data URI.
     */
    private void requestWriteSettings() {
        Intent i = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                .setData(Uri.parse("package:" + context.getPackageName()))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(i);
    }

    /**
     * Same intent as requestWriteSettings; it is the callback of the lock gate in
     * performMenuItemAction.
     */
    private void requestWriteSettingsRetry() {
        Intent i = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                .setData(Uri.parse("package:" + context.getPackageName()))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(i);
    }

    private void requestStoragePermission() {
        Intent i = new Intent(context, CheckPermissionActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("PERMISSION_EXTRA", "STORAGE");

        context.startActivity(i);
    }

    /**
     * This settings screen takes no package data, so the user picks the app from the system list.
     */
    private void requestNotificationPolicyAccess() {
        Intent i = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(i);
    }

    /**
     * This and the following Quick methods build the same intents as the menu versions above; they
     * are the callbacks of the gates in handleQuickAction.
     */
    private void requestWriteSettingsQuick() {
        Intent i = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                .setData(Uri.parse("package:" + context.getPackageName()))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(i);
    }

    private void requestWriteSettingsQuickRetry() {
        Intent i = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                .setData(Uri.parse("package:" + context.getPackageName()))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(i);
    }

    private void requestStoragePermissionQuick() {
        Intent i = new Intent(context, CheckPermissionActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("PERMISSION_EXTRA", "STORAGE");

        context.startActivity(i);
    }

    private void requestNotificationPolicyAccessQuick() {
        Intent i = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(i);
    }

    private void requestCameraPermissionQuick() {
        Intent i = new Intent(context, CheckPermissionActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("PERMISSION_EXTRA", "CAMERA");

        context.startActivity(i);
    }

    /**
     * Runs on each dismissal, but brings the dot back only while state is still 2. Paths that
     * change state before the listener runs, such as the ITEM_NEW branch setting 1, do not re-add
     * the dot here.
     */
    private void onMenuDismissed(DialogInterface dialog) {
        if (state == 2) {
            showTouchDot();
        }
    }

    /**
     * Bridges TouchDotView gestures to the window and the configured actions; touchDotView must
     * exist, since onTouchUp reads it.
     */
    private TouchDotView.TouchDotListener touchDotListener = new TouchDotView.TouchDotListener() {
        @Override
        public void onTouchDown(View view) {

            // Stops a pending fade so the dot keeps its full configured alpha while it is held.
            if (fadeTimer != null) {
                fadeTimer.cancel();
            }
            TouchDotView dotView = (TouchDotView) view;
            ImageView dotImage = dotView.getTouchDotImageView();
            // Restores the configured alpha in case an earlier fade had lowered it to 85.
            dotImage.getDrawable().setAlpha(settings.getTouchDotTransparency());
        }

        @Override
        public void onTouchUp(View view, final int widthPixel, final int heightPixel) {
            // A visible dot is snapped to an edge, which saves the end position; otherwise the raw
            // position is saved directly.
            if (touchDotView.isShown()) {
                snapToNearestEdge(view, widthPixel, heightPixel);
            } else {
                settings.setTouchDotPosition(widthPixel, heightPixel);
            }

            // The fade restarts after every release, whether or not the dot was snapped.
            TouchDotView dotView = (TouchDotView) view;
            ImageView dotImage = dotView.getTouchDotImageView();
            fadeTouchDot(dotImage);
        }

        @Override
        public void onMove(View view, int x, int y) {
            // Only the window layout follows the finger; the position is not saved until touch up.
            dotParams.x = x;
            dotParams.y = y;
            windowManager.updateViewLayout(view, dotParams);
        }

        @Override
        public void onLongPress() {
            // Each gesture runs the item stored for it in settings, through the same path as the
            // other gestures.
            handleQuickAction(settings.getLongPressItem());
        }

        @Override
        public void onSingleTap(View view, int x, int y) {
            handleQuickAction(settings.getOneTouchItem());
        }

        @Override
        public boolean onDoubleTap() {
            handleQuickAction(settings.getDoubleTouchItem());
            return false;
        }
    };

    /**
     * A switch item is a menu command, an app item launches its activity, a setting item runs the
     * setting; other types do nothing.
     */
    private void performMenuItemAction(final View view, final int pos, final ItemInfo item) {
        // Dispatches on the item type; only the app and setting branches touch windows or
        // permissions.
        switch (item.getType()) {
            case ItemInfo.TYPE_SWITCH: {
                handleMenuCommand(view, item.getData());
                break;
            }

            case ItemInfo.TYPE_APP: {
                String[] componentStrings;
                String data = item.getData();

                if (DisplayUtils.isEmpty(data)) {
                    return;
                }

                // App data has the form package:class, so "a.b:a.b.Main" gives
                // ComponentName("a.b", "a.b.Main"). Data with no colon or more than one colon is
                // ignored.
                componentStrings = data.split(":");
                if (componentStrings == null || componentStrings.length != 2) {
                    return;
                }

                final Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // Set the component to be launched
                intent.setComponent(new ComponentName(componentStrings[0],
                        componentStrings[1]));
                // Started from the application context with NEW_TASK, since no Activity hosts the
                // menu.
                context.getApplicationContext().startActivity(intent);

                // Dismisses the menu and puts the dot back once the app is launched.
                showTouchDot();
                break;
            }

            case ItemInfo.TYPE_SETTING: {

                // State is set to 1 before dismissing, so onMenuDismissed does not re-add the dot.
                // No branch in this chain returns, so every setting item, ITEM_NEW included, goes
                // on to the gates and doChangeSetting below.
                if (Integer.parseInt(item.getData()) == ItemInfo.ITEM_NEW) {
                    state = 1;
                    if (menuDialog != null)
                        menuDialog.dismiss();

                } else if (Integer.parseInt(item.getData()) == ItemInfo.ITEM_LOCATION
                        || Integer.parseInt(item.getData()) == ItemInfo.ITEM_AIRPLANE
                        || Integer.parseInt(item.getData()) == ItemInfo.ITEM_LOCK
                        || Integer.parseInt(item.getData()) == ItemInfo.ITEM_SCREENSHOT
                        || Integer.parseInt(item.getData()) == ItemInfo.ITEM_MOBILE_DATA
                        || Integer.parseInt(item.getData()) == ItemInfo.ITEM_POWER_DIALOG
                        || Integer.parseInt(item.getData()) == ItemInfo.ITEM_HOME
                        || Integer.parseInt(item.getData()) == ItemInfo.ITEM_BACK
                        || Integer.parseInt(item.getData()) == ItemInfo.ITEM_RECENT
                        || Integer.parseInt(item.getData()) == ItemInfo.ITEM_CONTROL_CENTER
                        || Integer.parseInt(item.getData()) == ItemInfo.ITEM_NOTIFICATION) {
                    // These items close the menu and restore the dot before the setting runs.
                    showTouchDot();

                } else if (Integer.parseInt(item.getData()) == ItemInfo.ITEM_CLEAN_RAM) {
                    // Clean RAM expects the item view to be a ViewGroup with at least two children.
                    // Child 1 is hidden while child 0 rotates and is shown again when the rotation
                    // ends.
                    Animation animation = AnimationUtils.loadAnimation(context, R.anim.rotate);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation anim) {
                            ((ViewGroup) view).getChildAt(1).setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation anim) {
                        }

                        @Override
                        public void onAnimationStart(Animation anim) {
                            ((ViewGroup) view).getChildAt(1).setVisibility(View.GONE);
                        }
                    });
                    // rotate the item's first child while the second one is hidden
                    ((ViewGroup) view).getChildAt(0).startAnimation(animation);
                }

                // The gates exist only from API 23, where Settings.System.canWrite and runtime
                // permissions exist; below that every setting item goes straight to
                // doChangeSetting. Each gate shows the warning with a request callback, restores
                // the dot and returns, so the setting is not applied on that tap.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    if ((Integer.parseInt(item.getData()) == ItemInfo.ITEM_VOLUMEDOWN
                            || Integer.parseInt(item.getData()) == ItemInfo.ITEM_VOLUMEUP
                            || Integer.parseInt(item.getData()) == ItemInfo.ITEM_BRIGHTNESS
                            || Integer.parseInt(item.getData()) == ItemInfo.ITEM_BLUETOOTH
                            || Integer.parseInt(item.getData()) == ItemInfo.ITEM_WIFI
                            || Integer.parseInt(item.getData()) == ItemInfo.ITEM_ROTATION)
                            && !Settings.System.canWrite(context)) {

                        settings.showWarningDialog(context,
                                context.getResources()
                                        .getString(
                                                R.string.str_grant_permission),
                                () -> requestWriteSettings());

                        // Restores the dot and returns before doChangeSetting, so the setting is
                        // not applied on this tap.
                        showTouchDot();
                        return;
                    }

                    // Lock needs write-settings only when the screensaver option is on and
                    // DisplayUtils.isSettingAvailable returns true.
                    if (settings.isShowScreensaver() && DisplayUtils.isSettingAvailable(context.getApplicationContext())
                            && Integer.parseInt(item.getData()) == ItemInfo.ITEM_LOCK
                            && !Settings.System.canWrite(context)) {

                        settings.showWarningDialog(context, context.getResources()
                                        .getString(R.string.str_grant_permission),
                                () -> requestWriteSettingsRetry());

                        showTouchDot();
                        return;
                    }

                    // STORAGE
                    if (Integer.parseInt(item.getData()) == ItemInfo.ITEM_SCREENSHOT
                            && !CheckPermissionActivity.hasStoragePermission(context)) {

                        settings.showWarningDialog(context,
                                context.getResources()
                                        .getString(
                                                R.string.str_grant_permission),
                                () -> requestStoragePermission());

                        showTouchDot();
                        return;
                    }

                    // notification policy access
                    if (Integer.parseInt(item.getData()) == ItemInfo.ITEM_PROFILE) {
                        // Fetched again here into a local that shadows the field; the null check
                        // keeps a missing service from blocking the profile item.
                        NotificationManager notificationManager = (NotificationManager) context
                                .getSystemService(Context.NOTIFICATION_SERVICE);

                        if (notificationManager != null
                                && !notificationManager.isNotificationPolicyAccessGranted()) {
                            // request permission
                            settings.showWarningDialog(context,
                                    context.getResources().getString(
                                            R.string.str_grant_permission),
                                    () -> requestNotificationPolicyAccess());

                            showTouchDot();
                            return;
                        }
                    }

                    // Camera
                    if (Integer.parseInt(item.getData()) == ItemInfo.ITEM_FLASHLIGHT
                            && !CheckPermissionActivity.hasCameraPermission(context)) {

                        // request
                        settings.showWarningDialog(context,
                                context.getResources()
                                        .getString(
                                                R.string.str_grant_permission),
                                () -> requestCameraPermission());

                        showTouchDot();
                        return;
                    }
                }

                // Reached for Wi-Fi only with write-settings granted, since Wi-Fi is gated above
                // on M and later.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if (item.getData() != null
                            && Integer.parseInt(item.getData()) == ItemInfo.ITEM_WIFI) {
                        showTouchDot();
                    }
                }

                // Reached only when no gate returned; it receives the tapped item view and its
                // position.
                ItemInfo.doChangeSetting(context, view, pos, item);

                // These codes also refresh the main and settings panels; favourites are refreshed
                // after every setting item.
                if (Integer.parseInt(item.getData()) == ItemInfo.ITEM_PROFILE
                        || Integer.parseInt(item.getData()) == ItemInfo.ITEM_VOLUMEDOWN
                        || Integer.parseInt(item.getData()) == ItemInfo.ITEM_VOLUMEUP
                        || Integer.parseInt(item.getData()) == ItemInfo.ITEM_BRIGHTNESS) {

                    menuView.refreshMainItems();
                    menuView.refreshSettingsItems();
                }
                menuView.refreshFavorites();
                break;
            }

            default:
                break;
        }
    }

    /**
     * Runs a gesture's configured item. Integer.parseInt throws on null or non-numeric data, and
     * the checks run in this order: open panel, none, hide icon, then the permission gates, then
     * the setting. Unlike the menu path, the gates here leave the dot as it is.
     */
    private void handleQuickAction(final ItemInfo item) {

        if (Integer.parseInt(item.getData()) == ItemInfo.ITEM_OPEN_PANEL) {
            // Opens the menu; the view and coordinates passed here are not read by showMenu.
            showMenu(null, 0, 0);
            return;
        }

        // 0 means no action
        if (Integer.parseInt(item.getData()) == ItemInfo.ITEM_NONE) {
            return;
        }

        if (Integer.parseInt(item.getData()) == ItemInfo.ITEM_HIDE_ICON) {
            // Replaces the dot with an ongoing notification; tapping it sends the notify action to
            // MainAppService.
            showNotification();
            return;
        }

        // Each gate opens a permission dialog and returns without running the setting. Here the
        // camera item is also gated on the camera permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Settings.System
            if ((Integer.parseInt(item.getData()) == ItemInfo.ITEM_VOLUMEDOWN
                    || Integer.parseInt(item.getData()) == ItemInfo.ITEM_VOLUMEUP
                    || Integer.parseInt(item.getData()) == ItemInfo.ITEM_BRIGHTNESS
                    || Integer.parseInt(item.getData()) == ItemInfo.ITEM_BLUETOOTH
                    || Integer.parseInt(item.getData()) == ItemInfo.ITEM_WIFI
                    || Integer.parseInt(item.getData()) == ItemInfo.ITEM_ROTATION)
                    && !Settings.System.canWrite(context)) {

                settings.showWarningDialog(context,
                        context.getResources()
                                .getString(R.string.str_grant_permission),
                        () -> requestWriteSettingsQuick());
                return;
            }

            if (settings.isShowScreensaver() && DisplayUtils.isSettingAvailable(context.getApplicationContext())
                    && Integer.parseInt(item.getData()) == ItemInfo.ITEM_LOCK
                    && !Settings.System.canWrite(context)) {

                settings.showWarningDialog(context,
                        context.getResources()
                                .getString(R.string.str_grant_permission),
                        () -> requestWriteSettingsQuickRetry());

                return;
            }

            // STORAGE
            if (Integer.parseInt(item.getData()) == ItemInfo.ITEM_SCREENSHOT
                    && !CheckPermissionActivity.hasStoragePermission(context)) {

                settings.showWarningDialog(context,
                        context.getResources()
                                .getString(R.string.str_grant_permission),
                        () -> requestStoragePermissionQuick());

                return;
            }

            // notification policy access
            if (Integer.parseInt(item.getData()) == ItemInfo.ITEM_PROFILE) {
                NotificationManager notificationManager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);

                if (notificationManager != null
                        && !notificationManager
                        .isNotificationPolicyAccessGranted()) {

                    // request permission
                    settings.showWarningDialog(context,
                            context.getResources().getString(
                                    R.string.str_grant_permission),
                            () -> requestNotificationPolicyAccessQuick());

                    return;
                }
            }

            // Camera
            if ((Integer.parseInt(item.getData()) == ItemInfo.ITEM_FLASHLIGHT
                    || Integer.parseInt(item.getData()) == ItemInfo.ITEM_CAMERA)
                    && !CheckPermissionActivity.hasCameraPermission(context)) {

                // request
                settings.showWarningDialog(context,
                        context.getResources()
                                .getString(R.string.str_grant_permission),
                        () -> requestCameraPermissionQuick());

                return;
            }
        }

        // There is no menu item behind a gesture, so the setting gets a null view and position 0.
        ItemInfo.doChangeSetting(context, null, 0, item);
    }

    /**
     * Decides the snap target from the release point. A dot already at x 0 or at screen width
     * minus view width is saved as is. On a 1080x1920 screen with a 100x100 dot, a release at
     * (500,1800) is below 1920*9/10-100=1628 and between 108 and 972-100=872, so it goes to the
     * bottom. A release at (300,900) fits neither band, and its centre 350 is at most 540, so it
     * goes left. The last two tests complement each other, so any other release point snaps left
     * or right.
     */
    private void snapToNearestEdge(View view, final int widthPixel, final int heightPixel) {
        if ((widthPixel == 0 || widthPixel == screenSize.x - view.getWidth())) {
            settings.setTouchDotPosition(widthPixel, heightPixel);

        } else if (heightPixel > (screenSize.y * 9 / 10) - view.getHeight()
                && (widthPixel > screenSize.x * 1 / 10 && widthPixel < screenSize.x * 9 / 10 - view.getWidth())
        ) {
            // bottom
            this.animateToEdge(3, view, widthPixel, heightPixel);

        } else if (heightPixel < screenSize.y * 1 / 10
                && (widthPixel > screenSize.x * 1 / 10 && widthPixel < screenSize.x * 9 / 10 - view.getWidth())) {
            // top
            this.animateToEdge(4, view, widthPixel, heightPixel);

        } else if (view.getWidth() / 2 + widthPixel <= screenSize.x / 2) {
            // left
            this.animateToEdge(1, view, widthPixel, heightPixel);

        } else if (view.getWidth() / 2 + widthPixel > screenSize.x / 2) {
            // right
            this.animateToEdge(2, view, widthPixel, heightPixel);
        }
    }

    /**
     * Edge codes are 1 left, 2 right, 3 bottom and 4 top; snapToNearestEdge passes only 1 to 4.
     * Both coordinates animate over 250 ms, and the axis that stays put animates from its value to
     * itself, e.g. posY from y to y for a side edge.
     */
    private void animateToEdge(int edge, final View anchor, int x, int y) {

        PropertyValuesHolder valuesHolder = null;
        PropertyValuesHolder valuesHolder2 = null;

        switch (edge) {
            case 1: {
                valuesHolder = PropertyValuesHolder.ofInt("posX", x, 0);
                valuesHolder2 = PropertyValuesHolder.ofInt("posY", y, y);
                break;
            }
            case 2: {
                valuesHolder = PropertyValuesHolder.ofInt("posX", x, screenSize.x - anchor.getWidth());
                valuesHolder2 = PropertyValuesHolder.ofInt("posY", y, y);
                break;
            }
            case 3: {
                valuesHolder = PropertyValuesHolder.ofInt("posX", x, x);
                valuesHolder2 = PropertyValuesHolder.ofInt("posY", y, screenSize.y - anchor.getHeight());
                break;
            }
            case 4: {
                valuesHolder = PropertyValuesHolder.ofInt("posX", x, x);
                valuesHolder2 = PropertyValuesHolder.ofInt("posY", y, 0);
                break;
            }

            default:
                break;
        }

        ValueAnimator animator = ValueAnimator.ofPropertyValuesHolder(valuesHolder, valuesHolder2);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator newAnimator) {
                // ofInt holders yield boxed Integer values, so the cast unboxes them. dotParams
                // follows the animation even when the window is not updated.
                dotParams.x = (int) newAnimator.getAnimatedValue("posX");
                dotParams.y = (int) newAnimator.getAnimatedValue("posY");

                // Skips the window update when the dot is not shown, such as after it was removed
                // mid-animation, since updateViewLayout needs an attached view.
                if (anchor == null || !anchor.isShown()) {
                    return;
                }

                windowManager.updateViewLayout(anchor, dotParams);
            }
        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Saves the final animated position, which becomes the stored dot position read by
                // updateLayoutParams.
                settings.setTouchDotPosition(dotParams.x, dotParams.y);
            }
        });

        animator.setDuration(250);
        animator.start();
    }

    /**
     * Sets the configured alpha at once and, after 2000 ms, lowers it to 85 if the setting is
     * above 45; otherwise the setting stays. For example 200 drops to 85, while 30 stays 30. The 5
     * ms ticks do nothing; only onFinish changes the drawable.
     */
    private void fadeTouchDot(final View view) {
        final int transparency = settings.getTouchDotTransparency();
        ((ImageView) view).getDrawable().setAlpha(transparency);
        if (fadeTimer != null)
            fadeTimer.cancel();
        fadeTimer = new CountDownTimer(2000, 5) {
            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {
                ImageView v = (ImageView) view;
                v.getDrawable().setAlpha(transparency > 45 ? 85 : transparency);
            }
        }.start();
    }

    /**
     * Builds the dot view with its listener and saved size; the icon and transparency are applied
     * later by refreshIcon or applyTouchDotSettings.
     */
    private void createTouchDotView() {
        touchDotView = new TouchDotView(context);
        touchDotView.setOnTouchDotViewListener(touchDotListener);
        ImageView dotImage = touchDotView.getTouchDotImageView();
        final int size = settings.getTouchDotSize();
        DisplayUtils.applyTouchDotSize(context, dotImage, size);
    }

    /**
     * A new MenuView is built on each showMenu; settings items and favourites load asynchronously,
     * while the main items are built directly. After that, whatever surface is up is torn down:
     * the dot window is removed or the notification is cancelled.
     */
    private void createMenuView() {
        this.menuView = new MenuView(context);
        menuView.setOnKeyClickListener(menuListener);
        menuView.buildMainItems();
        menuView.buildSettingsItemsAsync();
        menuView.loadFavoritesAsync();
        // remove whatever is currently shown, unless the menu already is
        if (state == 2) {
            return;

        } else if (state == 1) {
            windowManager.removeView(touchDotView);

        } else if (state == 3) {
            notificationManager.cancel(MainAppService.NOTIFICATION_ID);
        }
    }

    /**
     * Repositions the dot after rotation, only while the dot is the visible surface, and uses the
     * freshly read screen size, whose width and height have swapped. From 1080x1920 to 1920x1080,
     * a top-edge dot at x 540 moves to 540*1920/1080=960. A side dot at y 960 moves to
     * 960*1080/1920=540, and its old x is compared with half the new height, the old width, to
     * choose left or right.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        if (touchDotView == null) {
            return;
        }

        windowManager.getDefaultDisplay().getSize(screenSize);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
                && state == 1) {
            if (dotParams.y == 0) {
                dotParams.x = dotParams.x * screenSize.x / screenSize.y;
                dotParams.y = 0;

            } else if (dotParams.y == screenSize.x - touchDotView.getHeight()) {
                dotParams.x = dotParams.x * screenSize.x / screenSize.y;
                dotParams.y = screenSize.y - touchDotView.getHeight();
            } else {
                dotParams.y = dotParams.y * screenSize.y / screenSize.x;
                if (dotParams.x <= screenSize.y / 2) {
                    dotParams.x = 0;
                } else {
                    dotParams.x = screenSize.x - touchDotView.getWidth();
                }
            }

            windowManager.updateViewLayout(touchDotView, dotParams);

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT
                && state == 1) {
            if (dotParams.y == 0) {
                dotParams.x = dotParams.x * screenSize.x / screenSize.y;
                dotParams.y = 0;

            } else if (dotParams.y == screenSize.x - touchDotView.getHeight()) {
                dotParams.x = dotParams.x * screenSize.x / screenSize.y;
                dotParams.y = screenSize.y - touchDotView.getHeight();
            } else {
                dotParams.y = dotParams.y * screenSize.y / screenSize.x;
                if (dotParams.x <= screenSize.y / 2) {
                    dotParams.x = 0;
                } else {
                    dotParams.x = screenSize.x - touchDotView.getWidth();
                }
            }

            windowManager.updateViewLayout(touchDotView, dotParams);
        }
    }

    /**
     * Requires the dot view to exist, so it must follow showTouchDot or resetAndShow; otherwise
     * touchDotView is null.
     */
    public void applyTouchDotSettings() {
        ImageView dotImage = touchDotView.getTouchDotImageView();
        final int size = settings.getTouchDotSize();
        DisplayUtils.applyTouchDotSize(context, dotImage, size);
        dotImage.setImageAlpha(settings.getTouchDotTransparency());
    }

    /**
     * Puts the selected icon on the dot, then its size and transparency. Like
     * applyTouchDotSettings, it needs the dot view to exist.
     */
    public void refreshIcon() {
        touchDotView.getTouchDotImageView().setImageResource(settings.getTouchDotIconSelected());
        applyTouchDotSettings();
    }

    /**
     * Shows the kept dialog again on the favourites panel and reloads the favourites at once. It
     * does nothing before the first showMenu, and state becomes 2 so a later dismissal brings the
     * dot back.
     */
    public void reopenMenu() {
        if (menuDialog != null && menuView != null) {
            menuDialog.show();
            menuView.showPanel(3);
            menuView.loadFavorites();
            state = 2;
        }
    }

    /**
     * Tears down whichever surface state names and always ends at state 0. The dot is removed only
     * when it is shown, so a detached view is not passed to removeView.
     */
    public void hideCurrentView() {
        if (state == 1) {
            if (touchDotView.isShown()) {
                windowManager.removeView(touchDotView);
            }

        } else if (state == 2) {
            if (menuDialog != null)
                menuDialog.dismiss();

        } else if (state == 3) {
            notificationManager.cancel(MainAppService.NOTIFICATION_ID);
        }

        state = 0;
    }

    /**
     * Re-reads the saved position into dotParams before adding the dot, then puts the saved icon,
     * size and transparency on it.
     */
    public void resetAndShow() {
        // Loads the saved position into dotParams first, because showTouchDot adds the window with
        // whatever dotParams holds.
        updateLayoutParams();
        showTouchDot();
        refreshIcon();
    }

    /**
     * TYPE_APPLICATION_OVERLAY is the overlay window type from API 26; older releases use
     * TYPE_SYSTEM_ERROR. FLAG_NOT_FOCUSABLE keeps key focus with the app underneath, and
     * FLAG_NOT_TOUCH_MODAL lets touches outside the dot reach the windows behind it.
     */
    private void updateLayoutParams() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            dotParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            dotParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        }
        dotParams.format = PixelFormat.RGBA_8888;
        dotParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        // TOP|LEFT makes x and y absolute offsets from the top-left corner, which the snap and
        // rotation arithmetic assumes.
        dotParams.gravity = Gravity.TOP | Gravity.LEFT;
        dotParams.x = settings.getTouchDotPosX();
        dotParams.y = settings.getTouchDotPosY();
        dotParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        dotParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            dotParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;

        } else {
            dotParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        }
        menuParams.format = PixelFormat.RGBA_8888;
        menuParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        menuParams.gravity = Gravity.CENTER;
        menuParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        menuParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }

    /**
     * Hides the current surface, which resets state to 0, and then records state 3 before posting.
     * From API 26 a notification needs a channel, so one at minimum importance is created before
     * building. The ongoing flag and FLAG_NO_CLEAR keep the notification from being cleared by the
     * user; it is removed by cancelling MainAppService.NOTIFICATION_ID.
     */
    private void showNotification() {
        hideCurrentView();
        state = 3;
        String title = context.getString(R.string.touch_dot_is_here_title);
        String text = context.getString(R.string.str_notification_back_screen);
        Intent updIntent = new Intent(context, MainAppService.class)
                .setAction("com.dev.assistivetouch.assistive_notify_action");
        // The PendingIntent targets MainAppService with the notify action. FLAG_IMMUTABLE is
        // required for PendingIntents on newer releases, and FLAG_UPDATE_CURRENT refreshes an
        // existing one with the same request code.
        PendingIntent pendingMainIntent = PendingIntent.getService(context,
                0, updIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        updIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "AssistiveTouch_ID";
            CharSequence name = "AssistiveTouch";
            String description = "This is AssistiveTouch channel";
            int importance = NotificationManager.IMPORTANCE_MIN;
            NotificationChannel channel = new NotificationChannel(channelId, name, importance);
            channel.setDescription(description);
            channel.enableLights(false);
            channel.enableVibration(false);
            channel.setShowBadge(true);
            channel.setLockscreenVisibility(0);

            if (nm != null) {
                nm.createNotificationChannel(channel);
            }
        }

        NotificationCompat.Builder status_builder = new NotificationCompat.Builder(context, "AssistiveTouch_ID")
                .setTicker(title)
                .setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(R.drawable.ic_small_notification)
                .setLargeIcon(Bitmap.createScaledBitmap(icon, (int) context.getResources().getDimension(R.dimen.size_notification), (int) context.getResources().getDimension(R.dimen.size_notification), true))
                .setContentIntent(pendingMainIntent)
                .setOngoing(true);
        Notification status = status_builder.build();
        status.flags |= Notification.FLAG_NO_CLEAR;
        notificationManager.notify(MainAppService.NOTIFICATION_ID, status);
    }

    /**
     * Creates the dot view on first use, refreshing the screen size before that. It tears down the
     * current surface, then adds the window and sets state 1. Adding a view that is already
     * attached throws IllegalStateException, so an attached dot is removed first and both calls
     * catch that exception.
     */
    private void showTouchDot() {
        // instantiate touchDotView
        if (touchDotView == null) {
            windowManager.getDefaultDisplay().getSize(screenSize);
            createTouchDotView();
        }

        // remove whatever is currently shown
        if (state == 1) {
            if (touchDotView.isAttachedToWindow()) {
                try {
                    windowManager.removeView(touchDotView);
                } catch (IllegalStateException err) {
                    err.printStackTrace();
                }
            }

        } else if (state == 2) {
            if (menuDialog != null)
                menuDialog.dismiss();

        } else if (state == 3) {
            notificationManager.cancel(MainAppService.NOTIFICATION_ID);
        }

        // adding TouchDotView to Window
        try {
            windowManager.addView(touchDotView, dotParams);
        } catch (IllegalStateException err) {
            err.printStackTrace();
        }

        // change state and animate alpha of TouchDot
        state = 1;
        // Each time the dot appears it starts at the configured alpha and fades after two seconds.
        fadeTouchDot(touchDotView.getTouchDotImageView());
    }

    /**
     * Does nothing while the dialog is showing. Otherwise createMenuView removes the dot or
     * notification, and a fresh Dialog is built on the application context with an overlay window
     * type, since no Activity window hosts it.
     */
    private void showMenu(final View view, final int x, final int y) {
        if (menuDialog != null && menuDialog.isShowing()) {
            return;
        }

        createMenuView();

        menuDialog = new Dialog(context.getApplicationContext());
        menuDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        menuDialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        menuDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        menuDialog.setCanceledOnTouchOutside(true);

        menuDialog.setContentView(menuView);
        menuDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            menuDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);

        } else {
            menuDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
        }

        // Unless fixed positioning is set, the dialog is centred on the dot along one axis. In
        // portrait it sits at the top, centred horizontally, with y = dot y minus half of
        // size_dialog, so a dot at y 800 with a 600 px dialog gives y 500. In landscape x is
        // offset the same way.
        if (!settings.isFixedPosition()) {
            WindowManager.LayoutParams layoutLp = menuDialog.getWindow().getAttributes();
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                layoutLp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                layoutLp.y = dotParams.y - (int) (context.getResources().getDimension(
                        R.dimen.size_dialog) / 2);
            } else {
                layoutLp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                layoutLp.x = dotParams.x - (int) (context.getResources().getDimension(
                        R.dimen.size_dialog) / 2);
            }
            menuDialog.getWindow().setAttributes(layoutLp);
        }
        menuDialog.show();
        // The listener is attached after show and state set to 2, so any later dismissal goes
        // through onMenuDismissed.
        menuDialog.setOnDismissListener(dialog -> onMenuDismissed(dialog));
        state = 2;
    }

    /**
     * Receives menu item clicks and long clicks; i and pos are the item's slot in its panel.
     */
    private MenuView.OnKeyClickListener menuListener = new MenuView.OnKeyClickListener() {
        @Override
        public void onItemLongClick(int i, ItemInfo item) {
            if (item.getType() == ItemInfo.TYPE_APP) {
                // Favourite preference keys are numbered from 1, so slot 0 removes
                // favor_item_type1 and favor_item_data1; reopenMenu then redisplays the
                // favourites.
                PrefsHelper.getInstance(context).remove("favor_item_type" + (i + 1));
                PrefsHelper.getInstance(context).remove("favor_item_data" + (i + 1));
                reopenMenu();
            } else {
                try {
                    // Non-numeric data is logged and skipped here, and doLongClickSetting still
                    // runs afterwards. The listed codes close the menu and restore the dot first.
                    int dataIntVal = Integer.parseInt(item.getData());
                    if (dataIntVal == ItemInfo.ITEM_HOME || dataIntVal == ItemInfo.ITEM_AIRPLANE
                            || dataIntVal == ItemInfo.ITEM_LOCK || dataIntVal == ItemInfo.ITEM_WIFI
                            || dataIntVal == ItemInfo.ITEM_BLUETOOTH || dataIntVal == ItemInfo.ITEM_LOCATION
                            || dataIntVal == ItemInfo.ITEM_PROFILE || dataIntVal == ItemInfo.ITEM_BRIGHTNESS
                            || dataIntVal == ItemInfo.ITEM_MOBILE_DATA || dataIntVal == ItemInfo.ITEM_POWER_DIALOG
                            || dataIntVal == ItemInfo.ITEM_NOTIFICATION || dataIntVal == ItemInfo.ITEM_DEVICE) {
                        showTouchDot();
                    }
                } catch (NumberFormatException nfe) {
                    nfe.printStackTrace();
                }

                ItemInfo.doLongClickSetting(context, i, item);
            }
        }

        @Override
        public void onItemClick(View view, int pos, ItemInfo item) {
            // Clicks go through the same dispatch as the rest of the menu, including the
            // permission gates.
            performMenuItemAction(view, pos, item);
        }
    };

}
