/*
 * Announces a set of local files to one peer. Each path becomes a FileRecord that is stored in the
 * service's fileNodes map and broadcast, all records are grouped in a FileFolder tied to the
 * message id and target IP, and the serialized folder travels as the extra of one message to that
 * IP. The constructor also creates and registers a FileSendThread, which stop() shuts down.
 */
package com.tj.feige.app.core.sender;

import com.tj.feige.app.AppConfig;
import com.tj.feige.app.core.CoreConstants;
import com.tj.feige.app.core.MessageService;
import com.tj.feige.app.core.model.FileEntry;
import com.tj.feige.app.core.model.FileFolder;
import com.tj.feige.app.core.model.FileMessage;
import com.tj.feige.app.core.model.FileRecord;
import com.tj.feige.app.core.model.PeerAddress;
import com.tj.feige.app.core.transfer.FileSendThread;
import com.tj.feige.app.utils.CommonUtils;
import com.tj.feige.app.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;

public class FileSender
{
	public MessageService service;
	private FileSendThread sendThread;

	public FileSender(MessageService service) {
		this.service = service;
		sendThread = new FileSendThread(this);
		AppConfig.register(sendThread);
	}

	public void stop() {
		if (sendThread != null)
			sendThread.stopThread();
	}

	public void sendFiles(PeerAddress peer, String[] paths, ArrayList entries) {
		service.acquireWakeLock();

		FileMessage msg = new FileMessage(
				this.service.getSettings().getHostName(), 
				this.service.getSettings().getLocalIp(), 
				CoreConstants.emptyString, 
				2097440);

		msg.ip = peer.getIp();
		FileFolder directory = new FileFolder(msg.messageId, msg.ip);
		File file;
		for(int i=0; i<paths.length; i++){
			file = new File(paths[i]);
			// Only a regular file gets type 1; directories and paths that don't exist both get
			// type 2.
			int type = file.isFile() ? 1 : 2;
			String alias = file.getName();
			// entries is matched to paths by index; a shorter list or a non-FileEntry element
			// prints the exception and keeps the file's own name.
			if (entries != null) {
				try {
					alias = ((FileEntry)entries.get(i)).getName();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			FileRecord fileNode = new FileRecord(
					type, i, alias, file.getAbsolutePath(), file.length(), file.lastModified());
			
			// cachePath holds the formatted size text for display, not a path.
			fileNode.cachePath = FileUtils.formatSize(file.length());
			fileNode.downloaded = true;
			fileNode.setInfo(peer);
			service.fileNodes.put(fileNode.serial, fileNode);
			service.broadcastFileNode(fileNode);
			directory.addFile(fileNode);

		}

		// The folder is registered under its name before the message goes out.
		service.fileGroups.put(directory.name, directory);
		// The extra starts with a NUL character followed by the serialized file list.
		msg.extra = ('\000' + directory.serializeFiles());
		service.sendToAddress(msg, peer.getIp());
	}
}
