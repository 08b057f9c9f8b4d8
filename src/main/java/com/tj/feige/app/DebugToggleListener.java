/*
 * Logs each new state of a settings switch and then stores it through the settings screen's
 * adHelper as the debug flag, so every toggle shows up in the debug log.
 */
package com.tj.feige.app;

import android.widget.CompoundButton;

import com.tj.feige.app.utils.Logger;

class DebugToggleListener implements CompoundButton.OnCheckedChangeListener {

	final FeiGeSetingUI ui;

	DebugToggleListener(FeiGeSetingUI activity) {
		ui = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton compoundbutton, boolean flag) {
		Logger.logDebug("onCheckedChanged-->" + flag);
		ui.adHelper.setDebugEnabled(flag);
	}
}
