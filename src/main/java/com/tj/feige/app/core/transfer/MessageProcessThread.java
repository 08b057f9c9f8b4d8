/*
 * Daemon loop that takes messages from the service one at a time and dispatches each by its
 * command to the service's user, reply, acknowledgement, file and chat handlers.
 */
package com.tj.feige.app.core.transfer;

import com.tj.feige.app.AppConfig;
import com.tj.feige.app.core.CoreConstants;
import com.tj.feige.app.core.MessageService;
import com.tj.feige.app.core.model.FileMessage;
import com.tj.feige.app.utils.Logger;
import com.tj.feige.app.utils.MessageUtils;

//处理消息
public class MessageProcessThread extends Thread {
	private MessageService service;
	private boolean running = true;

	public MessageProcessThread(MessageService service) {
		super("MessageProcessThread");
		this.service = service;

		this.setDaemon(true);
		AppConfig.register(this);
	}

	@Override
	public void run() {
		// An exception from one message is printed, and the loop goes on with the next message.
		while (this.running)
			try {

				FileMessage msg = this.service.takeOutgoing();
				processMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	public void processMessage(FileMessage message) {
		// options keeps the high bits, which carry flags such as 0x200000, and command is cut to
		// its low byte before the switch.
		int options = message.options = MessageUtils.highBits(message.command);
		//是从message.length中取得命令
		message.command = MessageUtils.lowByte(message.command);
		switch (message.command) 
		{
			case 0:
				Logger.logInfo("空报文------------>");
				break;
			case 1:
				if (!(message.ip.equals(CoreConstants.emptyString))) {
					this.service.registerUser(message);
					this.service.broadcastMessage(message);
				}
				
				break;
			case 2:
				this.service.removeUser(message.ip);
				break;
			case 3:
		  		this.service.registerUser(message);
		  		break;
			// Case 32 has no break, so it continues into the handling below.
			case 32:
				this.service.sendReply(message);
			case 288:
				this.service.sendReply(message);
				this.service.onAck(message);
	
				// The 0x200000 option sends the message to file-request handling instead of chat.
				if ((options & 0x200000) != 0)
					this.service.onFileRequest(message);
				else {
					this.service.onChatMessage(message);
				}
				break;
	
			case 33:
				this.service.clearUnread(message);
				this.service.findUser(message);
				break;
			case 97:
				Logger.logInfo("取消文件传书了。。。。");
				break;
			default:
		}
	}

	/**
	 * The flag is read only between messages, so the loop ends after the current take returns.
	 */
	public void stopThread() {
		this.running = false;
		
		Logger.logDebug("MessageProcessThread->StopThread");
	}
}
