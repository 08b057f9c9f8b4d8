/*
 * Reacts to the broadcasts the service listens for. Any action starting with "android.net." makes
 * the service search for peers again. Each of the three app actions shows a toast in the service's
 * context, built from the intent's extras.
 */
package com.tj.feige.app.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tj.feige.app.core.MessageService;
import com.tj.feige.app.core.model.FileMessage;
import com.tj.feige.app.core.model.FileRecord;
import com.tj.feige.app.utils.CommonUtils;

/**
 * The service's receiver: a network change starts a new search; transfer, port and delivery
 * failures are told to the user.
 */
public class MessageServiceReceiver extends BroadcastReceiver {
	private final MessageService service;

	public MessageServiceReceiver(MessageService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// This is a prefix test, so every android.net action delivered here triggers a search.
		if (action.startsWith("android.net.")) {
			service.startSearchTask();
		} else if ("file_send_showToast".equals(action)) {
			// FileSendConnection sends "file_send_showToast" after a file was sent, with the
			// record under "filenode".
			FileRecord node = (FileRecord) intent.getSerializableExtra("filenode");
			CommonUtils.showToast(service, "文件[" + node.name + "]发送完成");
		} else if ("com.tj.feige.port_error".equals(action)) {
			CommonUtils.showToast(service, "端口" + service.getUdpPort() + "被占用,请在设置中更换端口", 1);
		} else if ("com.tj.feige.CHECK_MESSAGE_SEND_FAILE".equals(action)) {
			FileMessage msg = (FileMessage) intent.getSerializableExtra("CHECK_MESSAGE_SEND_FAILE_KEY");
			// As in the chat screen, only the text before the first NUL character is shown.
			CommonUtils.showToast(service, "消息[" + msg.extra.split("\000")[0] + "]发送失败,对方可能已经离线", 1);
		}
	}
}
