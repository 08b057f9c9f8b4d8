/*
 * Appends an incoming message to the open chat's list when it comes from the chat's peer, matched
 * by IP address, and redraws the list.
 */
package com.tj.feige.app.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tj.feige.app.FeiGeChatUI;
import com.tj.feige.app.core.model.FileMessage;
import com.tj.feige.app.core.model.Option;
import com.tj.feige.app.utils.DateFormatter;

/**
 * Shows a message from this chat's peer in the open chat.
 */
public class MessageChatBroadcastReceiver extends BroadcastReceiver {
	private final FeiGeChatUI chat;

	public MessageChatBroadcastReceiver(FeiGeChatUI chat) {
		this.chat = chat;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		FileMessage msg = (FileMessage) intent.getSerializableExtra("message");
		// Messages with no payload, messages that arrive before the chat has a peer and messages
		// from any other address are left alone.
		if (msg == null || chat.chatUser == null || !chat.chatUser.getIp().equals(msg.ip)) {
			return;
		}
		// Only the text before the first NUL character is shown, so "hi" followed by a NUL and "x"
		// shows as "hi"; an empty text adds no row.
		String text = msg.extra.split("\000")[0];
		if (!"".equals(text)) {
			chat.messages.add(new Option(msg.sender, DateFormatter.formatNow("HH:mm:ss"), text));
			chat.messageAdapter.notifyDataSetChanged();
		}
	}
}
