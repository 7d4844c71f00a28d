/*
 * Drives the panel editors in MainActivity the way a user would, then checks what the
 * OverlayController singleton stored and what the slots show. Tapping a slot starts
 * PickUpActionActivity for a result. The helper builds that activity from the captured intent,
 * clicks a grid cell, and hands the result back to MainActivity. Setup resets the shared state
 * before MainActivityTest.launch builds the activity. The tests then cover picking, the shorter
 * choice list on the device panel, the add and remove limits, long-press clearing and reset.
 */
package com.dev.assistivetouch;

import static com.dev.assistivetouch.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.dev.assistivetouch.activity.MainActivity;
import com.dev.assistivetouch.activity.PickUpActionActivity;
import com.dev.assistivetouch.bean.ItemInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import app.panel.OverlayController;

@RunWith(RobolectricTestRunner.class)
public class PanelEditorTest {

    private OverlayController settings;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.setUp();
        settings = OverlayController.getInstance(app());
        activity = MainActivityTest.launch();
    }

    /**
     * The slot row R.id.layout_main inside the given editor view.
     */
    private ViewGroup slots(int editorId) {
        return activity.findViewById(editorId).findViewById(R.id.layout_main);
    }

    /**
     * The slot row of the device-panel editor, R.id.layout_setting.
     */
    private ViewGroup settingSlots() {
        return activity.findViewById(R.id.setting_touch_devices_view).findViewById(R.id.layout_setting);
    }

    /**
     * Each slot is a ViewGroup whose second child, at index 1, is the title TextView.
     */
    private static String title(ViewGroup slots, int index) {
        return ((TextView) ((ViewGroup) slots.getChildAt(index)).getChildAt(1)).getText().toString();
    }

    /** Picks the grid cell at the position in the PickUpActionActivity that a slot tap opened. */
    private PickUpActionActivity pick(View slot, int position) {
        // The click starts PickUpActionActivity for a result, and the shadow records that request.
        slot.performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The activity is built from the request's own intent, so it shows the choices for the
        // tapped slot. setup() runs it through its full start-up.
        PickUpActionActivity pick = Robolectric.buildActivity(PickUpActionActivity.class, request.intent).setup().get();
        ((GridView) pick.findViewById(R.id.open_key_grid_view)).performItemClick(null, position, position);
        // The original request intent, together with the picker's result code and intent, goes
        // back into MainActivity's result handling, which stores and redraws the slot.
        shadowOf(activity).receiveResult(request.intent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        return pick;
    }

    @Test
    public void aSlotPickedThroughPickUpActionActivityIsStoredAndShown() {
        // Child 0 of the row is stored as key 1, so view indexes start at zero and stored keys
        // start at one. On the main panel, grid position 17 is the screenshot setting.
        PickUpActionActivity pick = pick(slots(R.id.setting_touch_main_view).getChildAt(0), 17);
        // The main panel's picker offers 24 choices.
        assertEquals(24, ((GridView) pick.findViewById(R.id.open_key_grid_view)).getAdapter().getCount());
        ItemInfo stored = settings.getMainItems().get(1);
        assertEquals(ItemInfo.TYPE_SETTING, stored.getType());
        assertEquals(String.valueOf(ItemInfo.ITEM_SCREENSHOT), stored.getData());
        assertEquals("Screenshot", title(slots(R.id.setting_touch_main_view), 0));
    }

    @Test
    public void theMainPanelAlsoOffersTheDevicePanelAsASwitchTheDevicePanelDoesNot() {
        // Position 22 on the main panel is the Device choice. It is stored as TYPE_SWITCH rather
        // than TYPE_SETTING.
        pick(slots(R.id.setting_touch_main_view).getChildAt(1), 22);
        ItemInfo stored = settings.getMainItems().get(2);
        assertEquals(ItemInfo.TYPE_SWITCH, stored.getType());
        assertEquals(String.valueOf(ItemInfo.ITEM_DEVICE), stored.getData());

        PickUpActionActivity pick = pick(settingSlots().getChildAt(0), 0);
        // The device panel's picker has two fewer cells, 22, and picking its first cell leaves
        // setting slot 1 empty.
        assertEquals(22, ((GridView) pick.findViewById(R.id.open_key_grid_view)).getAdapter().getCount());
        assertNull(settings.getSettingItems().get(1));
    }

    @Test
    public void addAndRemoveKeepTheCountWithinZeroToSix() {
        View editor = activity.findViewById(R.id.main_menu_fragment);
        Button add = editor.findViewById(R.id.btn_add);
        Button sub = editor.findViewById(R.id.btn_sub);
        TextView count = editor.findViewById(R.id.txt_count_item);
        // Add starts out disabled because the main panel already holds six items.
        assertFalse(add.isEnabled());
        for (int i = 0; i < 6; i++) {
            // Six removals take the count from 6 to 0. Sub is then disabled, and no slot views are
            // left.
            sub.performClick();
        }
        assertEquals("0 item", count.getText().toString());
        assertFalse(sub.isEnabled());
        assertEquals(0, settings.getPanelItemSize());
        assertEquals(0, slots(R.id.setting_touch_main_view).getChildCount());

        // Adding one slot re-enables sub, and the new slot 1 is empty.
        add.performClick();
        assertEquals("1 item", count.getText().toString());
        assertTrue(sub.isEnabled());
        assertEquals(1, settings.getPanelItemSize());
        assertNull(settings.getMainItems().get(1));
    }

    @Test
    public void longPressClearsASlotAndResetRestoresBothPanels() {
        // A long press clears the slot behind it, in both the main row and the device row.
        slots(R.id.setting_touch_main_view).getChildAt(0).performLongClick();
        settingSlots().getChildAt(0).performLongClick();
        assertNull(settings.getMainItems().get(1));
        assertNull(settings.getSettingItems().get(1));

        // Reset restores the defaults of both panels, Notification in main slot 1 and Volume up in
        // setting slot 1, and redraws the editor titles.
        activity.findViewById(R.id.btn_reset).performClick();
        assertEquals(String.valueOf(ItemInfo.ITEM_NOTIFICATION), settings.getMainItems().get(1).getData());
        assertEquals(String.valueOf(ItemInfo.ITEM_VOLUMEUP), settings.getSettingItems().get(1).getData());
        assertEquals("Notifications", title(slots(R.id.setting_touch_main_view), 0));
    }
}
