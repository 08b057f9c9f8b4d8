/*
 * A daemon thread takes messages from the service one at a time and saves each with the sendType
 * the message carries. stop ends the loop by clearing the flag and interrupting the thread.
 */
package com.tj.feige.app.core.transfer;

import com.tj.feige.app.AppConfig;
import com.tj.feige.app.core.MessageService;
import com.tj.feige.app.core.model.FileMessage;

/**
 * Stores every chat message the service queues, sent (sendType 1) and received (sendType 2).
 */
public class MessageStoreTask implements Runnable {
	private MessageService service;
	private boolean running = true;
	private Thread thread;

	public MessageStoreTask(MessageService service) {
		this.service = service;
		this.thread = new Thread(this, "MessageStoreTask");
		this.thread.setDaemon(true);
		AppConfig.register(this.thread);
	}

	@Override
	public void run() {
		while (this.running) {
			try {
				FileMessage msg = this.service.takeReceived();
				this.service.saveMessage(msg, msg.sendType);
			} catch (InterruptedException e) {
				return;
			} catch (Exception e) {
				// Any other failure is printed and the loop goes on with the next message, so one
				// bad message does not end storing.
				e.printStackTrace();
			}
		}
	}

	public void stop() {
		this.running = false;
		this.thread.interrupt();
	}
}
