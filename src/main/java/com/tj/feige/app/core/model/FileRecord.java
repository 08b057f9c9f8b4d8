/*
 * Plain serializable record for one file in a file list, carrying its index, name, size,
 * modification time and transfer fields. Every instance draws a serial number from a static
 * counter. getInfo creates the PeerAddress on first use, so it never returns null.
 */
package com.tj.feige.app.core.model;

import java.io.Serializable;

/**
 *发送文件列表消息对应的对象 
 */
public class FileRecord implements Serializable {

	public int index;// 文件索引
	public String name;// 文件名
	public long size;// 文件大小
	public int retries = 0;
	public int serial = nextSerial();
	public long offset;
	public boolean pinned = false;
	public boolean downloaded;
	public long modified;
	public String note;
	
	private PeerAddress info;

	public String source;
	public String cachePath;
	public String downloadUrl;

	/**
	 * Starts at 5000, so the first record made gets serial 5000 and the next gets 5001.
	 */
	private static int nextId = 5000;

	private String label;
	public int type;
	private boolean hidden;

	public FileRecord() {
	}

	public FileRecord(int type, String name, String label, long size,
			long modified, String note) {
		this.name = name;
		this.size = size;
		this.modified = modified;
		this.note = note;
		this.type = type;
		this.label = label;
	}

	public FileRecord(int type, int index, String name, String label,
			long size, long modified) {
		// The index-taking constructor reuses the other one, passing an empty note.
		this(type, name, label, size, modified, "");
		this.index = index;
	}

	private int nextSerial() {
		return nextId++;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public int getIndex() {
		return index;
	}

	public String getLabel() {
		return label;
	}

	public int getType() {
		return type;
	}

	public String makeStamp() {
		String timestamp = new Long(System.currentTimeMillis()).toString();
		// Drops the first five digits of the millisecond time; for example, 1234567890123 becomes
		// 67890123.
		return timestamp.substring(5, timestamp.length());
	}

	public boolean getHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public PeerAddress getInfo() {
		if (info == null)
			info = new PeerAddress();

		return info;
	}

	public void setInfo(PeerAddress info) {
		this.info = info;
	}

}
