/*
 * A timer task that shares one record between two sides: the transfer code calls update with the
 * bytes done, and the timer thread broadcasts that record. Both methods are synchronized on the
 * task, so a broadcast never sees a half-updated record. Once the folder is visible or the record
 * is hidden, the task cancels itself and broadcasts nothing more.
 */
package com.tj.feige.app.core.transfer;

import android.content.Intent;

import com.tj.feige.app.core.MessageService;
import com.tj.feige.app.core.model.FileFolder;
import com.tj.feige.app.core.model.FileRecord;

import java.io.File;
import java.util.TimerTask;

/**
 * Reports a transfer's progress to the file list: each run broadcasts the record with its percent
 * in retries (100 when done), the bytes done in offset and the current file's name in source.
 */
public class ProgressTask extends TimerTask {
	private MessageService service;
	private String path;
	private FileFolder folder;
	private FileRecord record;

	public ProgressTask(MessageService service, String path, FileFolder folder, FileRecord record, long rate, long done,
			boolean sending) {
		this.service = service;
		this.path = path;
		this.folder = folder;
		this.record = record;
	}

	public synchronized void update(long rate, long done, FileRecord record) {
		this.record = record;
		record.offset = done;
		record.source = new File(path).getName();
		// Percent as an integer: 512 of 2048 bytes gives 25. An empty file gives 0, and a done
		// count above the size is capped at 100.
		record.retries = record.size > 0 ? (int) Math.min(100, done * 100 / record.size) : 0;
	}

	@Override
	public synchronized void run() {
		if (folder.getVisible() || record.getHidden()) {
			cancel();
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("filenode", record);
		intent.setAction("com.tj.feige.file_send_list_ui_update");
		service.sendBroadcast(intent);
	}
}
