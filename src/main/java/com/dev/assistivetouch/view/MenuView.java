/*
 * Floating menu panel inflated from float_menu_view, holding a circular main layout, a circular
 * settings layout with its parent button, and a favorites grid. Items come from OverlayController
 * maps keyed from 1, become rows (or grid cells through FavoriteAdapter), and report taps and long
 * presses to one OnKeyClickListener with a zero-based position. Panels switch instantly through
 * showPanel or by animation. setFavorAnchor and setSettingsAnchor wait for the next layout pass,
 * then expand the children out of an anchor view. The back button and showFavorPanel collapse them
 * into the stored anchor while the main items replay their show animation.
 */
package com.dev.assistivetouch.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dev.assistivetouch.R;
import com.dev.assistivetouch.bean.ItemInfo;
import com.dev.assistivetouch.utils.circlelayout.CenterButton;
import com.dev.assistivetouch.utils.circlelayout.CircleLayout;
import com.dev.assistivetouch.utils.textview.TvRobotoLight;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import panel.AnimUtils;
import app.panel.DisplayUtils;
import app.panel.OverlayController;

public class MenuView extends RelativeLayout {

    private Context context;
    /**
     * Shared controller that supplies the item maps, the slot counts and the panel color;
     * initViews needs it already set.
     */
    private OverlayController settings;
    private Button backButton;
    private GridView favorGridView;
    /**
     * Circular containers whose child i stands for map key i + 1, which is the order the build and
     * refresh methods rely on.
     */
    private CircleLayout mainLayout, settingLayout;

    /**
     * Holds the list that loadFavorites and loadFavoritesAsync refill in place.
     */
    private FavoriteAdapter favoriteAdapter;

    /**
     * Views the favorites grid and settings items expand out of; each is stored only when the
     * layout pass after its set call runs, and later serves as the collapse target.
     */
    private View favorAnchor, settingAnchor;

    /**
     * Its background carries the layer that applyBackgroundColor recolors.
     */
    private View topKeysLayout;
    /**
     * Made visible for the settings panel; hidden, along with the favorites grid, whenever a
     * collapse animation ends.
     */
    private CenterButton settingParentButton;

    /**
     * Both constructors resolve the controller before initViews, because applyBackgroundColor
     * inside it reads the panel color.
     */
    public MenuView(Context context) {
        super(context);
        this.context = context;
        settings = OverlayController.getInstance(context);
        initViews();
    }
    public MenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        settings = OverlayController.getInstance(context);
        initViews();
    }
    /**
     * Expands every child of target out of the view from in one 200 ms set. The back button is
     * gone for the whole animation and reappears only at the end, so it cannot be tapped
     * mid-expand.
     */
    private void animateIn(View from, ViewGroup target) {
        List<Animator> animators = new ArrayList<>();
        for (int i = 0; i < target.getChildCount(); i++) {
            View child = target.getChildAt(i);
            animators.add(AnimUtils.createExpandAnimator(from, child));
        }
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(200);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                backButton.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                backButton.setVisibility(GONE);
            }
        });
        animatorSet.playTogether(animators);
        animatorSet.start();
    }
    /**
     * Collapses every child of from into the view to in one 200 ms set. At the start the back
     * button is hidden and the main layout is shown. At the end both the settings parent and the
     * favorites grid are hidden, whichever of them was collapsing.
     */
    private void animateOutToView(View to, ViewGroup from) {
        List<Animator> animators = new ArrayList<>();
        for (int i = from.getChildCount() - 1; i >= 0; i--) {
            View child = from.getChildAt(i);
            animators.add(AnimUtils.createCollapseAnimator(to, child));
        }
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(200);
        animatorSet.playTogether(animators);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                settingParentButton.setVisibility(GONE);
                favorGridView.setVisibility(GONE);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);

                backButton.setVisibility(GONE);
                mainLayout.setVisibility(VISIBLE);
            }
        });
        animatorSet.start();
    }

    /**
     * Plays every child's show animation together over 500 ms. Paired with a 200 ms collapse, the
     * main items keep appearing after the other panel has gone.
     */
    private void playChildrenAnimation(ViewGroup parent) {
        List<Animator> animators = new ArrayList<>();
        for (int i = parent.getChildCount() - 1; i >= 0; i--) {
            View child = parent.getChildAt(i);
            animators.add(AnimUtils.createShowAnimator(child));
        }
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(500);
        animatorSet.playTogether(animators);
        animatorSet.start();
    }

    private void initViews() {
        // Inflates into this view itself, so the findViewById calls below search the inflated
        // layout.
        inflate(context, R.layout.float_menu_view, this);
        topKeysLayout = findViewById(R.id.top_view_keys_layout);
        favorGridView = findViewById(R.id.key_favor);
        mainLayout = findViewById(R.id.layout_main);
        settingLayout = findViewById(R.id.layout_setting);
        backButton = findViewById(R.id.btn_setting_panel_back);
        settingParentButton = findViewById(R.id.layout_setting_parent);
        // Runs after topKeysLayout is found, since the color is applied to its background.
        applyBackgroundColor();
        // The adapter keeps this exact list object, and the loaders clear and refill it rather
        // than swap it.
        List<ItemInfo> favorList = new ArrayList<>();
        favoriteAdapter = new FavoriteAdapter(context.getApplicationContext(), favorList);
        favorGridView.setAdapter(favoriteAdapter);

        // Back collapses the settings items into settingAnchor and replays the main items,
        // returning to the main panel.
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                animateOutToView(settingAnchor, settingLayout);
                playChildrenAnimation(mainLayout);
            }
        });
    }

    public void hideBackButton(){
        backButton.setVisibility(View.GONE);
    }


    // 1: main panel, 2: settings panel, 3: favorites grid
    public void showPanel(int mode) {
        switch (mode) {
            case 1:
                mainLayout.setVisibility(VISIBLE);
                settingParentButton.setVisibility(GONE);
                favorGridView.setVisibility(GONE);
                break;
            case 2:
                mainLayout.setVisibility(GONE);
                settingParentButton.setVisibility(VISIBLE);
                favorGridView.setVisibility(GONE);
                break;
            case 3:
                mainLayout.setVisibility(GONE);
                settingParentButton.setVisibility(GONE);
                favorGridView.setVisibility(VISIBLE);
                break;
            // Any other mode leaves every visibility as it was.
            default:
                break;
        }
    }



    /**
     * Gives the shape_background_gridview layer the panel color at a fixed alpha. 255 * 0.88 =
     * 224.4 truncates to 224 (0xE0), shifted into the top byte, while the mask keeps only the
     * color's RGB. For example, 0xFF336699 becomes 0xE0336699. The casts require that background
     * to be a LayerDrawable whose layer is a GradientDrawable.
     */
    public void applyBackgroundColor() {
        LayerDrawable shapeDrawable = (LayerDrawable) topKeysLayout.getBackground();
        GradientDrawable drawableBackground = (GradientDrawable) shapeDrawable.findDrawableByLayerId(R.id.shape_background_gridview);
        int alpha = (int) (255 * 0.880F);
        drawableBackground.setColor((alpha << 24) | (settings.getTouchPanelColor() & 0x00FFFFFF));
    }

    /**
     * Defers to the grid's next global layout, so the expand starts from a laid-out grid. It then
     * stores the anchor, expands the grid out of it and unregisters itself, so each call animates
     * once.
     */
    protected void setFavorAnchor(final View favorAnchor) {
        favorGridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                MenuView.this.favorAnchor = favorAnchor;
                animateIn(favorAnchor, favorGridView);
                favorGridView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * The same one-shot layout wait as setFavorAnchor, for the settings layout and settingAnchor.
     */
    protected void setSettingsAnchor(final View settingAnchor) {
        settingLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                MenuView.this.settingAnchor = settingAnchor;
                animateIn(settingAnchor, settingLayout);
                settingLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * Collapses the favorites grid into favorAnchor and replays the main items, which leaves the
     * main panel showing.
     */
    protected void showFavorPanel() {
        animateOutToView(favorAnchor, favorGridView);
        playChildrenAnimation(mainLayout);
    }

    /**
     * Clears mainLayout and rebuilds it from a zero-indexed list of getPanelItemSize() entries.
     * infos needs at least that many non-null entries, or get or getIcon throws. Each row's
     * position is its list index.
     */
    public void setKeyMainList(List<ItemInfo> infos) {
        mainLayout.removeAllViews();
        for (int a = 0; a < settings.getPanelItemSize(); a++) {
            View view = inflate(context, R.layout.item_float_menu_setting, null);
            ImageView iconImageView = view.findViewById(R.id.key_item_icon_img);
            TvRobotoLight titleTextView = view.findViewById(R.id.key_item_title_text);
            iconImageView.setImageDrawable(infos.get(a).getIcon());
            titleTextView.setText(infos.get(a).getTitle());
            mainLayout.addView(view);
            view.setOnClickListener(new ItemClickListener(a, infos.get(a)));
            view.setOnLongClickListener(new ItemLongClickListener(a, infos.get(a)));
        }
    }

    /**
     * The settings version of setKeyMainList, sized by getSettingItemSize().
     */
    public void setKeySettingsList(List<ItemInfo> infos) {
        settingLayout.removeAllViews();
        for (int a = 0; a < settings.getSettingItemSize(); a++) {
            View view = inflate(context, R.layout.item_float_menu_setting, null);
            ImageView iconImageView = view.findViewById(R.id.key_item_icon_img);
            TvRobotoLight titleTextView = view.findViewById(R.id.key_item_title_text);
            iconImageView.setImageDrawable(infos.get(a).getIcon());
            titleTextView.setText(infos.get(a).getTitle());
            settingLayout.addView(view);
            view.setOnClickListener(new ItemClickListener(a, infos.get(a)));
            view.setOnLongClickListener(new ItemLongClickListener(a, infos.get(a)));
        }
    }

    /**
     * Binds a fixed position and item to one view. Taps are forwarded only while a listener is set
     * and the item is non-null, so the blank rows of empty slots do nothing.
     */
    private class ItemClickListener implements OnClickListener {

        private ItemInfo item;
        private int position;

        public ItemClickListener(int position, ItemInfo info) {
            this.item = info;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (keyClickListener != null && item != null) {
                keyClickListener.onItemClick(v, position, item);
            }
        }
    }

    /**
     * Always returns true, consuming the long press even when nothing is forwarded, so no click
     * follows it.
     */
    private class ItemLongClickListener implements OnLongClickListener {
        private ItemInfo item;
        private int position;

        public ItemLongClickListener(int position, ItemInfo info) {
            this.item = info;
            this.position = position;
        }

        @Override
        public boolean onLongClick(View v) {
            if (keyClickListener != null && item != null) {
                keyClickListener.onItemLongClick(position, item);
            }
            return true;
        }
    }

    /**
     * Read when each event arrives, so setting it after the rows are built still takes effect.
     */
    private OnKeyClickListener keyClickListener;

    public void setOnKeyClickListener(OnKeyClickListener keyClickListener) {
        this.keyClickListener = keyClickListener;
    }

    public interface OnKeyClickListener {
        void onItemClick(View view, int position, ItemInfo info);

        void onItemLongClick(int position, ItemInfo info);
    }

    /**
     * Redraws the grid from the adapter's current list without reading the controller again.
     */
    public void refreshFavorites() {
        if (favoriteAdapter != null) {
            favoriteAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Favorites are read by keys 1..size() only. With keys {1, 3}, size() is 2, so key 3 is never
     * read. getFavorItems gives every slot an item (the add item when it is empty), so cell i
     * stands for slot i + 1.
     */
    public void loadFavorites() {
        // The adapter's own list is cleared and refilled, so the grid and the adapter keep sharing
        // one list.
        List<ItemInfo> favorList = favoriteAdapter.getItems();
        favorList.clear();
        Map<Integer, ItemInfo> favorItems = settings.getFavorItems();
        for (int a = 1; a <= favorItems.size(); a++) {
            ItemInfo item = favorItems.get(a);
            if (item != null) {
                favorList.add(item);
            }
        }
        favoriteAdapter.notifyDataSetChanged();
    }

    /**
     * Runs the map walk off the UI thread. The clear below happens first, so the grid starts empty
     * and grows as items arrive.
     */
    @SuppressLint("StaticFieldLeak")
    public void loadFavoritesAsync() {
        // The adapter's list is only touched on the UI thread: cleared here, filled by
        // onProgressUpdate.
        favoriteAdapter.getItems().clear();
        new AsyncTask<String, ItemInfo, String>() {
            @Override
            protected String doInBackground(String... strings) {
                // The controller's favorite map is read on the background thread.
                Map<Integer, ItemInfo> favorItems = settings.getFavorItems();
                for (int a = 1; a <= favorItems.size(); a++) {
                    ItemInfo item = favorItems.get(a);
                    if (item != null) {
                        // Each favorite is handed to onProgressUpdate, which adds it to the
                        // adapter's list and refreshes the grid on the UI thread before the whole
                        // map has been walked.
                        publishProgress(item);
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // A final refresh after every published item has been added, since progress
                // updates are delivered before onPostExecute.
                favoriteAdapter.notifyDataSetChanged();
            }

            @Override
            protected void onProgressUpdate(ItemInfo... values) {
                super.onProgressUpdate(values);
                favoriteAdapter.getItems().add(values[0]);
                favoriteAdapter.notifyDataSetChanged();
            }
        }.execute();
    }

    /**
     * Updates existing rows in place. mainLayout must already hold getPanelItemSize() children,
     * each with the icon at index 0 and the label at index 1. An empty slot (null item) is left
     * as it is.
     */
    public void refreshMainItems() {
        Map<Integer, ItemInfo> mainItems = settings.getMainItems();
        for (int i = 1; i <= settings.getPanelItemSize(); i++) {
            ItemInfo item = mainItems.get(i);
            if (item == null) continue;
            // Key i maps to child i - 1, so key 3 updates the third row.
            LinearLayout linearLayout = (LinearLayout) mainLayout.getChildAt(i - 1);
            ImageView iconImageView = (ImageView) linearLayout.getChildAt(0);
            TextView labelTextView = (TextView) linearLayout.getChildAt(1);
            iconImageView.setImageDrawable(item.getIcon());
            labelTextView.setText(item.getTitle());
        }
    }


    /**
     * Adds one row per slot 1..getPanelItemSize() to whatever mainLayout already holds, without
     * clearing it first.
     */
    public void buildMainItems() {
        Map<Integer, ItemInfo> mainItems = settings.getMainItems();
        for (int a = 1; a <= settings.getPanelItemSize(); a++) {
            ItemInfo item = mainItems.get(a);
            View view = inflate(context, R.layout.item_float_menu, null);
            ImageView iconImageView = view.findViewById(R.id.key_item_icon_img);
            TvRobotoLight titleTextView = view.findViewById(R.id.key_item_title_text);
            // An empty slot still gets a blank row so later slots keep their child index. Its
            // listeners carry a null item and forward nothing.
            if (item == null) {
                titleTextView.setText("");
                iconImageView.setImageBitmap(null);
            } else {
                // A blank title hides the label, leaving only the icon.
                if (DisplayUtils.isEmpty(item.getTitle())) {
                    titleTextView.setVisibility(GONE);
                } else {
                    titleTextView.setText(item.getTitle());
                }
                iconImageView.setImageDrawable(item.getIcon());
            }
            mainLayout.addView(view);
            // Positions are zero-based: slot a reports position a - 1, so slot 1 reports 0.
            view.setOnClickListener(new ItemClickListener(a - 1, item));
            view.setOnLongClickListener(new ItemLongClickListener(a - 1, item));
        }
    }

    /**
     * The settings version of refreshMainItems, with the same one-row-per-key requirement on
     * settingLayout.
     */
    public void refreshSettingsItems() {
        Map<Integer, ItemInfo> settingItems = settings.getSettingItems();
        for (int i = 1; i <= settings.getSettingItemSize(); i++) {
            ItemInfo item = settingItems.get(i);
            if (item == null) continue;
            LinearLayout linearLayout = (LinearLayout) settingLayout.getChildAt(i - 1);
            ImageView iconImageView = (ImageView) linearLayout.getChildAt(0);
            TextView labelTextView = (TextView) linearLayout.getChildAt(1);
            iconImageView.setImageDrawable(item.getIcon());
            labelTextView.setText(item.getTitle());
        }
    }

    /**
     * Reads the settings map on a background thread, then creates and adds rows in onPostExecute
     * on the UI thread. Like buildMainItems, it adds to settingLayout without clearing it.
     */
    @SuppressLint("StaticFieldLeak")
    public void buildSettingsItemsAsync() {
        new AsyncTask<String, Void, Map<Integer, ItemInfo>>() {
            @Override
            protected Map<Integer, ItemInfo> doInBackground(String... strings) {
                return settings.getSettingItems();
            }

            @Override
            protected void onPostExecute(Map<Integer, ItemInfo> itemInfoMap) {
                super.onPostExecute(itemInfoMap);

                // Slots are keys 1..getSettingItemSize(), with the count read at post time. A key
                // missing from the map yields a blank row.
                for (int a = 1; a <= settings.getSettingItemSize(); a++) {
                    ItemInfo item = itemInfoMap.get(a);
                    View view = inflate(context, R.layout.item_float_menu, null);
                    ImageView iconImageView = view.findViewById(R.id.key_item_icon_img);
                    TvRobotoLight titleTextView = view.findViewById(R.id.key_item_title_text);
                    if (item == null) {
                        titleTextView.setText("");
                        iconImageView.setImageBitmap(null);
                    } else {
                        if (DisplayUtils.isEmpty(item.getTitle())) {
                            titleTextView.setVisibility(GONE);
                        } else {
                            titleTextView.setText(item.getTitle());
                        }
                        iconImageView.setImageDrawable(item.getIcon());
                    }
                    settingLayout.addView(view);
                    // Zero-based positions again: slot a reports a - 1.
                    view.setOnClickListener(new ItemClickListener(a - 1, item));
                    view.setOnLongClickListener(new ItemLongClickListener(a - 1, item));
                }
            }
        }.execute();
    }

    /**
     * Grid adapter over a list it shares with MenuView. The loaders change that list directly and
     * then call notifyDataSetChanged.
     */
    private class FavoriteAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<ItemInfo> items;

        public FavoriteAdapter(Context context, List<ItemInfo> items) {
            this.items = items;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public ItemInfo getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Recycles cells through a ViewHolder stored as the view tag. Each bind first makes the
         * title visible again, since a recycled cell may have had it hidden by an earlier
         * blank-title item.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_float_menu_favorite, null, false);
                viewHolder = new ViewHolder();
                viewHolder.title = convertView.findViewById(R.id.key_item_title_text);
                viewHolder.icon = convertView.findViewById(R.id.key_item_icon_img);
                viewHolder.container = convertView.findViewById(R.id.key_grid_item_view);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            ItemInfo item = getItem(position);
            viewHolder.title.setVisibility(VISIBLE);
            // A null entry only clears the text and icon; the container's listeners are not
            // replaced.
            if (item == null) {
                viewHolder.title.setText("");
                viewHolder.icon.setImageBitmap(null);
            } else {
                // Listeners are set again on every bind so a recycled cell reports its current
                // position and item.
                viewHolder.container.setOnClickListener(new ItemClickListener(position, item));
                viewHolder.container.setOnLongClickListener(new ItemLongClickListener(position, item));
                if (DisplayUtils.isEmpty(item.getTitle())) {
                    viewHolder.title.setVisibility(GONE);
                } else {
                    viewHolder.title.setText(item.getTitle());
                }
                viewHolder.icon.setImageDrawable(item.getIcon());
            }
            return convertView;
        }

        public List<ItemInfo> getItems() {
            return items;
        }

        private class ViewHolder {
            TvRobotoLight title;
            ImageView icon;
            View container;
        }
    }
}
