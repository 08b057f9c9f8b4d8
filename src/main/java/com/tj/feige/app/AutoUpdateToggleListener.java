/*
 * Forwards each check change of a settings switch straight to the settings screen's adHelper as
 * the auto-update flag, with no other effect.
 */
package com.tj.feige.app;

import android.widget.CompoundButton;

class AutoUpdateToggleListener implements CompoundButton.OnCheckedChangeListener {

	final FeiGeSetingUI ui;

	AutoUpdateToggleListener(FeiGeSetingUI activity) {
		ui = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton compoundbutton, boolean flag) {
		ui.adHelper.setAutoUpdate(flag);
	}

}
