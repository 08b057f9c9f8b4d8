/*
 * Checks the port typed in settings: it must be digits only, non-empty and between 0 and 65535. A
 * valid port is saved through adHelper and shown, and the toast says it takes effect after a
 * restart.
 */
package com.tj.feige.app;

import android.content.DialogInterface;
import android.widget.TextView;

import com.tj.feige.app.utils.CommonUtils;
import com.tj.feige.app.utils.StringUtils;

/**
 * 功能描述 ：端口号设置监听器
 */
class PortDialogListener implements DialogInterface.OnClickListener {

	private final TextView tPort;

	final FeiGeSetingUI ui;

	PortDialogListener(FeiGeSetingUI activity, TextView portInput) {
		ui = activity;
		tPort = portInput;
	}

	@Override
	public void onClick(DialogInterface dialog, int i) {
		String port = tPort.getText().toString();
		// The pattern \d* also matches the empty string, so emptiness is tested separately after
		// this check.
		if (port.matches("\\d*")) {
			int p = StringUtils.toInt(port);
			if (StringUtils.isEmpty(port)) {
				CommonUtils.showToast(ui, "端口不能为空!");
			} else if (p > 65535 || p < 0) {
				CommonUtils.showToast(ui, "端口号不能小于0或大于65535");
			} else {
				ui.adHelper.setPort(p);
				ui.portValue.setText(port);
				dialog.dismiss();
				CommonUtils.showToast(ui, "重启后生效");
			}
		} else {
			CommonUtils.showToast(ui, "端口只能为数字!");
		}
	}
}
