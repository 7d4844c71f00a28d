/*
 * Offers a fixed list of nine actions in a grid and returns the chosen one to the calling activity
 * as a result. initItems builds setting-type ItemInfo entries from item codes and creates the
 * adapter over that same list, which setupGrid then binds. A tap returns "type" and "data" extras
 * with RESULT_OK, while Back returns RESULT_CANCELED. Each cell loads its icon and title in a
 * KeyIconLoadTask.
 */
package com.dev.assistivetouch.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dev.assistivetouch.R;
import com.dev.assistivetouch.bean.ItemInfo;

import java.util.ArrayList;
import java.util.List;

public class PickUpGestureActivity extends Activity
{
	private KeyAdapter keyAdapter;
	private GridView gridView;
	/**
	 * Grid order follows list order, so a position from the click handler indexes this list
	 * directly.
	 */
	protected List<ItemInfo> items;
	
	/**
	 * Must run before setupGrid, because the adapter the grid binds is created here. ITEM_NONE is
	 * added first so that it lands at position 0.
	 */
	protected void initItems()
	{
		items = new ArrayList<ItemInfo>();
		items.add(buildItem(ItemInfo.ITEM_NONE));
		items.add(buildItem(ItemInfo.ITEM_OPEN_PANEL));
		items.add(buildItem(ItemInfo.ITEM_HIDE_ICON));
		items.add(buildItem(ItemInfo.ITEM_HOME));
		items.add(buildItem(ItemInfo.ITEM_NOTIFICATION));

		items.add(buildItem(ItemInfo.ITEM_LOCK));
		items.add(buildItem(ItemInfo.ITEM_FLASHLIGHT));
		items.add(buildItem(ItemInfo.ITEM_CAMERA));
		items.add(buildItem(ItemInfo.ITEM_SCREENSHOT));
		
		// The adapter keeps this same list object, so adapter positions and items.get(position) in
		// the click handler always refer to the same entry.
		keyAdapter = new KeyAdapter(this, items);
	}
	
	private ItemInfo buildItem(int itemCode)
	{
		// Each entry is a setting item with its code as string data. For example, 25 becomes
		// "25".
		return ItemInfo.getKeyItemInfoForPickUp(this, ItemInfo.TYPE_SETTING, String.valueOf(itemCode));
	}
	
	private void setupGrid()
	{
		gridView = findViewById(R.id.open_key_grid_view);
		gridView.setAdapter(keyAdapter);
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position comes straight from the grid, so it is always within the list's bounds.
				ItemInfo itemInfo = items.get(position);
				
				Intent result = new Intent();
				
				// The first cell returns type 0 and every other cell returns its item's type (2
				// here), so reordering initItems changes which entry gets type 0.
				int resultType = position == 0 ? 0 : itemInfo.getType();
				result.putExtra("type", resultType);
				// The data is the item code as a string, as produced by buildItem.
				result.putExtra("data", itemInfo.getData());
				setResult(RESULT_OK, result);
				finish();
			}
		});
		
	}
	
	/**
	 * Sets a cancelled result explicitly before finishing, so the caller receives RESULT_CANCELED
	 * and no extras.
	 */
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pick_up_key);
		
		initItems();
		setupGrid();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private class KeyViewHolder {
		ImageView iconView;
		TextView titleView;
	}

    private class KeyAdapter extends BaseAdapter {
    	private List<ItemInfo> items = null;
    	private LayoutInflater inflater = null;
    	private Context context;
    	
    	public KeyAdapter(Context context, List<ItemInfo> list) {
    		this.inflater = LayoutInflater.from(context);
    		this.items = list;
    		this.context = context;
    	}
    	
    	/**
    	 * Reuses convertView only when it carries a KeyViewHolder tag. Otherwise it inflates a new
    	 * cell and tags it, so later calls can skip the view lookups.
    	 */
    	public View getView(int position, View convertView, ViewGroup parent) {
    		View view = null;
    		KeyViewHolder holder = null;
    		
    		if (convertView != null && convertView.getTag() != null) {
    			view = convertView;
    			holder = (KeyViewHolder) view.getTag();
    		} else {
    			holder = new KeyViewHolder();
    			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                				
    			// No parent is passed, so the inflated root gets no layout params from the grid.
    			view = inflater.inflate(R.layout.item_pick_up_action, null, false);
    			
    			holder.iconView = view.findViewById(R.id.key_icon_image);
    			holder.titleView = view.findViewById(R.id.key_label_text);
    			holder.titleView.setSelected(true);
                				
    			view.setTag(holder);
    		}
    		
    		ItemInfo data = getItem(position);
    		
    		KeyIconLoadTask keyIconTask = new KeyIconLoadTask(holder.iconView, holder.titleView, data);
    		// A new task starts on every getView call, including for reused cells.
    		keyIconTask.execute("");
    		
    		return view;
    	}

    	public ItemInfo getItem(int position) {
    		return items.get(position);
    	}

    	public int getCount() {
    		return items.size();
    	}

    	public long getItemId(int position) {
    		return position;
    	}
    }
    
    class KeyIconLoadTask extends AsyncTask<Object, Drawable, Drawable> {
    	
    	private ImageView iconView;
    	private TextView titleView;
    	private ItemInfo item;
    	private Drawable icon;
    	
    	public KeyIconLoadTask(ImageView iconView, TextView titleView, ItemInfo item) {
			super();
			this.iconView = iconView;
			this.titleView = titleView;
			this.item = item;
		}
    	
    	@Override
    	protected Drawable doInBackground(Object... params) {
    		// Runs off the UI thread; the result is applied in onPostExecute.
    		icon = item.getIcon();
    		return icon;
    	}

    	@Override
    	protected void onPostExecute(Drawable result) {
    		// With no icon, neither the image nor the title is set, so a reused cell keeps the
    		// content from its earlier item.
    		if (icon != null) {
    			iconView.setImageDrawable(result);
    			titleView.setText(item.getTitle());
    		}
    	}
    }
}
