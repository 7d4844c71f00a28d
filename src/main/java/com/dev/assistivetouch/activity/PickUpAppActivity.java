/*
 * Shows a grid of launcher activities so the user can assign one to a favourite slot. onCreate
 * reads the slot index from the "position" extra, builds the adapter, which loads the activity
 * list through DisplayUtils, and then wires up the grid. A tap stores type 1 and a "package:class"
 * string through PrefsHelper under keys suffixed with that slot index, then finishes. Each cell
 * loads its icon and label in its own AsyncTask, and the first icon published hides the progress
 * bar. Every pause asks MainAppService to reload its panel.
 */
package com.dev.assistivetouch.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dev.assistivetouch.R;
import com.dev.assistivetouch.service.MainAppService;

import java.util.List;

import app.panel.DisplayUtils;
import storage.PrefsHelper;

public class PickUpAppActivity extends Activity
{
	private Context context;
	private ProgressBar progressBar;
	private PackageManager packageManager;
	private GridView gridView;
	private AppListAdapter appAdapter;
	/**
	 * Slot index from the "position" extra, appended to both preference keys; for example, 3 gives
	 * "favor_item_type3" and "favor_item_data3".
	 */
	private int itemPosition;

	private void initAdapter()
	{
		// Must run before any icon task, because AppIconLoadTask reads this field for loadIcon and
		// loadLabel.
		packageManager = this.getPackageManager();
		appAdapter = new AppListAdapter(this);
	}

	private void setupGrid()
	{
		progressBar = findViewById(R.id.open_app_progressbar);
		gridView = findViewById(R.id.open_app_grid_view);

		// The bar stays visible until the first AppIconLoadTask reaches onProgressUpdate, so it
		// never hides when the list is empty.
		progressBar.setVisibility(View.VISIBLE);
		gridView.setAdapter(appAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
			{
				ResolveInfo item = appAdapter.getItem(pos);
				// Joins the package and activity class with a colon; for example, package a.b with
				// activity a.b.Main gives "a.b:a.b.Main".
				String componentData = item.activityInfo.packageName + ":" + item.activityInfo.name;

				PrefsHelper.getInstance(context).putInt("favor_item_type" + itemPosition, 1);
				PrefsHelper.getInstance(context).putString("favor_item_data" + itemPosition, componentData);

				// Finishing triggers onPause, which sends the reload action so the service can
				// pick up the values just stored.
				finish();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

		context = this;
		// -1 means the extra is absent; such a launch is finished below, because a slot index is
		// needed to build the preference keys.
		itemPosition = getIntent().getIntExtra("position", -1);
		if (itemPosition == -1)
		{
			this.finish();
		}

		setContentView(R.layout.activity_pick_up_app);

		initAdapter();
		setupGrid();
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		// Sent on every pause, including the one after a selection finishes the activity.
		startService(new Intent(this, MainAppService.class)
	        .setAction("com.dev.assistivetouch.assistive_reloadpanel_action")
		);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	private class AppListAdapter extends BaseAdapter
	{
		private List<ResolveInfo> items = null;

		public AppListAdapter(Context context)
		{
			items = DisplayUtils.getLauncherActivities(getPackageManager());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view = null;
			AppViewHolder holder = null;
			ResolveInfo item = getItem(position);

			// A view is reused only when it already carries a holder tag; otherwise a new cell is
			// inflated and its icon and label views are looked up.
			if (convertView != null && convertView.getTag() != null)
			{
				view = convertView;
				holder = (AppViewHolder)view.getTag();
			}
			else
			{
				holder = new AppViewHolder();

				LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.item_pick_up_app, parent, false);

				holder.iconView = view.findViewById(R.id.application_icon_image);
				holder.labelView = view.findViewById(R.id.application_label_text);
			}
			
			// A new task starts on every getView call, so a scrolled cell can receive several
			// loads.
			AppIconLoadTask iconTask = new AppIconLoadTask(holder.iconView, holder.labelView, item);
			iconTask.execute("");
			return view;
		}

		@Override
		public ResolveInfo getItem(int position)
		{
			return items.get(position);
		}

		@Override
		public int getCount()
		{
			return items.size();
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		private class AppViewHolder
		{
			ImageView iconView;
			TextView labelView;
		}
	}

	class AppIconLoadTask extends AsyncTask<Object, Drawable, Drawable>
	{

		private ImageView iconView;
		private TextView labelView;
		private ResolveInfo info;
		private Drawable icon;

		public AppIconLoadTask(ImageView iconView, TextView labelView, ResolveInfo info)
		{
			super();
			this.iconView = iconView;
			this.labelView = labelView;
			this.info = info;
		}

		@Override
		protected Drawable doInBackground(Object... params)
		{
			// Loading the icon off the UI thread keeps the grid responsive; publishing it moves
			// onProgressUpdate onto the UI thread.
			icon = info.loadIcon(packageManager);
			this.publishProgress(icon);

			return icon;
		}

		@Override
		protected void onPostExecute(Drawable result)
		{
			// With no icon, the image is hidden and the label is left unset.
			if (icon == null)
			{
				iconView.setVisibility(View.GONE);
			}
			else
			{
				iconView.setImageDrawable(result);
				labelView.setText(info.loadLabel(packageManager));
			}
		}

		@Override
		protected void onProgressUpdate(Drawable... values)
		{
			super.onProgressUpdate(values);
			progressBar.setVisibility(View.GONE);
		}
	}
}
