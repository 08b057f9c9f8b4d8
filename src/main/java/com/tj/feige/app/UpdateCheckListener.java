/*
 * Reacts to an update-check result code, and every code first refreshes the settings views. Code 0
 * then hands the response to b.a, and codes 1, 2 and 3 show the up-to-date, wifi-only and
 * network-failure toasts. Code 4 or any other code does nothing more.
 */
package com.tj.feige.app;

import com.tj.feige.app.utils.CommonUtils;
import com.umeng.a.b;
import com.umeng.a.e;
import com.umeng.a.f;

/**
 * 功能描述 ：自动升级监听器
 */
class UpdateCheckListener implements e {

	final FeiGeSetingUI ui;

	UpdateCheckListener(FeiGeSetingUI activity) {
		ui = activity;
	}

	@Override
	public void a(int i, f updateresponse) {
		switch (i) {
		case 0:
			ui.initViewsAndAds();
			b.a(ui, updateresponse);
			break;
		case 1:
			ui.initViewsAndAds();
			CommonUtils.showToast(ui, "当前已经是最新版本");
			break;
		case 2:
			ui.initViewsAndAds();
			CommonUtils.showToast(ui, "没有wifi连接,只在wifi下更新");
			break;
		case 3:
			ui.initViewsAndAds();
			CommonUtils.showToast(ui, "更新失败,请检查网络是否正常");
			break;
		case 4:
		default:
			ui.initViewsAndAds();
			break;
		}
	}

}
