/*
 * Saves the default save path typed in settings through adHelper and shows it, after refusing an
 * empty entry with a toast. Any non-empty text is accepted as typed, and the dialog closes only on
 * success.
 */
package com.tj.feige.app;

import android.content.DialogInterface;
import android.widget.TextView;

import com.tj.feige.app.utils.CommonUtils;
import com.tj.feige.app.utils.StringUtils;

/**
 * 功能描述 ：保存路径设置监听器
 */
class SavePathDialogListener implements DialogInterface.OnClickListener {

	private final TextView tDefaultSavePath;

	final FeiGeSetingUI ui;

	SavePathDialogListener(FeiGeSetingUI activity, TextView savePathInput) {
		ui = activity;
		tDefaultSavePath = savePathInput;
	}

	@Override
	public void onClick(DialogInterface dialog, int i) {
		String defaultPath = tDefaultSavePath.getText().toString();
		if (StringUtils.isEmpty(defaultPath)) {
			CommonUtils.showToast(ui, "默认保存路径不能为空!");
		} else {
			ui.adHelper.setSavePath(defaultPath);
			ui.defaultPathValue.setText(defaultPath);
			dialog.dismiss();
		}
	}
}
