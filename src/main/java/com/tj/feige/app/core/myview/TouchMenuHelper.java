/*
 * Builds a new popup list on every show, holding the titles of the callback's current items in the
 * same order, so a clicked position maps straight back to its item. The items from the last show
 * are kept for onItemClick. The popup is dismissed before the callback hears of the choice.
 */
package com.tj.feige.app.core.myview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.tj.feige.app.core.listener.ItemCallback;
import com.tj.feige.app.core.model.PopupMenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Popup list of the callback's items; the chosen item goes back to the callback.
 */
public class TouchMenuHelper implements AdapterView.OnItemClickListener {
	private Context context;
	private ItemCallback callback;
	private PopupWindow popup;
	private List items;

	public TouchMenuHelper(Context context, ItemCallback callback) {
		this.context = context;
		this.callback = callback;
	}

	public void show(View anchor, int x, int y) {
		// Fetched on every show, so changes to the callback's list appear the next time the menu
		// opens.
		items = callback.getItems();
		List titles = new ArrayList();
		for (PopupMenuItem item : (List<PopupMenuItem>) items) {
			titles.add(item.getTitle());
		}
		ListView list = new ListView(context);
		list.setAdapter(new ArrayAdapter(context, android.R.layout.simple_list_item_1, titles));
		list.setOnItemClickListener(this);
		// Focusable, so the list receives the touches and the back key while the popup is open.
		popup = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// The popup gets a background drawable so that outside touches can close it on older
		// Android releases.
		popup.setBackgroundDrawable(new ColorDrawable(0xff424242));
		popup.setOutsideTouchable(true);
		// With no gravity, x and y are the screen coordinates of the popup's top-left corner.
		popup.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
	}

	/** Shows the list just below the view. */
	public void showBelow(View anchor) {
		int[] location = new int[2];
		// An anchor at screen position (100, 300) that is 48 pixels tall puts the popup's top-left
		// corner at (100, 348).
		anchor.getLocationOnScreen(location);
		show(anchor, location[0], location[1] + anchor.getHeight());
	}

	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// The popup closes before the callback runs, and items still holds the list from the last
		// show.
		popup.dismiss();
		callback.onItemSelected((PopupMenuItem) items.get(position));
	}
}
