/*
 * Serializable holder for a file's name, path, hash, modification time, remark and flags, exposed
 * partly through getters and setters and partly through public fields.
 */
package com.tj.feige.app.core.model;

import java.io.Serializable;

public class FileEntry implements Serializable {
	public int type;
	private String name;
	private String path;
	private String hash;
	private long lastModified;
	/**
	 * checked and the public selected field are separate flags; setting one does not change the
	 * other.
	 */
	private boolean checked;
	public boolean selected = false;
	public int id; 
	
	private String remark;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public boolean getChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public String getHash() {
		return hash;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}

	public long getLastModified() {
		return lastModified;
	}

	public void setLastModified(long lastModified) {
		this.lastModified = lastModified;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
