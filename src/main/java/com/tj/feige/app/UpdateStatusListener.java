/*
 * Refreshes the settings screen's views whenever a is called, whatever status code arrives.
 */
package com.tj.feige.app;

import com.umeng.a.a;

/**
 * 功能描述 ：更新状态监听
 */
class UpdateStatusListener implements a {
	final FeiGeSetingUI ui;

	UpdateStatusListener(FeiGeSetingUI activity) {
		ui = activity;
	}

	@Override
	public void a(int i) {
		ui.initViewsAndAds();
	}

}
