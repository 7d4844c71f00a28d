package com.dev.assistivetouch.activity;

import com.dev.assistivetouch.bean.ItemInfo;

/**
 * Picks the action of a panel slot for MainMenuFragment and SettingsMenuFragment: the actions
 * that a tap on a panel item runs and, for the main panel ("main_fragment" true), the device and
 * favourites panels as type 3. Returns "type" and "data" as PickUpGestureActivity does.
 */
public class PickUpActionActivity extends PickUpGestureActivity {

    private static final int[] ACTIONS = {ItemInfo.ITEM_NONE, ItemInfo.ITEM_HOME, ItemInfo.ITEM_BACK,
            ItemInfo.ITEM_RECENT, ItemInfo.ITEM_WIFI, ItemInfo.ITEM_PROFILE, ItemInfo.ITEM_LOCK,
            ItemInfo.ITEM_BLUETOOTH, ItemInfo.ITEM_LOCATION, ItemInfo.ITEM_ROTATION, ItemInfo.ITEM_FLASHLIGHT,
            ItemInfo.ITEM_AIRPLANE, ItemInfo.ITEM_VOLUMEUP, ItemInfo.ITEM_VOLUMEDOWN, ItemInfo.ITEM_BRIGHTNESS,
            ItemInfo.ITEM_NOTIFICATION, ItemInfo.ITEM_CLEAN_RAM, ItemInfo.ITEM_SCREENSHOT,
            ItemInfo.ITEM_POWER_DIALOG, ItemInfo.ITEM_MOBILE_DATA, ItemInfo.ITEM_CAMERA,
            ItemInfo.ITEM_CONTROL_CENTER};

    /** The grid's adapter holds this list, so it is refilled in place. */
    @Override
    protected void initItems() {
        super.initItems();
        items.clear();
        for (int action : ACTIONS) {
            items.add(ItemInfo.getKeyItemInfoForPickUp(this, ItemInfo.TYPE_SETTING, String.valueOf(action)));
        }
        if (getIntent().getBooleanExtra("main_fragment", false)) {
            items.add(ItemInfo.getKeyItemInfoForPickUp(this, ItemInfo.TYPE_SWITCH, String.valueOf(ItemInfo.ITEM_DEVICE)));
            items.add(ItemInfo.getKeyItemInfoForPickUp(this, ItemInfo.TYPE_SWITCH, String.valueOf(ItemInfo.ITEM_FAVOR)));
        }
    }
}
