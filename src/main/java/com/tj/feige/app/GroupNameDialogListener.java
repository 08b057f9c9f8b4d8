/*
 * Checks the group name typed in settings. When it fits, it is saved through adHelper, shown, and
 * the dialog is closed. It is then set as the message service's local group, and com.tj.feige.ref
 * is broadcast.
 */
package com.tj.feige.app;

import android.content.DialogInterface;
import android.widget.TextView;

import com.tj.feige.app.utils.CommonUtils;
import com.tj.feige.app.utils.StringUtils;

/**
 * 功能描述 ：组名设置监听器
 */
class GroupNameDialogListener implements DialogInterface.OnClickListener {

	private final TextView tGroupName;

	final FeiGeSetingUI ui;

	GroupNameDialogListener(FeiGeSetingUI activity, TextView groupNameInput) {
		ui = activity;
		tGroupName = groupNameInput;
	}

	@Override
	public void onClick(DialogInterface dialog, int i) {
		String groupName = tGroupName.getText().toString();
		int[] count = StringUtils.countChars(groupName);
		// Going by the toast, count[0] counts Chinese characters and count[1] letters, and each
		// Chinese character weighs two toward 10. For example, 3 plus 4 weighs 10 and passes,
		// while 3 plus 5 weighs 11 and is refused.
		if (count[0] > 5
				|| count[1] > 10
				|| count[0] * 2 + count[1] > 10) {
			CommonUtils.showToast(ui, "组名称只能为5个汉字或10个英文字母");
		} else {
			ui.adHelper.setGroupName(groupName);
			ui.groupNameValue.setText(groupName);
			dialog.dismiss();
			ui.messageService.setLocalGroup(groupName);
			ui.sendBroadcastAction("com.tj.feige.ref");
		}
	}

}
