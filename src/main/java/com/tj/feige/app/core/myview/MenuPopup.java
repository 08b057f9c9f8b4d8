/*
 * Adapts TouchMenuHelper to a simple listener. The helper shows this object's item list below an
 * anchor, and the chosen item reaches the listener as its id alone.
 */
package com.tj.feige.app.core.myview;

import android.content.Context;
import android.view.View;

import com.tj.feige.app.core.listener.ItemCallback;
import com.tj.feige.app.core.model.PopupMenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Popup under a view that reports the id of the chosen entry to its listener.
 */
public class MenuPopup {
	public interface OnActionListener {
		void onAction(int which);
	}

	private final List items = new ArrayList();
	private final TouchMenuHelper helper;

	public MenuPopup(Context context, final OnActionListener listener) {
		helper = new TouchMenuHelper(context, new ItemCallback() {
			// Returns the live list, so the helper sees whatever it holds at each show.
			public List getItems() {
				return items;
			}

			public void onItemSelected(PopupMenuItem item) {
				listener.onAction(item.getId());
			}
		});
	}

	public void show(View anchor) {
		helper.showBelow(anchor);
	}
}
