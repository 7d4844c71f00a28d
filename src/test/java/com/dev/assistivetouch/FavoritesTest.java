/*
 * Exercises the favourites page of the floating panel: filling an add slot through the app picker,
 * launching and long-press removal of a favourite, stored apps that are no longer installed, and
 * the back item. setUp starts the service, so the dot is on screen. openFavorites taps the dot,
 * taps the second main item and then waits. Slot positions sent to the picker and used in
 * preference keys count from 1, while grid child indices count from 0.
 */
package com.dev.assistivetouch;

import static com.dev.assistivetouch.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.dev.assistivetouch.activity.MainActivity;
import com.dev.assistivetouch.activity.PickUpAppActivity;
import com.dev.assistivetouch.bean.ItemInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import storage.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.setUp();
        // runService idles the looper itself, so the dot window is added before any test taps it.
        runService("assistive_start_action");
    }

    /** Opens the panel and taps its favourites item. */
    private static GridView openFavorites() {
        Dialog menu = TouchDotTest.tapDot();
        ((ViewGroup) menu.findViewById(R.id.layout_main)).getChildAt(1).performClick();
        // Advances 300 ms of main-looper time, so work posted by the tap has run before the grid
        // is read.
        idle(300);
        return menu.findViewById(R.id.key_favor);
    }

    /**
     * Reads the label of the grid child at a 0-based index.
     */
    private static String title(GridView grid, int index) {
        return ((TextView) grid.getChildAt(index).findViewById(R.id.key_item_title_text)).getText().toString();
    }

    @Test
    public void theAddItemPicksAnAppThatTheSlotThenLaunchesAndALongPressRemoves() {
        GridView favorites = openFavorites();
        // The page always has nine slots, empty or filled.
        assertEquals(9, favorites.getAdapter().getCount());
        // Grid index 0 is an add slot, and the picker is told position 1. The second test repeats
        // this pattern: index 1 is position 2.
        favorites.getChildAt(0).performClick();
        Intent pickIntent = shadowOf(app()).getNextStartedActivity();
        assertEquals(1, pickIntent.getIntExtra("position", -1));

        ActivityController<PickUpAppActivity> pick = Robolectric.buildActivity(PickUpAppActivity.class, pickIntent).setup();
        // Lets the picker's app list settle; setUp already makes background tasks run inline.
        idle(100);
        GridView apps = pick.get().findViewById(R.id.open_app_grid_view);
        // This app is first in the list, so the test picks it.
        assertEquals("Assistive Touch", ((TextView) apps.getChildAt(0).findViewById(R.id.application_label_text)).getText().toString());
        apps.performItemClick(null, 0, 0);
        // The reload request is read only after the picker is paused. The test then delivers it
        // with runService, because Robolectric records started services without running them.
        pick.pause();
        Intent reload = shadowOf(app()).getNextStartedService();
        assertEquals("com.dev.assistivetouch.assistive_reloadpanel_action", reload.getAction());
        runService("assistive_reloadpanel_action");

        // After the reload the panel is showing again, with the new favourite in slot 1.
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        favorites = menu.findViewById(R.id.key_favor);
        assertEquals("Assistive Touch", title(favorites, 0));
        favorites.getChildAt(0).performClick();
        // Launching a favourite opens the app while the dot stays on screen.
        assertEquals(MainActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        assertNotNull(dot());

        favorites = openFavorites();
        favorites.getChildAt(0).performLongClick();
        idle(100);
        // A long press turns the slot back into the add item.
        assertEquals(String.valueOf(ItemInfo.ITEM_NEW), ((ItemInfo) favorites.getAdapter().getItem(0)).getData());
    }

    @Test
    public void aFavouriteWhoseAppIsGoneIsAnAddSlotAndTheLaterSlotsKeepTheirPlaces() {
        PrefsHelper prefs = PrefsHelper.getInstance(app());
        // Preference slots 2 and 8 are seeded. Slot 2 points at an app that is not installed, and
        // slot 8 at this app.
        prefs.putInt("favor_item_type2", ItemInfo.TYPE_APP);
        prefs.putString("favor_item_data2", "com.example.gone:com.example.gone.Main");
        prefs.putInt("favor_item_type8", ItemInfo.TYPE_APP);
        prefs.putString("favor_item_data8", "com.dev.assistivetouch:" + MainActivity.class.getName());
        GridView favorites = openFavorites();
        assertEquals(9, favorites.getAdapter().getCount());
        // Slot 8 shows at grid index 7, so the missing app in slot 2 did not shift later slots.
        assertEquals("Assistive Touch", title(favorites, 7));
        favorites.getChildAt(7).performLongClick();
        // Removing slot 8 resets its stored type to 0.
        assertEquals(0, prefs.getInt("favor_item_type8", 0));
        favorites.getChildAt(1).performClick();
        // The missing app's slot acts as an add slot that still keeps position 2.
        assertEquals(2, shadowOf(app()).getNextStartedActivity().getIntExtra("position", -1));
    }

    @Test
    public void theBackItemReturnsToTheMainCircle() {
        GridView favorites = openFavorites();
        assertEquals(View.VISIBLE, favorites.getVisibility());
        // Grid index 4 holds the back item in this layout.
        favorites.getChildAt(4).performClick();
        idle(300);
        assertEquals(View.GONE, favorites.getVisibility());
        assertEquals(View.VISIBLE, ((View) favorites.getParent()).findViewById(R.id.layout_main).getVisibility());
    }
}
