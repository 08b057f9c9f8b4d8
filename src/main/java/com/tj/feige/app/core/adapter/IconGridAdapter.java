/*
 * Fills a grid with the drawables in CommonUtils.iconResIds, one cell per id, and tags each cell
 * with a code derived from the resource's entry name.
 */
package com.tj.feige.app.core.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.tj.feige.app.AppConfig;
import com.tj.feige.app.utils.CommonUtils;

public class IconGridAdapter extends BaseAdapter {

	private Context context;
	
	/**
	 * Static, so every construction reassigns it and all instances share one array.
	 */
	private static int iconIds[];
	
	private int screenWidth;

	public IconGridAdapter(Context c) {
		context = c;
		
		iconIds = CommonUtils.iconResIds;
		
		int screenWidth = AppConfig.getInstance(c.getApplicationContext()).getScreenWidth();
		this.screenWidth = screenWidth;
	}

	@Override
	public int getCount() {
		return iconIds.length;
	}

	@Override
	public Object getItem(int position) {
		// The item is the position itself; the resource id is exposed through getItemId.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return iconIds[position];
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) {
			imageView = new ImageView(context);
			// Cells are 85 by 85 pixels when the screen width is at least 400, else 35 by 35,
			// fixed when each cell is first created.
			if (screenWidth >= 400) {
				imageView.setLayoutParams(new AbsListView.LayoutParams(85, 85));
			} else {
				imageView.setLayoutParams(new AbsListView.LayoutParams(35, 35));
			}
			imageView.setScaleType(ImageView.ScaleType.CENTER);
		} else {
			imageView = (ImageView) convertView;
		}

		imageView.setImageResource(iconIds[position]);
		// Every "f_" in the entry name is removed and the rest wrapped in carets, e.g. an entry
		// named f_12 is tagged "^12^".
		imageView.setTag("^"
				+ context.getResources().getResourceEntryName(
						iconIds[position]).replaceAll("f_", "") + "^");
		
		return imageView;
	}
}
