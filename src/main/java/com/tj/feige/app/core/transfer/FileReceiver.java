/*
 * Runs a daemon thread, started from the constructor, that receives datagrams on the service's UDP
 * socket. Each datagram is decoded by MessageUtils.parseMessage as GBK text tagged with the
 * sender's IP, and the resulting FileMessage goes on the service's sendQueue. Packets that do not
 * parse are dropped, and receive errors are logged without ending the loop.
 */
package com.tj.feige.app.core.transfer;

import com.tj.feige.app.AppConfig;
import com.tj.feige.app.core.MessageService;
import com.tj.feige.app.core.model.FileMessage;
import com.tj.feige.app.utils.Logger;
import com.tj.feige.app.utils.MessageUtils;

import java.net.DatagramPacket;

/**
 * Listens on the service's UDP socket and queues every packet it can parse for
 * MessageProcessThread.
 */
public class FileReceiver implements Runnable {
	private MessageService service;
	private boolean running = true;

	public FileReceiver(MessageService service) {
		this.service = service;
		Thread thread = new Thread(this, "FileReceiver");
		thread.setDaemon(true);
		AppConfig.register(thread);
	}

	@Override
	public void run() {
		// 65507 bytes is the largest UDP payload over IPv4, so no datagram is cut short. The one
		// buffer is reused, so a packet's bytes hold only until the next receive.
		byte[] buffer = new byte[65507];
		// stop() takes effect only between packets, since receive blocks until a datagram or an
		// error arrives.
		while (this.running && this.service.socket != null) {
			try {
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				this.service.socket.receive(packet);
				FileMessage msg = MessageUtils.parseMessage(packet.getData(), packet.getLength(),
						packet.getAddress().getHostAddress(), "GBK");
				if (msg != null) {
					this.service.sendQueue.put(msg);
				}
			} catch (Exception e) {
				Logger.logDebug("FileReceiver-->" + e.getMessage());
			}
		}
	}

	public void stop() {
		this.running = false;
	}
}
