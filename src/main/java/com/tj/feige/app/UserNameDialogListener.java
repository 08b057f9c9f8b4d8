/*
 * Checks the user name from the settings dialog and refuses an empty one. An accepted name is
 * saved through adHelper, shown, and set as the message service's local name. Then the dialog is
 * closed and com.tj.feige.ref is broadcast.
 */
package com.tj.feige.app;

import android.content.DialogInterface;
import android.widget.TextView;

import com.tj.feige.app.utils.CommonUtils;
import com.tj.feige.app.utils.StringUtils;

/**
 * 功能描述 ：用户名称设置监听器
 */
class UserNameDialogListener implements DialogInterface.OnClickListener {

	private final TextView tUserName;

	final FeiGeSetingUI ui;

	UserNameDialogListener(FeiGeSetingUI activity, TextView userNameInput) {
		ui = activity;
		tUserName = userNameInput;
	}

	@Override
	public void onClick(DialogInterface dialog, int i) {
		String userName = tUserName.getText().toString();
		if (StringUtils.isEmpty(userName)) {
			CommonUtils.showToast(ui, "用户名称不能为空");
		} else {
			int[] count = StringUtils.countChars(userName);
			// Uses the same weighting as group names, with each Chinese character counting two
			// toward 10. For example, 5 characters weigh 10 and pass, while 4 characters plus 3
			// letters weigh 11 and fail.
			if (count[0] > 5
					|| count[1] > 10
					|| count[0] * 2 + count[1] > 10) {
				CommonUtils
						.showToast(ui, "用户名称只能为5个汉字或10个英文字母");
			} else {
				ui.adHelper.setUserName(userName);
				ui.userNameValue.setText(userName);
				ui.messageService.setLocalName(userName);
				dialog.dismiss();
				ui.sendBroadcastAction("com.tj.feige.ref");
			}
		}
	}

}
