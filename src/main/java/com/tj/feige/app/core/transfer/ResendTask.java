/*
 * Periodically resends the pending messages kept in the service's unreadByIp map, one per IP.
 * After a fixed number of tries it drops the entry and broadcasts a failure.
 */
package com.tj.feige.app.core.transfer;

import android.content.Intent;

import com.tj.feige.app.core.MessageService;
import com.tj.feige.app.core.model.FileMessage;
import com.tj.feige.app.utils.Logger;

import java.util.Iterator;
import java.util.TimerTask;

public class ResendTask extends TimerTask
{
	MessageService service;

	private final int maxRetries = 5;
	
	private final long timeoutMillis = 3000L;
	public static int checkInterval = 1000;

	public ResendTask(MessageService service) {
		this.service=service;
		
		// Schedules itself on construction: the first run comes after 1000 ms, then one every 1000
		// ms.
		this.service.timer.schedule(this, checkInterval, checkInterval);
	}

	@Override
	public void run() {
		try {
			Iterator ips = this.service.unreadByIp.keySet().iterator();

			while (ips.hasNext()) {
				String ip = (String)ips.next();
				FileMessage message = (FileMessage)this.service.unreadByIp.get(ip);

				if (message != null) {
					// A message is due 3000 ms after its timestamp, and each resend resets that
					// timestamp. Starting from tries 0 at time 0, it goes out again near 3, 6, 9,
					// 12 and 15 s.
					if ((message.tries < this.maxRetries) && 
							(isTimedOut(message.getTimestamp(), System.currentTimeMillis())) && (this.service.unreadByIp.containsKey(ip))) {

						this.service.sendPacket(message);

						message.setTimestamp(System.currentTimeMillis());
						
						Logger.logInfo("消息重发中--->"+message.tries);

						message.tries++;
					}

					// the last try, too, has its full time for an answer
					if ((message.tries >= this.maxRetries) && (isTimedOut(message.getTimestamp(), System.currentTimeMillis()))) {
						// Removing through the key-set iterator drops the entry from the map
						// itself.
						ips.remove();

						notifySendFailure(message);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void notifySendFailure(FileMessage message) {
		if (message == null) {
			return;
		}

		Intent intent = new Intent();
		intent.setAction("com.tj.feige.CHECK_MESSAGE_SEND_FAILE");
		intent.putExtra("CHECK_MESSAGE_SEND_FAILE_KEY", message);

		this.service.sendBroadcast(intent);
	}

	private boolean isTimedOut(long sendTime, long currTime) {
		return currTime - sendTime >= timeoutMillis;
	}
}
