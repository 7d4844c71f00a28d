/*
 * Checks how the OverlayController singleton stores panel slots and how ItemInfo builds items from
 * a type plus a data string. Every test first runs AppTestSupport.setUp and then gets the
 * controller for the test application. One test writes a setting slot, reads it back and clears
 * it. Another resolves launcher activities through the package manager, including one registered
 * with Robolectric's shadow package manager. The last expects null for blank, malformed and
 * unknown data.
 */
package com.dev.assistivetouch;

import static com.dev.assistivetouch.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.text.SpannableString;

import com.dev.assistivetouch.activity.MainActivity;
import com.dev.assistivetouch.bean.ItemInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.panel.DisplayUtils;
import app.panel.OverlayController;

@RunWith(RobolectricTestRunner.class)
public class OverlayControllerTest {

    private OverlayController settings;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.setUp();
        settings = OverlayController.getInstance(app());
    }

    @Test
    public void aSlotIsStoredClearedByNullDataAndReadBackAsItemInfo() {
        // Slot 2 holds a setting whose data is the home item's number as a string, and it reads
        // back as a TYPE_SETTING item titled "Home".
        settings.setSettingItem(2, ItemInfo.TYPE_SETTING, String.valueOf(ItemInfo.ITEM_HOME));
        ItemInfo home = settings.getSettingItems().get(2);
        assertEquals(ItemInfo.TYPE_SETTING, home.getType());
        assertEquals("Home", home.getTitle());
        // Null data clears the slot, but its entry stays in place as null, so the list still has
        // six entries.
        settings.setSettingItem(2, ItemInfo.TYPE_SETTING, null);
        assertNull(settings.getSettingItems().get(2));
        assertEquals(6, settings.getSettingItems().size());
    }

    @Test
    public void launcherAppsResolveByActivityNameAndUnknownOnesDoNot() {
        String main = MainActivity.class.getName();
        // An activity class name alone is enough to resolve the app's own launcher entry, while a
        // name that no activity has gives null.
        assertEquals("com.dev.assistivetouch", DisplayUtils.resolveAppInfo(app().getPackageManager(), main).activityInfo.packageName);
        assertNull(DisplayUtils.resolveAppInfo(app().getPackageManager(), "com.example.Missing"));
        // TYPE_APP data has the form "package:activity", and the title comes from the resolved
        // activity's label.
        assertEquals("Assistive Touch", ItemInfo.getKeyItemInfo(app(), ItemInfo.TYPE_APP, "com.dev.assistivetouch:" + main).getTitle());

        // A launcher entry for a package that is not installed, whose label is a SpannableString
        // rather than a String.
        ResolveInfo styled = new ResolveInfo();
        styled.activityInfo = new ActivityInfo();
        styled.activityInfo.applicationInfo = new ApplicationInfo();
        // The chained assignment gives the same package to both the activity and its application
        // info.
        styled.activityInfo.packageName = styled.activityInfo.applicationInfo.packageName = "com.example.styled";
        styled.activityInfo.name = "com.example.styled.Main";
        styled.nonLocalizedLabel = new SpannableString("Styled");
        // Registered under MAIN plus LAUNCHER, so a lookup that queries launcher activities finds
        // it.
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), styled);
        String data = "com.example.styled:com.example.styled.Main";
        // Both lookups must yield the plain text "Styled" from the spannable label.
        assertEquals("Styled", ItemInfo.getKeyItemInfo(app(), ItemInfo.TYPE_APP, data).getTitle());
        assertEquals("Styled", ItemInfo.getKeyItemInfoForPickUp(app(), ItemInfo.TYPE_APP, data).getTitle());
    }

    @Test
    public void itemInfoIsNullForBlankDataMalformedAppsAndUnknownApps() {
        // Whitespace-only data gives null, and so does "a:b:c", which has three parts instead of
        // two. A well-formed pair that no installed activity matches gives null as well.
        assertNull(ItemInfo.getKeyItemInfo(app(), ItemInfo.TYPE_SETTING, " "));
        assertNull(ItemInfo.getKeyItemInfo(app(), ItemInfo.TYPE_APP, "a:b:c"));
        assertNull(ItemInfo.getKeyItemInfo(app(), ItemInfo.TYPE_APP, "com.example:com.example.Missing"));
    }
}
