/*
 * Flips the checked state of one directory row when its toggle is clicked, updating the
 * DirectoryAdapter's checked array, the checkbox image and the row background together.
 */
package com.tj.feige.app.core.adapter;

import android.view.View;

import com.tj.feige.app.FeiGeDirUI;
import com.tj.feige.app.R;

class ToggleClickListener implements View.OnClickListener {
	
	final DirectoryAdapter owner;
	
	private final int position;
	
	private final GroupViewHolder holder;
	
	private final View view;
	
	private final FeiGeDirUI ui;

	ToggleClickListener(DirectoryAdapter layoutAdapter, int pos,
			GroupViewHolder ih, View p, FeiGeDirUI u) {
		owner  = layoutAdapter;
		position = pos;
		holder = ih;
		view = p;
		ui = u;
	}

	@Override
	public void onClick(View v) {
		// Checking an item calls initLayout on the UI every time; unchecking calls initStorage
		// only once hasCheckedItems reports that no checked item is left.
		boolean selected = !owner.checked[position];
		if (selected) {
			owner.checked[position] = true;
			holder.toggleView
					.setImageResource(R.drawable.ic_btn_checkbox_selected);
			view.setBackgroundResource(R.drawable.file_list_selected);
			ui.initLayout();
		} else {
			owner.checked[position] = false;
			holder.toggleView
					.setImageResource(R.drawable.ic_btn_checkbox_unselected);
			view
					.setBackgroundDrawable(null);
			if (!owner.hasCheckedItems()) {
				ui.initStorage();
			}
		}
	}
}
