/*
 * Handles taps on a file row's check image by flipping the adapter's flag for the bound position
 * and swapping the image on that row's holder.
 */
package com.tj.feige.app.core.adapter;

import android.view.View;

import com.tj.feige.app.R;

class ItemCheckListener implements View.OnClickListener {
	final FileListAdapter adapter;
	private final int position;
	private final FileListViewHolder  holder;

	ItemCheckListener(FileListAdapter adapter, int position,
			FileListViewHolder  holder) {
		this.adapter = adapter;
		this.position = position;
		this.holder = holder;
	}

	/**
	 * Only this row's image is redrawn; notifyDataSetChanged is not called.
	 */
	public void onClick(View v) {
		boolean toChecked = !adapter.checked[position];
		if (toChecked) {
			adapter.checked[position] = true;
			holder.checkView
					.setImageResource(R.drawable.btn_check_buttonless_on);
		} else {
			adapter.checked[position] = false;
			holder.checkView
					.setImageResource(R.drawable.btn_check_buttonless_off);
		}
	}
}
