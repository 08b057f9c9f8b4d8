/*
 * Builds one outgoing message. Each instance gets a numeric id when created, keeps sender, host
 * and command data, and turns them into GBK bytes as a colon-separated header. toBytes appends the
 * sender after the NUL, while encodeHeader stops at the NUL and logs the text. Two messages are
 * equal, and hash alike, exactly when their messageIds match.
 */
package com.tj.feige.app.core.model;

import com.tj.feige.app.utils.Logger;
import com.tj.feige.app.utils.StringUtils;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

public class FileMessage implements Serializable {

	/**
	 * Shared by all instances and bumped on each generateId call, so ids made from the same
	 * ten-digit prefix still differ.
	 */
	static int counter = 1;

	public String version = "1";

	public PeerAddress address;

	/**
	 * Assigned in the field initializer, so the id exists before the constructor body runs.
	 */
	public String messageId = generateId();
	public String userName = "";
	public String hostName = "";
	public String extra = "";
	public String sender;


	private long timestamp = System.currentTimeMillis();

	public String ip;

	public int tries = 1;
	
	public int options;
 
	public int command;

	public boolean sent = false;
	
	public int retries = 0;
    
	public int sendType;
	
	public int notifyId;

	public FileMessage(String userName, String sender, String hostName,
			int command) {
		this.userName = userName;
		this.hostName = hostName;
		this.sender = sender;
		this.command = command;
	}

	public String generateId() {
		// Keeps the first ten digits of the millisecond clock and adds the counter; for example,
		// 1234567890123 with counter 3 gives 1234567893 and the counter becomes 4.
		String prefix = new Long(System.currentTimeMillis()).toString()
				.substring(0, 10);
		return new Long(StringUtils.toLong(prefix) + counter++).toString();
	}

	/**
	 * Fields are joined by ':', so colons in userName and hostName become '_'. A NUL character
	 * separates the header from the sender, and the string is encoded as GBK.
	 */
	public byte[] toBytes() throws UnsupportedEncodingException {
		String msg = version + ":" + messageId + ":"
				+ userName.replaceAll(":", "_") + ":" + hostName.replaceAll(":", "_")
				+ ":" + command + ":" + extra + '\000' + sender;
		return msg.getBytes("GBK");
	}

	public byte[] encodeHeader() throws UnsupportedEncodingException {
		String msg = version + ":" + messageId + ":" + userName.replaceAll(":", "_")
			 + ":" + hostName.replaceAll(":", "_") + ":" + command + ":" + extra  + '\000';
		Logger.logInfo("getFileMessageObj-->" + msg);
		return msg.getBytes("GBK");
	}

	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((this.messageId == null) ? 0 : this.messageId.hashCode());
		return result;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;

		FileMessage other = (FileMessage) obj;
		if (this.messageId == null) {
			if (other.messageId != null)
				return false;
		} else if (!this.messageId.equals(other.messageId))
			return false;
		return true;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
