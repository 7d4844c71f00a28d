/*
 * Describes one entry of a floating shortcut panel, which is either an installed app or a numbered
 * system action, and carries out that entry's action. Two factory methods turn a stored type and
 * data string into an entry with a title and an icon. One chooses icons that follow the current
 * device state, such as Wi‑Fi, ringer mode or brightness. The other returns fixed icons and titles
 * for a picking list. doChangeSetting runs the tap action for a numeric code, which can toggle a
 * setting, start an activity or forward to an accessibility service, and it may update the tapped
 * view in place. doLongClickSetting mostly opens a matching system settings screen, and entries
 * compare equal when their type and data match.
 */
package com.dev.assistivetouch.bean;

import android.annotation.SuppressLint;
import android.app.admin.DevicePolicyManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dev.assistivetouch.R;
import com.dev.assistivetouch.activity.BrightnessConfigActivity;
import com.dev.assistivetouch.activity.PickUpAppActivity;
import com.dev.assistivetouch.activity.ScreenCaptureActivity;
import com.dev.assistivetouch.activity.ScreenSaverActivity;
import com.dev.assistivetouch.receiver.MyDeviceAdminReceiver;
import com.dev.assistivetouch.service.MyAccessibilityService;
import com.dev.assistivetouch.view.TouchDotController;

import app.panel.DisplayUtils;
import app.panel.FlashlightController;
import app.panel.OverlayController;

/**
 * Holds the title, icon, summary, type and data of one panel entry; the static methods below build
 * entries and execute their actions.
 */
public class ItemInfo {

    private static final String TAG = "ItemInfo";
    /**
     * Action codes are stored as decimal strings in an entry's data whenever its type is not
     * TYPE_APP. Both factories and both click handlers switch on the parsed number, so renumbering
     * a code changes which action an existing data string selects.
     */
    public static final int ITEM_NONE = 0;
    public static final int ITEM_HOME = 1;
    public static final int ITEM_BACK = 2;
    public static final int ITEM_RECENT = 3;
    public static final int ITEM_WIFI = 4;
    public static final int ITEM_PROFILE = 5;
    public static final int ITEM_LOCK = 6;
    public static final int ITEM_BLUETOOTH = 7;
    public static final int ITEM_LOCATION = 8;
    public static final int ITEM_ROTATION = 9;
    public static final int ITEM_FLASHLIGHT = 10;
    public static final int ITEM_AIRPLANE = 11;
    public static final int ITEM_VOLUMEUP = 12;
    public static final int ITEM_VOLUMEDOWN = 13;
    public static final int ITEM_NEW = 14;
    public static final int ITEM_BRIGHTNESS = 15;
    public static final int ITEM_NOTIFICATION = 16;
    public static final int ITEM_DEVICE = 17;
    public static final int ITEM_FAVOR = 18;
    public static final int ITEM_ATBACK = 19;
    public static final int ITEM_CLEAN_RAM = 20;
	public static final int ITEM_SCREENSHOT = 21;
	public static final int ITEM_POWER_DIALOG = 22;
	public static final int ITEM_MOBILE_DATA = 23;
	public static final int ITEM_CAMERA = 24;
	public static final int ITEM_OPEN_PANEL = 25;
	public static final int ITEM_HIDE_ICON = 26;
	public static final int ITEM_CONTROL_CENTER = 27;

	/**
	 * Entry kinds held in _type. Only TYPE_APP is treated separately in the code below; every
	 * other kind takes the numeric action-code path.
	 */
	public static final int TYPE_NONE = 0;
    public static final int TYPE_APP = 1;
    public static final int TYPE_SETTING = 2;
    public static final int TYPE_SWITCH = 3;
    /**
     * Label shown for the entry. It is left empty for some codes, such as ITEM_NEW in
     * getKeyItemInfo and ITEM_ATBACK in both factories.
     */
    private String _title;
    /**
     * For app entries this is the resolved activity icon; for action entries it is a drawable
     * loaded from a resource id.
     */
    private Drawable _icon;
    private String _summary;
    /**
     * One of the TYPE_ constants. Together with _data it forms the identity that isEquals
     * compares.
     */
    private int _type;
    /**
     * For TYPE_APP this holds exactly two colon-separated parts, e.g. "first:second", and only the
     * second part is used to find the app. For other types it holds one ITEM_ code in decimal,
     * e.g. "4" for ITEM_WIFI.
     */
    private String _data;
    /**
     * Computed once at class load from the public Pictures directory with a Screenshots subfolder
     * appended.
     */
    private static String STORE_DIRECTORY = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/Screenshots/";

    /**
     * Leaves every field null or zero, so the setters must fill the entry before it is used.
     */
    public ItemInfo() {
    }

    /**
     * Loads the drawable for iconId through ContextCompat before delegating, so the resource id
     * must exist when the entry is built.
     */
    public ItemInfo(Context context, String title, int iconId, int type, String data) {
        this(title, ContextCompat.getDrawable(context, iconId), type, data);
    }

    /**
     * Stores the given values as passed; _summary stays null until setSummary is called.
     */
    public ItemInfo(String title, Drawable icon, int type, String data) {
        this._title = title;
        this._icon = icon;
        this._type = type;
        this._data = data;
    }


    public String getTitle() {
        return _title;
    }

    public void setTitle(String _title) {
        this._title = _title;
    }

    public Drawable getIcon() {
        return _icon;
    }

    public void setIcon(Drawable _icon) {
        this._icon = _icon;
    }

    public String getSummary() {
        return _summary;
    }

    public void setSummary(String _summary) {
        this._summary = _summary;
    }

    public int getType() {
        return _type;
    }

    public void setType(int _type) {
        this._type = _type;
    }

    public String getData() {
        return _data;
    }

    public void setData(String _data) {
        this._data = _data;
    }

    /**
     * Builds an entry whose icon, and for some codes the title, follows the current device state.
     * It returns null when data is blank, and for app entries it also returns null when data does
     * not split into two parts or the app cannot be resolved. Non-app data goes through
     * Integer.parseInt, so a non-numeric string throws NumberFormatException instead of returning
     * null.
     */
    public static ItemInfo getKeyItemInfo(Context context, int type, String data) {
        if (DisplayUtils.isBlank(data)) {
            return null;
        }
        if (type == TYPE_APP) {
            // Worked cases: "a:b" gives two parts and proceeds. "a:b:c" gives three parts, and
            // "a:" gives one because split drops trailing empty strings; both of these return
            // null.
            String componentName[] = data.split(":");
            if (componentName == null || componentName.length != 2) {
                return null;
            }
            PackageManager pkManager = context.getPackageManager();
            // Only the second part is passed to the resolver; the first part survives only inside
            // the stored data string.
            ResolveInfo resolveInfo = DisplayUtils.resolveAppInfo(pkManager, componentName[1]);
            if (resolveInfo == null) {
                return null;
            }
            // The title and icon are loaded from the resolved info through PackageManager, so they
            // follow the app's current label and icon.
            String title = resolveInfo.loadLabel(pkManager).toString();
            Drawable icon = resolveInfo.loadIcon(pkManager);
            return new ItemInfo(title, icon, type, data);
        } else {
            // These defaults remain when a code matches no case. ITEM_NEW sets only its icon, so
            // its title stays empty.
            String title = "";
            int iconId = -1;
            switch (Integer.parseInt(data)) {
                case ITEM_NONE:
                    iconId = R.drawable.action_add;
                    title = context.getString(R.string.item_none);
                    break;
                case ITEM_HOME:
                    iconId = R.drawable.ic_home_selector;
                    title = context.getString(R.string.item_home);
                    break;
                case ITEM_BACK:
                    iconId = R.drawable.ic_back_selector;
                    title = context.getString(R.string.item_back);
                    break;
                case ITEM_RECENT:
                    iconId = R.drawable.ic_recent_task_selector;
                    title = context.getString(R.string.item_recent);
                    break;
                case ITEM_WIFI:
                    // The system service is taken from the application context. Only the icon
                    // depends on whether Wi‑Fi is on; the title is fixed.
                    WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    if (wifiManager.isWifiEnabled()) {
                        iconId = R.drawable.ic_wifi_enable_selector;
                    } else {
                        iconId = R.drawable.ic_wifi_disable_selector;
                    }
                    title = context.getString(R.string.item_wifi);
                    break;
                case ITEM_PROFILE:
                    AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                    // The ringer mode chooses both the icon and the title, so the entry names the
                    // current mode (silent, vibrate or ring) instead of using a fixed label.
                    switch (audioManager.getRingerMode()) {
                        case AudioManager.RINGER_MODE_SILENT:
                            iconId = R.drawable.ic_silent_selector;
                            title = context.getString(R.string.item_silent);
                            break;
                        case AudioManager.RINGER_MODE_VIBRATE:
                            iconId = R.drawable.ic_vibrate_selector;
                            title = context.getString(R.string.item_vibrate);
                            break;
                        case AudioManager.RINGER_MODE_NORMAL:
                            iconId = R.drawable.ic_ring_selector;
                            title = context.getString(R.string.item_ring);
                            break;
                        default:
                            title = "";
                            iconId = -1;
                            break;
                    }
                    break;
                case ITEM_LOCK:
                    iconId = R.drawable.ic_lock_selector;
                    title = context.getString(R.string.item_lock);
                    break;
                case ITEM_BLUETOOTH:
                    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    if (bluetoothAdapter.isEnabled()) {
                        iconId = R.drawable.ic_bluetooth_enable_selector;
                    } else {
                        iconId = R.drawable.ic_bluetooth_disable_selector;
                    }
                    title = context.getString(R.string.item_bluetooth);
                    break;
                case ITEM_LOCATION:

                    // Only the icon follows whether location is enabled; both branches set the
                    // same title.
                    if (!DisplayUtils.isLocationEnabled(context)) {
                        iconId = R.drawable.ic_location_disable_selector;
                        title = context.getString(R.string.item_location);
                    } else {
                        iconId = R.drawable.ic_location_enable_selector;
                        title = context.getString(R.string.item_location);
                    }
                    break;
                case ITEM_ROTATION:
                    // ACCELEROMETER_ROTATION is read with a default of 0. Exactly 1 means
                    // auto-rotate; any other value shows the portrait icon with the portrait
                    // title.
                    if (Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
                        iconId = R.drawable.ic_rotate_enable_selector;
                        title = context.getString(R.string.item_autorotate);
                    } else {
                        iconId = R.drawable.ic_rotation_disable_selector;
                        title = context.getString(R.string.item_potrait);
                    }
                    break;
                case ITEM_FLASHLIGHT:
                    // The on/off state comes from the shared FlashlightController instance for
                    // this context.
                    if (!FlashlightController.getInstance(context).isEnabled()) {
                        iconId = R.drawable.ic_flashlight_disable_selector;
                    } else {
                        iconId = R.drawable.ic_flashlight_enable_selector;
                    }
                    title = context.getString(R.string.item_flashlight);
                    break;
                case ITEM_AIRPLANE:
                    // Airplane mode is read from Settings.System with a default of 0, and only an
                    // exact 1 counts as on.
                    if (Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) == 1) {
                        iconId = R.drawable.ic_airplane_mode_enable_selector;
                    } else {
                        iconId = R.drawable.ic_airplane_mode_disable_selector;
                    }

                    title = context.getString(R.string.item_airplane);
                    break;
                case ITEM_VOLUMEUP:
                    iconId = R.drawable.ic_volumn_up_selector;
                    title = context.getString(R.string.item_volumeup);
                    break;
                case ITEM_VOLUMEDOWN:
                    iconId = R.drawable.ic_volumn_down_selector;
                    title = context.getString(R.string.item_volumedown);
                    break;
                // The panel-back entry shows only an icon and deliberately has an empty title.
                case ITEM_ATBACK:
                    iconId = R.drawable.back_panel_selector;
                    title = "";
                    break;
                case ITEM_NEW:
                    iconId = R.drawable.action_add;
                    break;
                case ITEM_BRIGHTNESS:
                    // A missing mode setting is treated as automatic. Automatic mode gives the
                    // auto icon. In manual mode a level of 255 gives the high icon, a level of at
                    // most 15 gives the low icon, and anything else gives medium; e.g. manual
                    // level 100 shows medium.
                    int mode = 0;
                    try {
                        mode = Settings.System.getInt(context.getContentResolver(),
                                Settings.System.SCREEN_BRIGHTNESS_MODE);
                    } catch (Settings.SettingNotFoundException e) {
                        e.printStackTrace();
                        mode = Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
                    }
                    title = context.getString(R.string.item_brightness);
                    if (mode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                        iconId = R.drawable.ic_brightness_auto_selector;
                    } else if (BrightnessConfigActivity.getScreenBrightness(context) == 255) {
                        iconId = R.drawable.ic_brightness_hight_selector;
                    } else if (BrightnessConfigActivity.getScreenBrightness(context) <= 15) {
                        iconId = R.drawable.ic_brightness_low_selector;
                    } else {
                        iconId = R.drawable.ic_brightness_medium_selector;
                    }
                    break;
                case ITEM_CLEAN_RAM:
                    iconId = R.drawable.ic_rocket_selector;
                    title = context.getString(R.string.item_clear_ram);
                    break;
                case ITEM_NOTIFICATION:
                    iconId = R.drawable.ic_notification_selector;
                    title = context.getString(R.string.item_menu);
                    break;
                case ITEM_DEVICE:
                    iconId = R.drawable.ic_device_selector;
                    title = context.getString(R.string.item_device);
                    break;
                case ITEM_FAVOR:
                    iconId = R.drawable.ic_favor_selector;
                    title = context.getString(R.string.item_favor);
                    break;
                case ITEM_SCREENSHOT:
                	iconId = R.drawable.ic_screenshot_selector;
                	title = context.getString(R.string.item_screenshot);
                	break;
                case ITEM_POWER_DIALOG:
                	iconId = R.drawable.ic_power_selector;
                	title = context.getString(R.string.item_power);
                	break;
                case ITEM_MOBILE_DATA:
                	title = context.getString(R.string.item_mobile_data);
					// Mobile data state is checked through the application context, while the
					// title is fixed.
					if (DisplayUtils.isMobileDataEnabled(context.getApplicationContext())) {
						iconId = R.drawable.ic_data_enable_selector;
					} else {
						iconId = R.drawable.ic_data_disable_selector;
					}
					break;
				case ITEM_CAMERA:
					title = context.getString(R.string.item_camera);
					iconId = R.drawable.ic_camera;
					break;
				case ITEM_OPEN_PANEL:
					title = context.getString(R.string.item_open_panel);
					iconId = R.drawable.ic_open_panel;
					break;
				case ITEM_HIDE_ICON:
					title = context.getString(R.string.item_hide_icon);
					iconId = R.drawable.ic_hide_icon;
					break;
				case ITEM_CONTROL_CENTER:
					title = context.getString(R.string.str_control_center);
					iconId = R.drawable.ic_control_center_selector;
                    break;
                default:
                    title = "";
                    iconId = -1;
            }

            // Every non-app code ends here. The context constructor turns the resource id into a
            // drawable, and type and data are kept exactly as passed so that isEquals can match
            // this entry.
            return new ItemInfo(context, title, iconId, type, data);
        }
    }

    /**
     * Follows the same rules as getKeyItemInfo for blank data, app entries and numeric parsing.
     * The difference is that every action code maps to a fixed icon and title, so building a
     * picking list never queries Wi‑Fi, audio, Bluetooth, the flashlight or system settings.
     */
    public static ItemInfo getKeyItemInfoForPickUp(Context context, int type, String data) {
        if (DisplayUtils.isBlank(data)) {
            return null;
        }
        if (type == TYPE_APP) {
            // Uses the same rule as getKeyItemInfo: exactly two colon-separated parts, otherwise
            // null.
            String componentName[] = data.split(":");
            if (componentName == null || componentName.length != 2) {
                return null;
            }
            PackageManager pkManager = context.getPackageManager();
            ResolveInfo resolveInfo = DisplayUtils.resolveAppInfo(pkManager, componentName[1]);
            if (resolveInfo == null) {
                return null;
            }
            String title = resolveInfo.loadLabel(pkManager).toString();
            Drawable icon = resolveInfo.loadIcon(pkManager);
            return new ItemInfo(title, icon, type, data);
        } else {
            String title = "";
            int iconId = -1;
            // Titles here sometimes differ from getKeyItemInfo's for the same code; e.g. ITEM_WIFI
            // uses item_wifi_setting instead of item_wifi.
            switch (Integer.parseInt(data)) {
                case ITEM_NONE:
                    iconId = R.drawable.action_add_setting;
                    title = context.getString(R.string.item_none);
                    break;
                case ITEM_HOME:
                    iconId = R.drawable.set_home;
                    title = context.getString(R.string.item_home_setting);
                    break;
                case ITEM_BACK:
                    title = context.getString(R.string.item_back_setting);
                    // falls through: back and the panel back share the icon, only back has a title
                case ITEM_ATBACK:
                    // When ITEM_ATBACK is reached directly, the title keeps its initial empty
                    // value.
                    iconId = R.drawable.set_back;
                    break;
                case ITEM_RECENT:
                    iconId = R.drawable.set_sysbar_recent;
                    title = context.getString(R.string.item_recent);
                    break;
                case ITEM_WIFI:
                    iconId = R.drawable.ic_signal_wifi_off;
                    title = context.getString(R.string.item_wifi_setting);
                    break;
                case ITEM_PROFILE:
                    iconId = R.drawable.set_volume_off_white_36dp_press;
                    title = context.getString(R.string.item_sound_mode);
                    break;
                case ITEM_LOCK:
                    iconId = R.drawable.set_lock_screen_press;
                    title = context.getString(R.string.item_lock_screen);
                    break;
                case ITEM_BLUETOOTH:
                    iconId = R.drawable.set_bluetooth;
                    title = context.getString(R.string.item_bluetooth_setting);
                    break;
                case ITEM_LOCATION:
                    iconId = R.drawable.ic_location_off_grey;
                    title = context.getString(R.string.item_location_setting);
                    break;
                case ITEM_ROTATION:
                    iconId = R.drawable.set_rotation_enable_press;
                    title = context.getString(R.string.item_screen_rotate);
                    break;
                case ITEM_FLASHLIGHT:
                    iconId = R.drawable.ic_flashlight_72_grey;
                    title = context.getString(R.string.item_flashlight_setting);
                    break;
                case ITEM_AIRPLANE:
                    iconId = R.drawable.ic_airplanemode_off_grey;
                    title = context.getString(R.string.item_airplane);
                    break;
                case ITEM_VOLUMEUP:
                    iconId = R.drawable.set_volume_up;
                    title = context.getString(R.string.item_volumeup);
                    break;
                case ITEM_VOLUMEDOWN:
                    iconId = R.drawable.set_volume_down;
                    title = context.getString(R.string.item_volumedown);
                    break;
                // Uses the same add icon as getKeyItemInfo does for ITEM_NEW, with the empty title
                // set explicitly.
                case ITEM_NEW:
                    iconId = R.drawable.action_add;
                    title = "";
                    break;
                case ITEM_BRIGHTNESS:
                    iconId = R.drawable.set_brightness_medium_white_18dp_press;
                    title = context.getString(R.string.item_brightness);
                    break;
                case ITEM_CLEAN_RAM:
                    iconId = R.drawable.set_rocket_press;
                    title = context.getString(R.string.item_clear_memory);
                    break;
                case ITEM_NOTIFICATION:
                    iconId = R.drawable.set_notification;
                    title = context.getString(R.string.item_menu_setting);
                    break;
                case ITEM_DEVICE:
                    iconId = R.drawable.set_device;
                    title = context.getString(R.string.item_device_setting);
                    break;
                case ITEM_FAVOR:
                    iconId = R.drawable.set_favorite;
                    title = context.getString(R.string.item_favor);
                    break;
                case ITEM_SCREENSHOT:
                	iconId = R.drawable.set_screenshot;
                	title = context.getString(R.string.item_screenshot);
                	break;
                case ITEM_POWER_DIALOG:
                	iconId = R.drawable.set_settings_power_press_18dp;
                	title = context.getString(R.string.item_power_setting);
                	break;
                case ITEM_MOBILE_DATA:
                	iconId = R.drawable.ic_swap_vert_grey600_18dp;
                	title = context.getString(R.string.item_mobile_data_setting);
                	break;
                case ITEM_CAMERA:
					title = context.getString(R.string.item_camera);
					iconId = R.drawable.ic_camera;
					break;
				case ITEM_OPEN_PANEL:
					title = context.getString(R.string.item_open_panel);
					iconId = R.drawable.ic_open_panel;
					break;
				case ITEM_HIDE_ICON:
					title = context.getString(R.string.item_hide_icon);
					iconId = R.drawable.ic_hide_icon;
					break;
				case ITEM_CONTROL_CENTER:
					title = context.getString(R.string.str_control_center_setting);
					iconId = R.drawable.set_control_center;
                    break;
                default:
                    title = "";
                    iconId = -1;
            }
            // Built the same way as in getKeyItemInfo: the resource id is loaded by the context
            // constructor, and type and data are kept as passed.
            return new ItemInfo(context, title, iconId, type, data);
        }
    }

    /**
     * Two nulls are equal and a single null is unequal; otherwise type and data must both match,
     * with data compared by String.equals. Title, icon and summary are ignored, so entries from
     * the two factories compare equal when they share type and data.
     */
    public static boolean isEquals(ItemInfo info, ItemInfo other) {
        if (info == null && other == null) {
            return true;
        } else if (info != null && other != null) {
            return info._type == other._type && info._data.equals(other._data);
        } else {
            return false;
        }
    }

    /**
     * Runs the tap action for an entry whose data is a decimal ITEM_ code; a value that does not
     * parse throws NumberFormatException out of this method. When sender is non-null it must be a
     * ViewGroup with an ImageView at child 0, and for rotation a TextView at child 1. It is
     * updated in place for Wi‑Fi below Android 10, for rotation and for the flashlight. Only
     * ITEM_NEW uses position, and codes without a case do nothing.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("MissingPermission")
    public static void doChangeSetting(Context context, View sender, int position, ItemInfo info) {
        int action = Integer.parseInt(info.getData());
        switch (action) {
		case ITEM_HOME:
			// The home screen is started from the application context. FLAG_ACTIVITY_NEW_TASK is
			// required because starting an activity from a non-activity context fails without it.
			Intent startMain = new Intent(Intent.ACTION_MAIN);
			startMain.addCategory(Intent.CATEGORY_HOME);
			startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.getApplicationContext().startActivity(startMain);
			break;
		case ITEM_BACK:
			// Back and the power dialog cannot be triggered directly, so they go through
			// gotoAccessibilityService, which asks the user to enable the service when it is off.
			gotoAccessibilityService(context, MyAccessibilityService.ACTION_BACK);
			break;
		case ITEM_POWER_DIALOG:
			gotoAccessibilityService(context, MyAccessibilityService.ACTION_POWER_DIALOG);
			break;
		case ITEM_RECENT:
                // Showing recent apps is delegated to DisplayUtils, which is called without a
                // context.
                DisplayUtils.showRecentApps();
                break;
            case ITEM_WIFI:
                // From Android 10 the internet connectivity panel is opened instead, because
                // setWifiEnabled no longer changes Wi‑Fi for apps targeting that level. Below
                // Android 10 the state is flipped directly and the sender's icon is set to match
                // the new state.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    Intent panelIntent = new Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY);
                    panelIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.getApplicationContext().startActivity(panelIntent);
                } else {
                    WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(
                            Context.WIFI_SERVICE);
                    if (wifiManager.isWifiEnabled()) {
                        wifiManager.setWifiEnabled(false);
                        if (sender != null) {
                            ((ImageView) ((ViewGroup) sender).getChildAt(0)).setImageDrawable(ContextCompat.getDrawable(context,
                                    R.drawable.ic_signal_wifi_off));
                        }
                    } else {
                        wifiManager.setWifiEnabled(true);
                        if (sender != null) {
                            ((ImageView) ((ViewGroup) sender).getChildAt(0)).setImageDrawable(ContextCompat.getDrawable(context,
                                    R.drawable.ic_signal_wifi_on));
                        }
                    }
                }
                break;
            case ITEM_PROFILE:
                AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                // The ringer mode cycles normal → vibrate → silent → normal, and a mode outside
                // these three is left unchanged.
                switch (audioManager.getRingerMode()) {
                    case AudioManager.RINGER_MODE_SILENT:
                        audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                        break;
                    case AudioManager.RINGER_MODE_VIBRATE:
                        audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                        break;
                    case AudioManager.RINGER_MODE_NORMAL:
                        audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                        break;
                    default:
                        break;
                }
                break;
            case ITEM_LOCK:
                // When the overlay controller reports the screensaver as shown and DisplayUtils
                // allows it, the screensaver activity opens instead of locking. Otherwise lockNow
                // needs this app's device admin receiver to be active; if it is not, a tip dialog
                // is shown and the screen stays unlocked.
                if (OverlayController.getInstance(context.getApplicationContext()).isShowScreensaver() && DisplayUtils.isScreensaverAllowed(context.getApplicationContext())) {
                    Intent intent = new Intent(context, ScreenSaverActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else {
                    DevicePolicyManager mDPM = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
                    ComponentName mDeviceAdmin = new ComponentName(context.getApplicationContext(), MyDeviceAdminReceiver.class);
                    boolean mAdminActive = mDPM.isAdminActive(mDeviceAdmin);
                    if (mAdminActive) {
                        mDPM.lockNow();
                    } else {

                        OverlayController.getInstance(context).showUninstallTipDialog(context);
                    }
                }
                break;
            case ITEM_BLUETOOTH:
                Intent intentbluetooth = new Intent();
                // Bluetooth is not toggled here; both tap and long press open the Bluetooth
                // settings screen.
                intentbluetooth.setAction("android.settings.BLUETOOTH_SETTINGS");
                intentbluetooth.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intentbluetooth);
                break;
            case ITEM_LOCATION:
                // Location cannot be switched here, so the location source settings screen opens
                // in a new task.
                Intent intentgps = new Intent(
                        Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                intentgps.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intentgps);
                break;
            case ITEM_ROTATION:
                // The rotation setting is flipped by writing ACCELEROMETER_ROTATION, which needs
                // the write-settings permission; without it putInt throws SecurityException. For
                // example, reading 1 writes 0, and the sender then shows the portrait icon and
                // title.
                if (Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
                    Settings.System.putInt(context.getContentResolver(),
                            Settings.System.ACCELEROMETER_ROTATION, 0);
                    if (sender != null) {
                        ((ImageView) ((ViewGroup) sender).getChildAt(0)).setImageDrawable(ContextCompat.getDrawable(context,
                                R.drawable.ic_screen_lock_portrait_white_18dp));
                        ((TextView) ((ViewGroup) sender).getChildAt(1)).setText(context.getString(R.string.item_potrait));
                    }
                } else {
                    Settings.System.putInt(context.getContentResolver(),
                            Settings.System.ACCELEROMETER_ROTATION, 1);
                    if (sender != null) {
                        ((ImageView) ((ViewGroup) sender).getChildAt(0)).setImageDrawable(ContextCompat.getDrawable(context,
                                R.drawable.ic_rotation_enable));

                        ((TextView) ((ViewGroup) sender).getChildAt(1)).setText(context.getString(R.string.item_autorotate));
                    }
                }

                break;
            case ITEM_FLASHLIGHT:
                // The flashlight is set to the opposite of its current state, and the state is
                // then read back. The icon therefore reflects what the controller reports after
                // the change, not the value that was requested.
                FlashlightController.getInstance(context).setEnabled(!FlashlightController.getInstance(context).isEnabled());
                if (FlashlightController.getInstance(context).isEnabled()) {
                    if (sender != null) {
                        ((ImageView) ((ViewGroup) sender).getChildAt(0)).setImageDrawable(ContextCompat.getDrawable(context,
                                R.drawable.ic_flashlight_72_white));
                    }
                } else {
                    if (sender != null) {
                        ((ImageView) ((ViewGroup) sender).getChildAt(0)).setImageDrawable(ContextCompat.getDrawable(context,
                                R.drawable.ic_flashlight_72_grey));
                    }
                }
                break;
            case ITEM_AIRPLANE:
                // Airplane mode opens its settings screen instead of being toggled.
                Intent intentair = new Intent(
                        Settings.ACTION_AIRPLANE_MODE_SETTINGS);
                intentair.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intentair);
                break;
            case ITEM_VOLUMEUP:
                AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                // Each tap moves the media stream one step up or down, shows the system volume UI
                // and plays the feedback sound.
                audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                break;
            case ITEM_VOLUMEDOWN:
                AudioManager mgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                mgr.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                break;
            case ITEM_NEW:
                // The app picker receives a "position" extra one greater than the position passed
                // in; e.g. slot 0 sends 1.
                Intent intentPickUp = new Intent(context, PickUpAppActivity.class);
                intentPickUp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intentPickUp.putExtra("position", (position + 1));
                context.startActivity(intentPickUp);
                break;
            case ITEM_BRIGHTNESS:
                // The mode is read first, with a missing setting counted as automatic. It is then
                // forced to manual before branching, so every branch below starts in manual mode.
                int mode = 0;
                try {
                    mode = Settings.System.getInt(context.getContentResolver(),
                            Settings.System.SCREEN_BRIGHTNESS_MODE);
                } catch (Settings.SettingNotFoundException e) {
                    e.printStackTrace();
                    mode = Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
                }
                int value = 0;
                Settings.System.putInt(context.getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS_MODE,
                        Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                // The cycle is: automatic becomes manual 10; manual 255 returns to automatic;
                // manual 120 to 254 becomes 255; manual 5 to 119 becomes 120. For example, manual
                // level 60 is set to 120 and that value is passed on. Below 5 only the mode is
                // written, so value stays 0.
                if (mode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                    Settings.System.putInt(context.getContentResolver(),
                            Settings.System.SCREEN_BRIGHTNESS, 10);
                    value = 10;
                } else if (BrightnessConfigActivity.getScreenBrightness(context) == 255) {
                    Settings.System.putInt(context.getContentResolver(),
                            Settings.System.SCREEN_BRIGHTNESS_MODE,
                            Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
                    // Returning here means that switching back to automatic opens no activity.
                    return;
                } else if (BrightnessConfigActivity.getScreenBrightness(context) < 255 && BrightnessConfigActivity.getScreenBrightness(context) >= 120) {
                    Settings.System.putInt(context.getContentResolver(),
                            Settings.System.SCREEN_BRIGHTNESS, 255);
                    value = 255;
                } else if (BrightnessConfigActivity.getScreenBrightness(context) >= 5 && BrightnessConfigActivity.getScreenBrightness(context) < 120) {
                    Settings.System.putInt(context.getContentResolver(),
                            Settings.System.SCREEN_BRIGHTNESS, 120);
                    value = 120;
                }
                // The chosen level is passed under the key "brightness value", which contains a
                // space, so the reading side must use the identical key. The activity is excluded
                // from recents.
                Intent i = new Intent(context, BrightnessConfigActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                i.putExtra("brightness value", value);
                context.getApplicationContext().startActivity(i);
                break;
            case ITEM_CLEAN_RAM:
                // Memory release is delegated entirely to OverlayController.
                OverlayController.getInstance(context).releaseMemory(context);
                break;
            case ITEM_NOTIFICATION:
                // The notification shade is expanded the same way on tap and on long press.
                DisplayUtils.expandNotificationPanel(context);
                break;
            // A tap does nothing for ITEM_DEVICE and ITEM_FAVOR; ITEM_DEVICE responds only to a
            // long press, which opens the main Settings screen.
            case ITEM_DEVICE:

                break;
            case ITEM_FAVOR:
                break;
			case ITEM_SCREENSHOT:
				Log.d(TAG, "Make screen shot");
                // The touch dot's current view is hidden before ScreenCaptureActivity starts in a
                // new task that stays out of recents.
                TouchDotController.getInstance(context).hideCurrentView();
                Intent myNewIntent = new Intent(context, ScreenCaptureActivity.class);
                myNewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                context.startActivity(myNewIntent);
				break;

			case ITEM_MOBILE_DATA:
				Intent intSetting = null;
				// On Android 10 and later the internet connectivity panel opens. Earlier versions
				// target the data usage activity inside the system settings package by explicit
				// component, with CLEAR_TOP set.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
					intSetting = new Intent((Settings.Panel.ACTION_INTERNET_CONNECTIVITY));
					intSetting.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				} else {
					intSetting = new Intent(Intent.ACTION_MAIN);
					intSetting.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity"));
					intSetting.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				}
				context.startActivity(intSetting);
				break;
			case ITEM_CAMERA:
				// A plain image capture intent is started in a new task; no result is collected,
				// because the call is not startActivityForResult.
				Intent camera_intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				camera_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(camera_intent);
				break;
			case ITEM_CONTROL_CENTER:

				// The target is a fixed external package. When it is not installed, its store
				// details page opens through the market scheme, falling back to a web address if
				// no app handles that scheme.
				String controlCenterPackage = "me.controlcenter.controlcenteros11";
				boolean isInstalled = OverlayController.getInstance(context).isPackageInstalled(controlCenterPackage, context.getPackageManager());

				if (!isInstalled) {
					try {
						context.startActivity(
								new Intent(
										Intent.ACTION_VIEW,
										Uri.parse(
												"market://details?id="
														+ controlCenterPackage)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
					} catch (ActivityNotFoundException anfe) {
						context.startActivity(
								new Intent(
										Intent.ACTION_VIEW,
										Uri.parse(
												"http://play.google.com/store/apps/details?id="
														+ controlCenterPackage)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
					}


				} else {

					// When the package is installed, Android 7.0 and later always send the show
					// broadcast. Older versions send it only if OverlayController reports the
					// service as running; otherwise they start the package's launch intent,
					// skipping the start when the package has none.
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						OverlayController.getInstance(context).sendShowControlCenterBroadcast(context);
					} else if (OverlayController.isServiceRunning(context)) {
						OverlayController.getInstance(context).sendShowControlCenterBroadcast(context);
					} else {
						Intent launchIntent = context.getPackageManager()
								.getLaunchIntentForPackage(controlCenterPackage);
						if (launchIntent != null) {
							launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(launchIntent);
						}
					}

				}
				break;
			default:
                break;
        }
    }

    /**
     * Runs the long-press action. Unlike doChangeSetting, a non-numeric data string is caught and
     * leaves itemData at -1, which matches no case; a long press on an app entry such as
     * "first:second" therefore does nothing. position is not used, and most codes open the
     * matching system settings screen instead of changing state.
     */
    @SuppressWarnings("deprecation")
    public static void doLongClickSetting(final Context context, int position, ItemInfo info) {
        int itemData = -1;
        try {
            itemData = Integer.parseInt(info.getData());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        switch (itemData) {
            case ITEM_HOME:
                // A long press on home behaves the same as a tap and starts the launcher from the
                // application context.
                Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.addCategory(Intent.CATEGORY_HOME);
                startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.getApplicationContext().startActivity(startMain);
                break;
            case ITEM_WIFI:
                // The Wi‑Fi network picker is requested by its action string in a new task.
                Intent mIntent = new Intent("android.net.wifi.PICK_WIFI_NETWORK");
                mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(mIntent);
                break;
            case ITEM_PROFILE:
                // A long press on the ringer entry opens sound settings instead of cycling the
                // mode.
                Intent soundIntent = new Intent(Settings.ACTION_SOUND_SETTINGS);
                soundIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(soundIntent);
                break;
            case ITEM_BLUETOOTH:
                Intent intentbluetooth = new Intent();
                intentbluetooth.setAction("android.settings.BLUETOOTH_SETTINGS");
                intentbluetooth.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intentbluetooth);
                break;
            case ITEM_LOCATION:
                Intent intentgps = new Intent(
                        Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                intentgps.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intentgps);
                break;
            case ITEM_AIRPLANE:
                Intent intentair = new Intent(
                        Settings.ACTION_AIRPLANE_MODE_SETTINGS);
                intentair.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intentair);
                break;
            case ITEM_BRIGHTNESS:
                // A long press on brightness opens display settings instead of stepping the level.
                Intent displayIntent = new Intent(Settings.ACTION_DISPLAY_SETTINGS);
                displayIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(displayIntent);
                break;
            case ITEM_NOTIFICATION:
                DisplayUtils.expandNotificationPanel(context);
                break;
            case ITEM_DEVICE:
                // ITEM_DEVICE has an action only here, where it opens the main Settings screen.
                Intent myIntent = new Intent(Settings.ACTION_SETTINGS);
                myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(myIntent);
                break;
            case ITEM_MOBILE_DATA:
            	// On every Android version a long press targets the explicit data usage component,
            	// unlike the tap, which uses the connectivity panel from Android 10.
            	Intent dataUsageIntent = new Intent(Intent.ACTION_MAIN);
            	dataUsageIntent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity"));
				dataUsageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            	context.startActivity(dataUsageIntent);
            	break;
            default:
                break;
        }
    }

    /**
	 * Sends the action to the accessibility service, or shows a warning dialog
	 * leading to the accessibility settings when the service is not enabled.
	 * */
	private static void gotoAccessibilityService(final Context context, final String action){

		// Whether the service is enabled is checked through OverlayController. When it is, the
		// action string is set on a service intent and delivered to MyAccessibilityService through
		// startService.
		if (OverlayController.getInstance(context).isAccessibilityServiceEnabled()) {
			Intent intent = new Intent(context, MyAccessibilityService.class);
			intent.setAction(action);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startService(intent);
		} else {
			// The accessibility settings screen is opened only from the listener handed to the
			// dialog, not directly here.
			OverlayController.getInstance(context).showWarningDialog(context, context.getResources().getString(R.string.accessibility), new OverlayController.ConfirmListener() {
				@Override
				public void onConfirm() {
					// FLAG_ACTIVITY_NEW_TASK is set because the context passed in may not be an
					// activity, and starting an activity from such a context requires it.
					Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);

				}
			});
		}
	}
}
