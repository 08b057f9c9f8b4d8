package com.tj.feige.app.core.model;

import com.tj.feige.app.utils.CommonUtils;
import com.tj.feige.app.utils.FileUtils;
import com.tj.feige.app.utils.DateFormatter;

import java.io.Serializable;
import java.util.ArrayList;

public class FileFolder implements Serializable {
	public String name;
	public String path;
	public boolean expanded;
	private ArrayList files = new ArrayList();
	private boolean visible;

	public FileFolder(String name, String path) {
		this.name = name;
		this.path = path;
	}

	public void addFile(FileRecord entry) {
		this.files.add(entry);
	}

	public ArrayList getFiles() {
		return this.files;
	}

	public boolean hasFile(int id, int type) {
		for (FileRecord file : (ArrayList<FileRecord>) this.files) {
			if (file.getIndex() == id && file.getType() == type)
				return true;
		}
		return false;
	}

	public String serializeFiles() {
		StringBuffer sb = new StringBuffer();
		for (FileRecord file : (ArrayList<FileRecord>) this.files) {
			sb.append(Integer.toHexString(file.index) + ":" + file.name + ":"
					+ Long.toHexString(file.size) + ":"
					+ Long.toHexString(file.modified) + ":"
					+ Integer.toHexString(file.type) + ":"
					+ '\u0007');
		}
		return sb.toString();
	}

	public String describeFiles() {
		StringBuffer sb = new StringBuffer();
		for (FileRecord file : (ArrayList<FileRecord>) this.files) {
			sb.append("文件名称:" + file.name);
			if (file.size > 0) {
				sb.append("\r\n大小:" + FileUtils.formatSize(file.size));
			}

			if (file.modified > 0) {
				sb.append("\r\n修改时间:" + DateFormatter.formatDate(file.modified));
			}

			sb.append("\r\n");
		}

		return sb.toString();
	}

	public FileRecord findFileById(int id) {
		FileRecord copy = null;
		for (FileRecord file : (ArrayList<FileRecord>) this.files) {
			if (file.index == id) {
				copy = file;
				break;
			}
		}
		return copy;
	}

	public void removeFileById(int id) {
		for (int i = 0; i < this.files.size(); i++)
			if (((FileRecord) this.files.get(i)).index == id) {
				this.files.remove(i);
				break;
			}
	}

	public boolean getVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setFiles(ArrayList files) {
		this.files = files;
	}
}
