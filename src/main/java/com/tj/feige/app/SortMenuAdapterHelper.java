/*
 * Drives the directory screen's two-column grid menu, anchored to the file list. createMenuItems
 * builds maps holding ItemImage, ItemText and an opt code: 1 for sort, 2 for exit. onItemClick
 * reads opt back to re-list the view or show the exit dialog. onGridUpdated rewrites the first
 * cell so its icon and label match sortOrder.
 */
package com.tj.feige.app;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.tj.feige.app.core.listener.GridListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 功能描述 ：排序菜单适配程序
 */
class SortMenuAdapterHelper implements GridListener {

	final FeiGeDirUI ui;

	SortMenuAdapterHelper(FeiGeDirUI activity) {
		ui = activity;
	}

	@Override
	public int getAnchorViewId() {
		return R.id.file_list;
	}

	@Override
	public ArrayList<HashMap<String, Object>> createMenuItems(GridView grid) {
		grid.setNumColumns(2);
		String[] iText = { "按文件名排序", "退出" };
		int[] iImage = { R.drawable.sort, R.drawable.exit };
		int[] iOption = { 1, 2 };
		ArrayList<HashMap<String, Object>> menuItems = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map = null;
		// The three arrays are read with the same index, so they must stay equal in length and in
		// matching order.
		for (int i = 0; i < iText.length; i++) {
			map = new HashMap<String, Object>();
			map.put("ItemImage", iImage[i]);
			map.put("ItemText", iText[i]);
			map.put("opt", iOption[i]);
			menuItems.add(map);
		}
		return menuItems;
	}

	@Override
	public void onItemClick(AdapterView parent, View v, int position,
			long id) {
		@SuppressWarnings("unchecked")
		Map<String, Object> div = (Map<String, Object>) parent
				.getItemAtPosition(position);
		// opt is stored as an Integer; a map without it would throw on unboxing here.
		int option = (Integer) div.get("opt");
		switch (option) {
		case 1:
			ui.prepareContentView();
			break;
		case 2:
			ui.showExitDialog();
			break;
		}
	}

	@Override
	public void onGridUpdated(GridView grid) {
		// Expects a SimpleAdapter whose item 0 is the sort entry built above. That map is changed
		// in place, and notifyDataSetChanged redraws it.
		SimpleAdapter adapter = (SimpleAdapter) grid.getAdapter();
		@SuppressWarnings("unchecked")
		HashMap<String, Object> first = (HashMap<String, Object>) adapter
				.getItem(0);
		// sortOrder 1 shows name sorting; any other value shows modified-time sorting.
		if (ui.sortOrder == 1) {
			first.put("ItemImage", R.drawable.sort);
			first.put("ItemText", "按文件名排序");
		} else {
			first.put("ItemImage", R.drawable.sort_mt);
			first.put("ItemText", "按修改时间排序");
		}
		adapter.notifyDataSetChanged();
	}
}
