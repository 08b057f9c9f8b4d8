/*
 * Default negative-button listener that just dismisses whichever dialog was clicked.
 */
package com.tj.feige.app.utils;

import android.content.DialogInterface;

/** 默认点击后取消对话框 */
class DismissClickListener implements DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface d, int which) {
		d.dismiss();
	}
}
