/*
 * Lets the user edit the slots of the main floating panel. It reads the slot count and the stored
 * slot actions from the shared OverlayController, mirrors them in an in-memory list shown by
 * MenuView, and writes changes back. The stored map is keyed from 1 while the list is indexed from
 * 0, so slot i lives at items[i - 1]. Tapping a slot opens PickUpActionActivity with the slot
 * position as request code, and onActivityResult puts the chosen action there, while a long press
 * blanks the slot. The add and remove buttons keep the count between 0 and 6, and every edit ends
 * in saveItems.
 */
package assistive.menu.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dev.assistivetouch.R;
import com.dev.assistivetouch.activity.PickUpActionActivity;
import com.dev.assistivetouch.bean.ItemInfo;
import com.dev.assistivetouch.view.MenuView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.panel.OverlayController;

public class MainMenuFragment extends Fragment implements View.OnClickListener {

    private Activity activity;
    /**
     * Application context taken in onAttach and used for the store, resources, intents and new
     * items; it must be set before onCreateView runs initData.
     */
    private Context context;

    private OverlayController itemStore;
    /**
     * Working copy of the slots in display order; saveItems expects it to hold at least
     * getPanelItemSize entries.
     */
    private List<ItemInfo> items;

    private Button subButton;
    private Button addButton;

    private TextView countText;
    private MenuView menuView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        this.context = activity.getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // initData must run first because updateCountLabel below reads the count from itemStore,
        // and the buttons and label must be found before that call since it sets their text, alpha
        // and enabled state.
        initData();
        View root = inflater.inflate(R.layout.fragment_float_menu_main, container, false);
        addButton = root.findViewById(R.id.btn_add);
        subButton = root.findViewById(R.id.btn_sub);
        countText = root.findViewById(R.id.txt_count_item);
        updateCountLabel(itemStore.getPanelItemSize());
        addButton.setOnClickListener(this);
        subButton.setOnClickListener(this);
        menuView = root.findViewById(R.id.setting_touch_main_view);
        menuView.getChildAt(0).setBackgroundResource(R.drawable.transparent);
        menuView.setOnKeyClickListener(listener);
        // menuView has to be assigned before this call, because loadItems hands it the loaded
        // list.
        loadItems();
        return root;
    }

    /**
     * position is the 0-based slot index and doubles as the request code, which onActivityResult
     * then uses as the list index.
     */
    private MenuView.OnKeyClickListener listener = new MenuView.OnKeyClickListener() {

        @Override
        public void onItemClick(View v, int position, ItemInfo itemInfo) {
            Intent pickup = new Intent(context, PickUpActionActivity.class);
            pickup.putExtra("main_fragment", true);
            startActivityForResult(pickup, position);
        }

        @Override
        public void onItemLongClick(int position, ItemInfo itemInfo) {
            // A long press replaces the slot with a blank TYPE_NONE placeholder and persists it at
            // once.
            ItemInfo item = new ItemInfo(context, "", R.drawable.ic_action_new_black, ItemInfo.TYPE_NONE, null);
            items.set(position, item);
            menuView.setKeyMainList(items);

            saveItems();
        }
    };

    private void initData() {
        itemStore = OverlayController.getInstance(context);
        items = new ArrayList<ItemInfo>();
    }

    /**
     * Writes only the slots whose list entry differs from the stored one per ItemInfo.isEquals;
     * e.g. with count 3, slots 1 to 3 are compared against items[0] to items[2], and slots past
     * the count are left untouched.
     */
    private void saveItems() {
        Map<Integer, ItemInfo> saved = itemStore.getMainItems();
        for (int i = 1; i <= itemStore.getPanelItemSize(); i++) {
            ItemInfo savedItem = saved.get(i);
            ItemInfo item = items.get(i - 1);
            if (!ItemInfo.isEquals(savedItem, item)) {
                itemStore.setMainItem(i, item.getType(), item.getData());
            }
        }
    }

    private void loadItems() {
        Map<Integer, ItemInfo> itemMap = itemStore.getMainItems();
        // Loops over the stored map's size, not the panel count, and a null entry for a key
        // becomes a blank placeholder so list positions stay aligned with slot numbers.
        for (int i = 1; i <= itemMap.size(); i++) {
            ItemInfo itemInfo = itemMap.get(i);
            ItemInfo item;
            if (itemInfo == null) {
                item = new ItemInfo(context, "", R.drawable.ic_action_new_black, ItemInfo.TYPE_NONE, null);
            } else {
                item = ItemInfo.getKeyItemInfoForPickUp(context, itemInfo.getType(), itemInfo.getData());
            }
            items.add(item);
        }
        menuView.setKeyMainList(items);
    }

    private void updateCountLabel(int cnt) {
        // 0 and 1 both take the singular string, e.g. 1 gives "1 " plus str_item and 4 gives "4 "
        // plus str_items.
        if (cnt <= 1) {
            countText.setText(cnt + " " + context.getResources().getString(R.string.str_item));
        } else {
            countText.setText(cnt + " " + context.getResources().getString(R.string.str_items));
        }
        // Both buttons are restored first so an earlier limit state does not linger; then at 6 the
        // add button is dimmed to 0.2 alpha and disabled, and at 0 the remove button is.
        subButton.setAlpha(1.0f);
        addButton.setAlpha(1.0f);
        addButton.setEnabled(true);
        subButton.setEnabled(true);
        if (cnt == 6) {
            addButton.setAlpha(0.2f);
            addButton.setEnabled(false);
        } else if (cnt == 0) {
            subButton.setAlpha(0.2f);
            subButton.setEnabled(false);
        }
    }

    private void addItem() {
        // Example: count 4 becomes 5, the label and the stored count update, and a blank slot is
        // appended as items[4], which saveItems then stores as slot 5.
        int cnt = itemStore.getPanelItemSize();
        if (cnt >= 6) return;
        cnt += 1;
        updateCountLabel(cnt);
        itemStore.setPanelItemSize(cnt);

        ItemInfo item = new ItemInfo(context, "", R.drawable.ic_action_new_black, ItemInfo.TYPE_NONE, null);
        items.add(item);
        menuView.setKeyMainList(items);

        saveItems();
    }

    /**
     * The freed index is removed, so the list keeps to the count and addItem appends the new slot
     * in its place.
     */
    private void removeItem() {
        // Example: count 5 becomes 4 and items[4], the last entry, is removed; saveItems then
        // covers only slots 1 to 4, so the stored entry for slot 5 is not rewritten here.
        int cnt = itemStore.getPanelItemSize();
        if (cnt < 1) return;
        cnt -= 1;
        updateCountLabel(cnt);
        itemStore.setPanelItemSize(cnt);

        items.remove(cnt);
        menuView.setKeyMainList(items);

        saveItems();
    }

    /**
     * Restores the store's default main items and a count of 6, then rebuilds the list; clearing
     * first is needed because loadItems only appends.
     */
    public void resetItems() {
        items.clear();
        itemStore.setDefaultMainItems();
        itemStore.setPanelItemSize(6);
        updateCountLabel(6);
        loadItems();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick leaves the slot unchanged.
        if (resultCode != Activity.RESULT_OK) return;

        // A missing "type" extra reads as 0.
        int itemType = data.getIntExtra("type", 0);
        String itemData = data.getStringExtra("data");
        ItemInfo item;
        if (itemType == ItemInfo.TYPE_NONE) {
            item = new ItemInfo(context, "", R.drawable.ic_action_new_black, ItemInfo.TYPE_NONE, null);
        } else {
            item = ItemInfo.getKeyItemInfoForPickUp(context, itemType, itemData);
        }

        // requestCode is the slot position given in onItemClick, so the picked item replaces
        // exactly that entry.
        items.set(requestCode, item);
        menuView.setKeyMainList(items);

        saveItems();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add:
                addItem();
                break;
            case R.id.btn_sub:
                removeItem();
                break;
            default:
                break;
        }

    }
}
