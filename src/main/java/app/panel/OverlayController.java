package app.panel;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.dev.assistivetouch.R;
import com.dev.assistivetouch.activity.DeviceAdministratorActivity;
import com.dev.assistivetouch.activity.NotifyScreenshotCompletedActivity;
import com.dev.assistivetouch.bean.ItemInfo;
import com.dev.assistivetouch.service.MyAccessibilityService;
import com.dev.assistivetouch.utils.textview.TvRobotoMedium;

import storage.PrefsHelper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * OverlayController là class trung tâm quản lý toàn bộ cấu hình, thông báo, item, trạng thái và các thao tác overlay của ứng dụng.
 * - Lưu trữ cấu hình người dùng (item, kích thước, vị trí, màu sắc, trạng thái bật/tắt...)
 * - Quản lý thông báo hệ thống (notification)
 * - Điều khiển các thao tác overlay, dialog, tối ưu bộ nhớ
 * Sử dụng PrefsHelper để lưu trữ và truy xuất cấu hình.
 */
public class OverlayController {
    // Instance duy nhất của singleton
    private static OverlayController instance;
    // Khóa đồng bộ cho singleton
    private static final Object LOCK = new Object();
    // Dialog dùng hiển thị cảnh báo cho người dùng
    private Dialog warningDialog;
    // Dialog dùng để hiển thị tip gỡ cài đặt
    private Dialog tipDialog;
    // Helper dùng lưu/truy xuất cấu hình (Preferences)
    private PrefsHelper prefs = null;
    // Quản lý thông báo hệ thống
    private NotificationManager notificationManager = null;
    // WindowManager dùng để lấy kích thước màn hình
    private WindowManager windowManager = null;
    // Context ứng dụng
    private Context appContext;
    // Kích thước màn hình
    private Point screenSize = new Point();
    // ID kênh thông báo cho Android O trở lên
    private String channelId = "AssistiveTouch_ID";

    /**
     * Hàm khởi tạo OverlayController lấy singleton instance.
     * Thực hiện khởi tạo các thành phần quản lý và thiết lập các giá trị mặc định ở lần chạy đầu.
     */
    private OverlayController(Context context) {
        appContext = context.getApplicationContext();
        prefs = PrefsHelper.getInstance(appContext);
        windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Android O trở lên cần channel notification
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(channelId, "Screenshot capture", importance);
            notificationChannel.setDescription("This is AssistiveTouch channel for Screenshot");
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);
            notificationChannel.setShowBadge(true);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }

        // lấy kích thước màn hình
        windowManager.getDefaultDisplay().getSize(screenSize);
        // set mặc định cấu hình ở lần chạy đầu
        if(!isFirstLaunch()) {
            setDefaultItems();
            getMainItems();
            getSettingItems();
            getFavorItems();
            setFirstLaunch(true);
        }
    }

    /**
     * Trả về instance duy nhất của OverlayController (singleton pattern).
     */
    public static OverlayController getInstance(Context context) {
        // Only the first caller's context is used, reduced to the application context. Contexts
        // passed to later calls are ignored.
        synchronized (LOCK) {
            if(instance == null)
                instance = new OverlayController(context);
            return instance;
        }
    }

    /**
     * Đặt mặc định item cho favorite panel (mục ưa thích).
     */
    private void setDefaultFavorite() {
        prefs.putInt("favor_item_type5", ItemInfo.TYPE_SWITCH);
        prefs.putString("favor_item_data5", String.valueOf(ItemInfo.ITEM_ATBACK));
    }

    /**
     * Đặt mặc định cho các item cài đặt.
     */
    public void setDefaultSettingItems() {
        prefs.putInt("setting_item_type1", ItemInfo.TYPE_SETTING);
        prefs.putInt("setting_item_type2", ItemInfo.TYPE_SETTING);
        prefs.putInt("setting_item_type3", ItemInfo.TYPE_SETTING);
        prefs.putInt("setting_item_type4", ItemInfo.TYPE_SETTING);
        prefs.putInt("setting_item_type5", ItemInfo.TYPE_SETTING);
        prefs.putInt("setting_item_type6", ItemInfo.TYPE_SETTING);

        prefs.putString("setting_item_data1", String.valueOf(ItemInfo.ITEM_VOLUMEUP));
        prefs.putString("setting_item_data2", String.valueOf(ItemInfo.ITEM_VOLUMEDOWN));
        prefs.putString("setting_item_data3", String.valueOf(ItemInfo.ITEM_FLASHLIGHT));
        prefs.putString("setting_item_data4", String.valueOf(ItemInfo.ITEM_BRIGHTNESS));
        prefs.putString("setting_item_data5", String.valueOf(ItemInfo.ITEM_ROTATION));
        prefs.putString("setting_item_data6", String.valueOf(ItemInfo.ITEM_WIFI));
    }

    /**
     * Đặt mặc định các item chính cho panel.
     */
    public void setDefaultMainItems() {
        prefs.putInt("main_item_type1", ItemInfo.TYPE_SETTING);
        prefs.putInt("main_item_type2", ItemInfo.TYPE_SWITCH);
        prefs.putInt("main_item_type3", ItemInfo.TYPE_SETTING);
        prefs.putInt("main_item_type4", ItemInfo.TYPE_SETTING);
        prefs.putInt("main_item_type5", ItemInfo.TYPE_SETTING);
        prefs.putInt("main_item_type6", ItemInfo.TYPE_SWITCH);

        prefs.putString("main_item_data1", String.valueOf(ItemInfo.ITEM_NOTIFICATION));
        prefs.putString("main_item_data2", String.valueOf(ItemInfo.ITEM_FAVOR));
        prefs.putString("main_item_data3", String.valueOf(ItemInfo.ITEM_PROFILE));
        prefs.putString("main_item_data4", String.valueOf(ItemInfo.ITEM_HOME));
        prefs.putString("main_item_data5", String.valueOf(ItemInfo.ITEM_LOCK));
        prefs.putString("main_item_data6", String.valueOf(ItemInfo.ITEM_DEVICE));
    }

    /**
     * Thiết lập giá trị mặc định cho các item chính, cài đặt và favorite.
     */
    private void setDefaultItems() {
        setDefaultMainItems();
        setDefaultSettingItems();
        setDefaultFavorite();
    }

    /**
     * Lưu item chính ở vị trí cho trước; data null thì xoá item ở vị trí đó.
     */
    public void setMainItem(int position, int type, String data) {
        // Null data clears the slot by storing type 0 and an empty string, which the getters then
        // return as null.
        if (data == null) {
            prefs.putInt("main_item_type" + position, ItemInfo.TYPE_NONE);
            prefs.putString("main_item_data" + position, "");
        } else {
            prefs.putInt("main_item_type" + position, type);
            prefs.putString("main_item_data" + position, data);
        }
    }

    /**
     * Lưu item cài đặt ở vị trí cho trước; data null thì xoá item ở vị trí đó.
     */
    public void setSettingItem(int position, int type, String data) {
        // Null data clears the slot the same way as setMainItem, by storing type 0 and an empty
        // string.
        if (data == null) {
            prefs.putInt("setting_item_type" + position, ItemInfo.TYPE_NONE);
            prefs.putString("setting_item_data" + position, "");
        } else {
            prefs.putInt("setting_item_type" + position, type);
            prefs.putString("setting_item_data" + position, data);
        }
    }

    /**
     * Set lệnh chạm đơn (single touch).
     * Lưu loại (type) và data (action) cho item chạm đơn.
     */
    public void setOneTouchItem(int type, String data) {
        prefs.putInt("one_touch_type", type);
        prefs.putString("one_touch_data", data);
    }

    /**
     * Đặt màu nền cho touch panel.
     * @param color Mã màu mới.
     */
    public void setTouchPanelColor(int color) {
        prefs.putInt("touch_panel_color", color);
    }

    /**
     * Lấy màu nền hiện tại của touch panel.
     */
    public int getTouchPanelColor() {
        return prefs.getInt("touch_panel_color", appContext.getResources().getColor(R.color.color_panel_default));
    }

    /**
     * Lưu số lần mở app.
     */
    public void setOpenAppCount(int count) {
        prefs.putInt("count_open_app", count);
    }

    /**
     * Lấy số lần mở app.
     */
    public int getOpenAppCount() {
        return prefs.getInt("count_open_app", 0);
    }

    /**
     * Thiết lập tùy chọn "không hiện lại" cho thông báo nào đó.
     */
    public void setDontShowAgain(boolean value) {
        prefs.putBoolean("dont_show_again", value);
    }

    /**
     * Lưu trạng thái bật/tắt assistive touch (nút nổi Android).
     */
    public void setAssistiveEnabled(boolean value) {
        prefs.putBoolean("enable_assisitive", value);
    }

    /**
     * Lưu trạng thái bật/tắt hiển thị thông báo pin sạc.
     */
    public void setShowBatteryCharging(boolean value) {
        prefs.putBoolean("show_battery_charging", value);
    }

    public void setShowScreensaver(boolean value) {
        prefs.putBoolean("show_screensaver", value);
    }

    public void setChargeScreenShown(boolean value) {
        prefs.putBoolean("charge_screen_shown", value);
    }

    public void setFirstLaunch(boolean value) {
        prefs.putBoolean("first_launch_app", value);
    }

    public void setFixedPosition(boolean value) {
        prefs.putBoolean("fixed_position", value);
    }

    public void setTouchDotIconSelected(Integer iconId) {
        // iconId is unboxed for putInt, so a null value throws a NullPointerException.
        prefs.putInt("touch_dot_icon_selected", iconId);
    }

    public void setLanguage(String langCode) {
        prefs.putString("language", langCode);
    }

    public void setPanelItemSize(int size) {
        prefs.putInt("panel_item_size", size); // key: số lượng item panel
    }

    public void setSettingItemSize(int size) {
        prefs.putInt("setting_item_size", size); // key: số lượng item setting
    }

    public void setTouchDotSize(int size) {
        prefs.putInt("touch_dot_size", size); // key: kích thước dot chạm
    }

    public void setTouchDotTransparency(int alpha) {
        prefs.putInt("touch_dot_transparency", alpha); // key: độ trong suốt dot chạm
    }

     /**
     * Hiển thị cảnh báo cho người dùng.
     * @param context Context
     * @param text Thông báo cần hiển thị
     * @param listener Callback khi người dùng xác nhận (OK)
     */
    public void showWarningDialog(Context context, String text, ConfirmListener listener) {
        // A dialog that is still showing is left as it is, so repeated calls while it is visible
        // are ignored. A new dialog is built only when there is none or the last one was
        // dismissed.
        if(warningDialog == null || !warningDialog.isShowing()) {
            warningDialog = new Dialog(context.getApplicationContext());
            warningDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            warningDialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
            warningDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            warningDialog.setCanceledOnTouchOutside(false);
            warningDialog.setContentView(R.layout.dialog_accessibility_warning);
            // The dialog is built on the application context, which has no window token, so it
            // needs an overlay window type and therefore the draw-over-other-apps permission.
            // TYPE_APPLICATION_OVERLAY is the required type from Android O onward.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                warningDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            } else {
                warningDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }

            TextView txtTitle = warningDialog.findViewById(R.id.txtTitle);
            // Button cancel sử dụng custom font riêng
            TvRobotoMedium btnCancel = warningDialog.findViewById(R.id.btn_cancel);
            // Button OK sử dụng custom font riêng
            TvRobotoMedium btnOK = warningDialog.findViewById(R.id.btn_ok);

            txtTitle.setText(text);

            btnOK.setOnClickListener(v -> onWarningConfirmed(listener, v));
            btnCancel.setOnClickListener(v -> onWarningCancel(v));

            warningDialog.show();
        }
    }

    /**
     * Đặt/lưu item chạm đôi (double touch) vào preferences.
     * @param type Loại hành động.
     * @param data Dữ liệu hành động (key, id...).
     */
    public void setDoubleTouchItem(int type , String data) {
        prefs.putInt("double_touch_type", type);
        prefs.putString("double_touch_data", data);
    }

    /**
     * Đặt/lưu item nhấn giữ (long press) vào preferences.
     * @param type Loại hành động.
     * @param data Dữ liệu hành động.
     */
    public void setLongPressItem(int type , String data) {
        prefs.putInt("long_press_type", type);
        prefs.putString("long_press_data", data);
    }

    /**
     * Lấy item đã lưu cho long press ở preferences.
     * @return ItemInfo
     */
    public ItemInfo getLongPressItem() {
        int type = prefs.getInt("long_press_type", 0);
        // These defaults apply until a long-press item is saved.
        String data = prefs.getString("long_press_data", String.valueOf(ItemInfo.ITEM_HIDE_ICON));
        return ItemInfo.getKeyItemInfo(appContext, type, data);
    }

    /**
     * Callback xác nhận khi người dùng đồng ý thao tác.
     */
    public static interface ConfirmListener {
        void onConfirm();
    }

    /**
     * Xử lý sự kiện người dùng xác nhận OK ở warning dialog.
     */
    private void onWarningConfirmed(ConfirmListener listener, View v) {
        // A null listener only dismisses the dialog. Otherwise the callback runs before the
        // dismiss.
        if (listener != null)
            listener.onConfirm();
        warningDialog.dismiss();
    }

    /**
     * Xử lý sự kiện người dùng huỷ ở warning dialog.
     */
    private void onWarningCancel(View v) {
        warningDialog.dismiss();
    }

    // Broadcast và intent đặc biệt cho app khác
    public void sendShowControlCenterBroadcast(Context context) {
        Intent showIntent = new Intent();
        showIntent.setAction("me.controlcenter.controlcenteros11.SHOW_CONTROLCENTER");
        // The intent names the receiver component explicitly. FLAG_INCLUDE_STOPPED_PACKAGES lets
        // it reach a package that is in the stopped state, for example one never launched since
        // install.
        showIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        showIntent.setComponent(new ComponentName("me.controlcenter.controlcenteros11", "me.controlcenter.controlcenteros11.receiver.RemoteReceiver"));
        context.getApplicationContext().sendBroadcast(showIntent);
    }

    // Kiểm tra app đã cài chưa
    public boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Lấy item double touch item từ preferences (tạo ItemInfo).
     * @return ItemInfo cho double touch.
     */
    public ItemInfo getDoubleTouchItem(){
        int type = prefs.getInt("double_touch_type", ItemInfo.TYPE_SETTING);
        String data = prefs.getString("double_touch_data" ,String.valueOf(ItemInfo.ITEM_NONE));
        return ItemInfo.getKeyItemInfo(appContext, type, data);
    }

    /**
     * Lấy item single touch từ preferences (tạo ItemInfo).
     * @return ItemInfo cho single touch.
     */
    public ItemInfo getOneTouchItem() {
        int type = prefs.getInt("one_touch_type",0);
        String data = prefs.getString("one_touch_data" ,String.valueOf(ItemInfo.ITEM_OPEN_PANEL));
        return ItemInfo.getKeyItemInfo(appContext,type,data);
    }

    /**
     * Lấy số lượng item panel chính.
     * @return Số lượng item panel.
     */
    public int getPanelItemSize(){
        // Six slots are used until a size has been saved.
        return prefs.getInt("panel_item_size", 6);
    }

    /**
     * Lấy map item panel chính (type + data -> map index).
     * @return Map item panel (có thể chứa null nếu cấu hình trống).
     */
    public Map<Integer, ItemInfo> getMainItems() {
        int panelSize = getPanelItemSize();
        Map<Integer, ItemInfo> items = new LinkedHashMap<>();
        // Keys run from 1 to getPanelItemSize(). A slot whose type is 0, including one cleared by
        // setMainItem with null data, maps to null. LinkedHashMap keeps the keys in slot order.
        for (int i = 1; i <= panelSize; i++) {
            int type = prefs.getInt("main_item_type" + i, 0);
            String dataStr = prefs.getString("main_item_data" + i, "");
            if (type == ItemInfo.TYPE_NONE) {
                items.put(i, null);
            } else {
                items.put(i, ItemInfo.getKeyItemInfo(appContext, type, dataStr));
            }
        }
        return items;
    }

    /**
     * Lấy map item favorite (favorite panel).
     * @return Map item favorite.
     */
    public Map<Integer, ItemInfo> getFavorItems() {
        Map<Integer, ItemInfo> items = new LinkedHashMap<>();
        // The favorite panel always has 9 slots with keys 1 to 9, whatever the panel sizes are.
        // Only slot 5 gets a default item. An empty slot, or one whose app no longer resolves,
        // holds the add item.
        for (int i = 1; i <= 9; i++) {
            int type = prefs.getInt("favor_item_type" + i, 0);
            String dataStr = prefs.getString("favor_item_data" + i, "");
            ItemInfo item = type == ItemInfo.TYPE_NONE ? null : ItemInfo.getKeyItemInfo(appContext, type, dataStr);
            if (item == null) {
                items.put(i, ItemInfo.getKeyItemInfo(appContext, ItemInfo.TYPE_SETTING, String.valueOf(ItemInfo.ITEM_NEW)));
            } else {
                items.put(i, item);
            }
        }
        return items;
    }

    /**
     * Lấy số lượng item setting panel.
     * @return Số lượng item setting panel.
     */
    public int getSettingItemSize(){
        return prefs.getInt("setting_item_size", 6);
    }

    /**
     * Lấy map item setting panel.
     * @return Map item setting panel.
     */
    public Map<Integer, ItemInfo> getSettingItems() {
        int panelSize = getSettingItemSize();
        Map<Integer, ItemInfo> items = new LinkedHashMap<>();
        // Same layout as the main panel: 1-based keys, null for type 0, slot count taken from
        // getSettingItemSize().
        for (int i = 1; i <= panelSize; i++) {
            int type = prefs.getInt("setting_item_type" + i, 0);
            String data = prefs.getString("setting_item_data" + i, "");
            if (type == ItemInfo.TYPE_NONE) {
                items.put(i, null);
            } else {
                items.put(i, ItemInfo.getKeyItemInfo(appContext, type, data));
            }
        }
        return items;
    }

    /**
     * Bật/tắt view cùng toàn bộ view con; ImageView bị làm mờ khi tắt.
     */
    public void setViewEnabledRecursive(View view, boolean enable) {
        // Thiết lập trạng thái chính
        view.setEnabled(enable);

        // Nếu là ImageView thì giảm alpha (làm mờ icon)
        if (view instanceof ImageView) {
            // Only ImageViews are dimmed, to 0.2 alpha when disabled, and re-enabling restores
            // full opacity. Other views change only their enabled state.
            if (!enable) {
                view.setAlpha(0.2f);
            } else {
                view.setAlpha(1.0f);
            }
        }

        // Nếu là ViewGroup thì duyệt con
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setViewEnabledRecursive(group.getChildAt(i), enable);
            }
        }
    }

    /**
     * Kết thúc các process nền để giải phóng bộ nhớ RAM (bỏ qua app hệ thống và chính app này).
     */
    public void releaseMemory(Context context) {
        Context mcontext = context.getApplicationContext();
        long beforeMem = DisplayUtils.getAvailableMemory(context) / (1024 * 1024);
        long totalMem = (DisplayUtils.getTotalMemory() / 1048576L);
        List<ApplicationInfo> packages;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        PackageManager pm = context.getPackageManager();
        packages = pm.getInstalledApplications(0);
        for (ApplicationInfo packageInfo : packages) {
            // FLAG_SYSTEM is bit 0, so the masked value is either 0 or 1, and comparing with 1
            // skips exactly the system apps.
            if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1) continue;
            // Matching our own process name keeps this app's own process off the kill list.
            if (packageInfo.processName.equals(context.getPackageName())) continue;
            // Killing other apps' background processes requires the KILL_BACKGROUND_PROCESSES
            // permission.
            activityManager.killBackgroundProcesses(packageInfo.packageName);
        }
        // The 400 ms countdown works only as a delay: onTick is empty and the memory is sampled
        // again in onFinish. CountDownTimer posts to the caller's Looper, so this method must be
        // called from a thread that has one.
        new CountDownTimer(400, 5) {
            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {
                long afterMem = DisplayUtils.getAvailableMemory(mcontext) / (1024 * 1024);
                // Gains below 20 MB show the generic "released" text; larger gains are reported in
                // whole MB. For example, 1200 MB free before and 1250 MB after shows "50 Mb".
                if ((afterMem - beforeMem) < 20) {
                    Toast.makeText(mcontext, mcontext.getResources().getString(R.string.str_released), Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(mcontext, mcontext.getResources().getString(R.string.str_release_ram) + " " + (int) (afterMem - beforeMem) + " Mb", Toast.LENGTH_SHORT).show();


            }
        }.start();
    }

     /**
     * Hiện notification chụp màn hình hoàn tất (có nút xem ảnh, chia sẻ, xoá).
     * @param context Context
     * @param filePath Đường dẫn file ảnh đã lưu
     * @param uri The media store's content URI from the scan, which the viewer and the share
     *            target open (a file URI may not leave the app)
     */
      private void showScreenshotNotification(Context context, String filePath, Uri uri) {
        // Load bitmap từ file chụp màn hình
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        // Lấy tiêu đề hiển thị trên notification
        String name = context.getString(R.string.str_captured);
        // Tạo intent để mở ảnh vừa chụp khi click notification
        Intent intent_view = new Intent(Intent.ACTION_VIEW);
        intent_view.setDataAndType(uri, "image/*");
        intent_view.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent_view.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The view, share and delete intents all use request code 0 but differ in action or
        // component, so they stay three separate PendingIntents. FLAG_ONE_SHOT lets the view
        // intent fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent_view, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        // Intent chia sẻ ảnh
        Intent share = new Intent(Intent.ACTION_SEND);
        share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        share.putExtra(Intent.EXTRA_SUBJECT, "Share screen captured");
        share.setType("image/png");
        share.putExtra(Intent.EXTRA_STREAM, uri);
        PendingIntent sharePendingIntent = PendingIntent.getActivity(context, 0, share, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Intent xoá ảnh
        Intent deleteIntent = new Intent(context, NotifyScreenshotCompletedActivity.class);
        deleteIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        deleteIntent.putExtra("path", filePath);
        // Extras are not part of PendingIntent matching, so FLAG_CANCEL_CURRENT replaces any
        // earlier delete intent and its "path" extra always names the newest screenshot.
        PendingIntent deletePI = PendingIntent.getActivity(context, 0, deleteIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Tạo notification với các action xem, chia sẻ, xoá ảnh
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, channelId)
                .setContentTitle(name)
                .setContentText(context.getString(R.string.str_view_screenshot))
                .setSmallIcon(R.drawable.ic_crop_original_white_24dp)
                .setLargeIcon(bitmap)
                .setContentIntent(pendingIntent)
                .addAction(R.drawable.transparent, context.getString(R.string.str_share), sharePendingIntent)
                .addAction(R.drawable.transparent, context.getString(R.string.str_delete_notifi), deletePI)
                .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap))
                .setAutoCancel(true);
        // Hiển thị notification
        notificationManager.notify(1, mBuilder.build());
        if (bitmap != null)
            bitmap.recycle();
    }

    /**
     * Gửi notification lên hệ thống để thông báo đang lưu ảnh chụp màn hình.
     * @param app_context Context
     */
    public void showSavingScreenshotNotification(Context app_context) {
        String message = app_context.getString(R.string.str_saving_screenshot);
        Bitmap bitmap = BitmapFactory.decodeResource(app_context.getResources(), R.mipmap.ic_launcher);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(app_context, channelId)
                .setTicker(message)
                .setContentTitle(message)
                .setSmallIcon(R.drawable.ic_crop_original_white_24dp)
                .setLargeIcon(Bitmap.createScaledBitmap(bitmap, (int) app_context.getResources().getDimension(R.dimen.size_notification),
                        (int) app_context.getResources().getDimension(R.dimen.size_notification), true))
                .setAutoCancel(true);

        notificationManager.notify(1, mBuilder.build());
        // The notification keeps the scaled copy, so recycling the decoded original afterwards
        // leaves the posted icon intact.
        if (bitmap != null)
            bitmap.recycle();
    }

    /**
     * Xoá notification đang hiển thị (hàm cancel notification với id 1).
     */
    public void cancelNotification() {
        notificationManager.cancel(1);
    }

    /**
     * Kiểm tra service accessibility có đang bật không.
     * @return true nếu accessibility service đang ON, false nếu không.
     */
    public boolean isAccessibilityServiceEnabled() {
        ComponentName cn = new ComponentName(appContext, MyAccessibilityService.class);
        String flat = cn.flattenToString();
        int enabled = 0;

        try {
            // If the setting is missing, enabled stays 0 and the method returns false.
            enabled = Settings.Secure.getInt(appContext.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        // ENABLED_ACCESSIBILITY_SERVICES is a colon-separated list of flattened component names.
        // The comparison ignores case, and a null list means no service is enabled.
        TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');

        if (enabled == 1) {
            String colon_separated_list = Settings.Secure.getString(appContext.getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);

            if (colon_separated_list != null) {
                splitter.setString(colon_separated_list);

                while (splitter.hasNext()) {
                    String service = splitter.next();

                    if (service.equalsIgnoreCase(flat))
                        return true;
                }
            }
        }

        return false;
    }

    /**
     * Hiển thị dialog tip dạng "uninstall", mở màn hình quản trị thiết bị khi người dùng đồng ý.
     * @param context Context
     */
    public void showUninstallTipDialog(Context context) {
        // This guards against duplicates the same way as showWarningDialog, and it uses an overlay
        // window type for the same reason.
        if (tipDialog == null || !tipDialog.isShowing()) {
            tipDialog = new Dialog(appContext.getApplicationContext());
            tipDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            tipDialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
            tipDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            tipDialog.setCanceledOnTouchOutside(false);
            tipDialog.setContentView(R.layout.dialog_tip);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                tipDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            } else {
                tipDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }
            TextView btnNo = tipDialog.findViewById(R.id.btn_cancel);
            TextView btnYes = tipDialog.findViewById(R.id.btn_know);
            TextView txt_tips = tipDialog.findViewById(R.id.txt_tips);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                txt_tips.setText(Html.fromHtml(appContext.getResources().getString(R.string.str_tip_uninstall_2), Html.FROM_HTML_MODE_LEGACY));
            } else {
                txt_tips.setText(Html.fromHtml(appContext.getResources().getString(R.string.str_tip_uninstall_2)));
            }
            btnNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tipDialog.dismiss();
                }
            });
            btnYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from the
                    // application context.
                    Intent adminIntent = new Intent(context.getApplicationContext(),DeviceAdministratorActivity.class);
                    adminIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    context.getApplicationContext().startActivity(adminIntent);
                    tipDialog.dismiss();
                }
            });
            tipDialog.show();
        }
    }

    /**
     * Kiểm tra ControlService của ứng dụng Control Center có đang chạy không.
     * @param context Context
     * @return true nếu service đang chạy, false nếu không.
     */
    public static boolean isServiceRunning(Context context) {
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningServiceInfo> runningServices = manager.getRunningServices(Integer.MAX_VALUE);
            for (ActivityManager.RunningServiceInfo service : runningServices) {
                // Only the class name is compared, not the package. Any exception shows a toast
                // and returns false.
                if ("me.controlcenter.controlcenteros11.service.ControlService".equals(service.service.getClassName())) {
                    return true;
                }
            }
        } catch (Exception e) {
            Toast.makeText(context, "Error checking service status", Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    /**
     * Callback khi media scan hoàn thành.
     * Nếu không mở file thì hiện notification chụp màn hình hoàn tất.
     */
    private void onScanCompleted(boolean isOpenFile, Context context, String filePath, String s, Uri uri) {
        // When isOpenFile is true, the scan only updates the media store and no notification is
        // shown.
        if (!isOpenFile) {
            // This runs on the scanner's callback thread and blocks it for one second before the
            // completed notification replaces the saving one.
            SystemClock.sleep(1000);
            showScreenshotNotification(context, filePath, uri);
        }
    }

    /**
     * Scan file media để cập nhật thư viện (chụp màn hình...), sau đó gọi lại notification nếu cần.
     * @param context Context
     * @param filePath Đường dẫn file
     * @param isOpenFile Nếu true thì không hiện notification
     */
    public void scanMediaFile(Context context, final String filePath, boolean isOpenFile) {
        // Passing null for the MIME types makes the scanner infer the type from the file
        // extension.
        MediaScannerConnection.scanFile(context,
                new String[]{filePath}, null,
                (s, uri) -> onScanCompleted(isOpenFile, context, filePath, s, uri));
    }


    //--- các getter/setter cho cấu hình cơ bản khác
    public boolean isPremium() {
        boolean isPremium = prefs.getBoolean("premium_value", false);
        return isPremium;
    }

    public void setPremium(boolean value) {
        prefs.putBoolean("premium_value", value);
    }
    public boolean isAssistiveEnabled() {
        return prefs.getBoolean("enable_assisitive", true);
    }

    public boolean isShowBatteryCharging() {
        return prefs.getBoolean("show_battery_charging", false);
    }

    public boolean isShowScreensaver() {
        return prefs.getBoolean("show_screensaver", true);
    }

    public boolean isFirstLaunch() {
        return prefs.getBoolean("first_launch_app", false);
    }

    public boolean isFixedPosition() {
        return prefs.getBoolean("fixed_position", false);
    }

    public int getTouchDotPosX() {
        // With no saved position, the dot starts at the right edge and halfway down. For example,
        // a 1080x2340 size gives (1080, 1170).
        return prefs.getInt("touch_dot_pos_x", screenSize.x);
    }

    public int getTouchDotPosY() {
        return prefs.getInt("touch_dot_pos_y", screenSize.y/2);
    }

    public void setTouchDotPosition(int x, int y) {
        prefs.putInt("touch_dot_pos_x", x);
        prefs.putInt("touch_dot_pos_y", y);
    }

    public Integer getTouchDotIconSelected() {
        return prefs.getInt("touch_dot_icon_selected", R.drawable.theme_white2);
    }

    /**
     * Trả về mã ngôn ngữ hiển thị cho user (dựa vào cấu hình).
     * @return mã ngôn ngữ đã lưu, mặc định "vi" (Tiếng Việt) hoặc "en" (English)
     */
    public String getLanguage() {
        // A stored value wins. With none stored, the default is "vi" when the system language is
        // Vietnamese and "en" otherwise.
        return prefs.getString("language", Locale.getDefault().getLanguage().equals("vi") ? "vi" : "en");
    }

    public int getTouchDotSize() {
        return prefs.getInt("touch_dot_size", 53);
    }

    public int getTouchDotTransparency() {
        return prefs.getInt("touch_dot_transparency", 220);
    }
}
