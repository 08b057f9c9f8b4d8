/*
 * Supplies the directory screen's transfer popup menu and acts on a choice. getItems offers phone
 * storage (id 2), the SD card (id 1) and, unless option is 10000, apps (id 4). Every choice sets
 * fromSaved first, and the root ids switch the root to the same number.
 */
package com.tj.feige.app;

import com.tj.feige.app.core.listener.ItemCallback;
import com.tj.feige.app.core.model.PopupMenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述 ：传送菜单数据源
 */
class MenuDataProvider implements ItemCallback {

	final FeiGeDirUI ui;

	MenuDataProvider(FeiGeDirUI activity) {
		ui = activity;
	}

	@Override
	public void onItemSelected(PopupMenuItem selected) {
		int selection = selected.getId();
		ui.fromSaved = true;
		switch (selection) {
		case 1:
			ui.switchRoot(1);
			break;
		case 2:
			ui.switchRoot(2);
			break;
		case 3:
			// Id 3 re-lists the view and then retitles the item from sortOrder: 1 means by file
			// name, and any other value means by modified time.
			ui.prepareContentView();
			if (ui.sortOrder == 1) {
				selected.setTitle("按文件名排序");
			} else {
				selected.setTitle("按修改时间排序");
			}
			break;
		case 4:
			ui.switchRoot(4);
			break;
		}
	}

	@Override
	public List getItems() {
		List<PopupMenuItem> menu=new ArrayList<PopupMenuItem>();
		List<PopupMenuItem> ml=new ArrayList<PopupMenuItem>();
		PopupMenuItem[] items;
		ml.add(new PopupMenuItem("切换手机内存卡",2));
		ml.add(new PopupMenuItem("切换SDCARD卡",1));
		if(ui.option!=10000){
			ml.add(new PopupMenuItem("应用",4));
		}
		items=ml.toArray(new PopupMenuItem[0]);
		for (int i=0;i < items.length;i++) {
			menu.add(items[i]);
		}
		return menu;
	}

}
