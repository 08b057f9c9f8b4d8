/*
 * Downloads the files of one received FileFolder from the sending peer, opening one TCP connection
 * per top-level record. run() walks the folder's visible records and calls receiveFile for each.
 * receiveFile sends a request naming the folder number and record index, then either copies raw
 * bytes into a new local file or, for a directory, passes the stream to receiveDirectory.
 * receiveDirectory reads a series of headers through readNode and writes each contained file with
 * writeFileData. Progress goes to ProgressTask instances on a Timer created per receiveFile call,
 * and the wake lock is released when run() finishes.
 */
package com.tj.feige.app.core.transfer;

import android.content.Intent;

import com.tj.feige.app.core.CoreConstants;
import com.tj.feige.app.core.MessageService;
import com.tj.feige.app.core.model.FileFolder;
import com.tj.feige.app.core.model.FileMessage;
import com.tj.feige.app.core.model.FileRecord;
import com.tj.feige.app.utils.CommonUtils;
import com.tj.feige.app.utils.FileUtils;
import com.tj.feige.app.utils.Logger;
import com.tj.feige.app.utils.StringUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Timer;

public class FileReceiveThread extends Thread
{
	private MessageService service;
	/**
	 * The folder being fetched: its path is used as the sender's host and its name, parsed as a
	 * number, identifies it in requests.
	 */
	private FileFolder session;
	private FileRecord currentNode;

	public FileReceiveThread(MessageService service, FileFolder directory) {
		super("FileReceiveThread");
		this.service = service;
		this.session = directory;
	}

	@Override
	public void run() {
		if (this.session != null)
			receiveAll();
		else {
			int number = StringUtils.toInt(this.currentNode.downloadUrl);
			receiveFile(this.currentNode, null, null, null, null, number);
		}

		// Reached after either branch, since receiveFile catches its own exceptions.
		this.service.releaseWakeLock();
	}

	public void receiveAll() {
		// The same number is sent in every request and names the notification cancelled at the
		// end.
		int number = StringUtils.toInt(this.session.name);
		for (FileRecord node : (ArrayList<FileRecord>) this.session.getFiles()) {
			// Hidden records are skipped here; the same flag also stops a transfer already
			// running.
			if (node.getHidden()) {
				continue;
			}

			node.cachePath = FileUtils.formatSize(node.size);
			receiveFile(node, null, null, null, null, number);
		}
		this.service.cancelNotification(number);
	}

	/**
	 * Finds a free name by recursion: if /save/a.txt exists, the next try is /save/a(1).txt, then
	 * a(2).txt, and so on. A pinned record stops at the first path even if it exists, so that file
	 * is overwritten.
	 */
	public static File findAvailableFile(String path, String directory,
			String name, String extension, int counter, FileRecord node) {
		File file = new File(path);
		if ((file.exists()) && (!node.pinned)) {
			return findAvailableFile(directory + File.separator + name + "("
					+ counter + ")." + extension, directory, name, extension,
					counter + 1, node);
		}
		return file;
	}

	/**
	 * Same search for a directory name without an extension part: A, A(1), A(2) and so on.
	 */
	public static File findAvailableDir(String path, String directory,
			String name, String extension, int counter, FileRecord node) {
		File file = new File(path);
		if ((file.exists()) && (!node.pinned)) {
			return findAvailableDir(directory + File.separator + name + "("
					+ counter + ")", directory, name, extension, counter + 1,
					node);
		}
		return file;
	}

	/**
	 * Fetches one top-level record and broadcasts success. Every exception is caught here, so one
	 * failed record never stops the remaining ones in receiveAll.
	 */
	private void receiveFile(FileRecord node, FileOutputStream fileOut,
			OutputStream toStream, InputStream fromStream, Socket socket,
			int number) {
		String localPath = "";
		Socket client = null;
		Timer timer = new Timer();
		boolean complete = false;
		try {
			// The port is the service's getUdpPort value, which is also the one FileSendThread
			// listens on.
			client =new Socket(this.session.path, this.service.getUdpPort());
			this.service.showFileReceiveNotification(node);
			File localFile;
			toStream = client.getOutputStream();
			fromStream = client.getInputStream();
			int fileType = node.type;
			
			FileMessage message = this.service.newMessage();
			// These types are all copied as a single raw byte stream; type 2 is handled as a
			// directory below.
			if ((fileType == 1)
					|| (fileType == 101)
					|| (fileType == 36865)
					|| (fileType == 4097)
					|| (fileType == 8001)) {
				message.command = 96;
				// Request fields are folder number, record index and offset 0, each in hex and
				// ended by ':'; folder 26 and index 3 give "1a:3:0:".
				message.extra = (Integer.toHexString(number) + ":"
						+ Integer.toHexString(node.getIndex()) + ":"
						+ Integer.toHexString(0) + ":");
				byte[] buf = message.toBytes();

				toStream.write(buf);
				toStream.flush();

				String saveDirPath = "";
				// With expanded set, the file goes into the directory named by getUserName,
				// falling back to the save path when that is blank.
				if (this.session.expanded) {
					saveDirPath = this.service.getUserName();
					if (StringUtils.isBlank(saveDirPath))
						saveDirPath = this.service.getSettings().getSavePath();
				}
				else {
					saveDirPath = this.service.getSettings().getSavePath();
				}

				File saveDir = new File(saveDirPath);
				// mkdir creates one level only, so if its parent is missing the FileOutputStream
				// below fails into the catch.
				if (!saveDir.exists())
					saveDir.mkdir();

				// entryName keeps only the last path element of the name the sender gave.
				String fileName = entryName(node.name);
				String extension = FileUtils.getExtension(fileName);
				String name = FileUtils.removeExtension(fileName);

				localPath = saveDirPath + File.separator + name + "."
						+ extension;

				localFile = findAvailableFile(localPath, saveDirPath, name,
						extension, 1, node);

				fileOut = new FileOutputStream(localFile);

				node.setLabel(localFile.getAbsolutePath());
				this.service.addFileNode(node);

				long size = node.size;
				long start = System.currentTimeMillis();
				ProgressTask progressTask = new ProgressTask(this.service,
						localFile.getAbsolutePath(), this.session, node, 0L, 0L,
						false);

				boolean isFirstTime = true;
				byte[] buffer = new byte[512];
				long speed = 0L;
				long totalReceived = 0L;

				// The loop ends at end of stream, on cancel, or once size bytes are counted; only
				// the last case counts as complete.
				int received = fromStream.read(buffer);
				while ((received != -1)) {
					fileOut.write(buffer, 0, received);
					fileOut.flush();
					totalReceived += received;
					long duration = System.currentTimeMillis() - start;
					try {
						// If no millisecond has passed yet, the division throws and speed keeps
						// its previous value.
						speed = totalReceived / duration;
					} catch (Exception e) {
					}

					if ((this.session.getVisible()) || (node.getHidden())) {
						Logger.logInfo("接收取消了....");
						break;
					}
					// The first chunk starts the progress task with delay and period
					// CoreConstants.maxItems; later chunks only feed it new figures.
					if (isFirstTime) {
						timer.schedule(progressTask, CoreConstants.maxItems,
								CoreConstants.maxItems);
						isFirstTime = false;
					} else {
						progressTask.update(speed, totalReceived, node);
					}
					if (totalReceived >= size) {
						break;
					}
					received = fromStream.read(buffer);
				}
				fileOut.flush();
				complete = totalReceived >= size;
				if (progressTask != null)
					progressTask.cancel();
				
			} else if (fileType == 2) {
				message.command = 98;
				message.extra = (Integer.toHexString(number) + ":"
						+ Integer.toHexString(node.getIndex()) + ":"
						+ Integer.toHexString(0) + ":");

				byte[] buf = message.toBytes();

				toStream.write(buf);
				toStream.flush();
				// complete is set only if receiveDirectory returns without throwing.
				receiveDirectory(timer, fromStream, node);
				complete = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeStreams(fileOut, toStream, fromStream);
			closeSocket(client);

			// Cancelling the timer also stops any progress task still scheduled on it.
			timer.cancel();
			this.service.removeEmptyFileGroup(number);

			// The UI update goes out only for a finished transfer that was not cancelled, and it
			// uses the service's stored record with retries set to 100.
			if (complete && (!this.session.getVisible()) && (!node.getHidden())
					&& (node != null)) {
				FileRecord fn = (FileRecord) this.service.fileNodes
						.get(node.serial);
				if (fn != null) {
					Intent intent = new Intent();
					fn.retries = 100;
					intent.putExtra("filenode", fn);

					intent.setAction("com.tj.feige.file_send_list_ui_update");
					this.service.sendBroadcast(intent);
				}
			}
		}
	}

	/**
	 * Copies exactly size bytes of one file out of the shared directory stream. Progress is
	 * reported against node, while the label and the cancel flag come from folderNode.
	 */
	private void writeFileData(Timer timer, String localPath,
			long size, InputStream fromStream, FileRecord node,
			FileRecord folderNode) throws IOException {
		byte[] buffer = new byte[512];
		ProgressTask progressTask = null;
		DataOutputStream toStream = null;
		try {
			File localFile = new File(localPath);
			if (!localFile.exists()) {
				localFile.createNewFile();
			}
			folderNode.setLabel(localFile.getAbsolutePath());
			this.service.addFileNode(folderNode);
			
			toStream = new DataOutputStream(new FileOutputStream(localFile));
			long start = System.currentTimeMillis();
			long totalReceived = 0L;
			
			progressTask = new ProgressTask(this.service, localPath, this.session, node, 0L, 0L, false);
			boolean isFirstTime = true;
			
			int chunkSize = 512;
			int received = -1;
			long speed = 0L;
			
			while (true) {
				if (fromStream != null) {
					// Never reading past the file's own bytes leaves the next header in the
					// stream. A size of 1300 reads 512, 512, then 276, and a size of 0 reads
					// nothing and leaves an empty file.
					if (chunkSize > size) {
						chunkSize = (int)size;
					}
					received = fromStream.read(buffer, 0, chunkSize);
				}

				totalReceived += received;
				long duration = System.currentTimeMillis() - start;
				try {
					speed = totalReceived / duration;
				} catch (Exception e) {
				}
				if (isFirstTime) {
					timer.schedule(progressTask, CoreConstants.maxItems,
							CoreConstants.maxItems);
					isFirstTime = false;
				} else {
					progressTask.update(speed, totalReceived, node);
				}
				if ((this.session.getVisible()) || (folderNode.getHidden())) {
					Logger.logInfo("接收取消了....");
					break;
				}
				// End of stream before size bytes arrive is raised as an error, but only after the
				// progress update and the cancel check.
				if (received == -1) {
					throw new EOFException();
				}
				size -= received;
				toStream.write(buffer, 0, received);
				if (size <= 0L)
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// the folder's stream is no longer in step, so the whole receive stops
			throw e;
		} finally {
			if (toStream != null)
				try {
					toStream.flush();
					toStream.close();
				} catch (IOException e) {
				}
			if (progressTask != null)
				progressTask.cancel();
		}
	}

	/**
	 * Rebuilds a directory tree from a sequence of headers. Type 2 opens a directory, type 3
	 * returns to the parent, and file types are followed by their bytes. For example, headers A
	 * (type 2), x (type 1) and type 3 raise nestLevel to 1, write A/x, then bring nestLevel back
	 * to 0, which ends the loop.
	 */
	private void receiveDirectory(Timer timer, InputStream fromStream,
			FileRecord folderNode) throws IOException {
		if (!folderNode.getHidden()) {
			String saveDirPath = "";
			if (this.session.expanded) {
				saveDirPath = this.service.getUserName();
				if (StringUtils.isBlank(saveDirPath))
					saveDirPath = this.service.getSettings().getSavePath();
			} else {
				saveDirPath = this.service.getSettings().getSavePath();
			}

			File saveDir = new File(saveDirPath);
			if (!saveDir.exists()) {
				saveDir.mkdir();
			}
			int nestLevel = 0;
			
			while (!folderNode.getHidden()) {
				FileRecord fn = readNode(fromStream);
				if (fn == null) {
					throw new EOFException();
				}
				fn.serial = folderNode.serial;
				fn.name = entryName(fn.name);
				if (fn.type == 1) {
					writeFileData(timer, saveDirPath + File.separator
							+ fn.name, fn.size, fromStream, fn, folderNode);
				} else if (fn.type == 2) {
					// Only the top directory gets a free name such as A(1); inner directories are
					// new inside it, so their names are used as sent.
					if (nestLevel == 0)
						saveDirPath = findAvailableDir(
								saveDirPath + File.separator + fn.name,
								saveDirPath, fn.name, "", 1, folderNode)
								.getPath();
					else {
						saveDirPath = saveDirPath + File.separator
								+ fn.name;
					}
					File directory = new File(saveDirPath);
					// If the directory already exists, mkdir returns false and the files are still
					// written into it.
					directory.mkdir();

					nestLevel++;
				} else if (fn.type == 3) {
					saveDirPath = parentPath(saveDirPath);
					nestLevel--;
				} else if (fn.type == 101) {
					writeFileData(timer, saveDirPath + File.separator
							+ fn.name, fn.size, fromStream, fn, folderNode);

				} else if (fn.type == 36865) {
					writeFileData(timer, saveDirPath + File.separator
							+ fn.name, fn.size, fromStream, fn, folderNode);
				} else if (fn.type == 4097) {
					writeFileData(timer, saveDirPath + File.separator
							+ fn.name, fn.size, fromStream, fn, folderNode);
				} else if (fn.type == 8001) {
					writeFileData(timer, saveDirPath + File.separator
							+ fn.name, fn.size, fromStream, fn, folderNode);
				}

				// The read ends when the tree closes back to level 0, or after one entry if the
				// first header is not a directory.
				if (nestLevel <= 0)
					break;
			}
		}
	}

	/**
	 * Parses one header of the form hex length ':' name ':' hex size ':' hex type ':'. It returns
	 * null on end of stream or on any malformed field, and receiveDirectory treats null as end of
	 * stream.
	 */
	private FileRecord readNode(InputStream in) {
		FileRecord fn = new FileRecord();
		
		try {
			// DataInputStream adds no buffering, so wrapping the same stream takes no bytes beyond
			// those actually read.
			DataInputStream dataInput = new DataInputStream(in);
			String lenString = readLine(dataInput, 100);
			if ((lenString == null) || (StringUtils.isBlank(lenString))) {
				return null;
			}

			int headLen = lenString.length();
			int len = Integer.parseInt(lenString, 16);
			// The length counts its own digits and the colon: the header "2a:" means 42 bytes, so
			// 39 remain to read.
			len -= (headLen + 1);
			if (len <= 0)
				return null;
			
			byte[] buf = new byte[len];
			int retval = in.read(buf, 0, len);
			if (retval < 0) {
				return null;
			}
			// a header that arrives in several segments is read to its end
			dataInput.readFully(buf, retval, len - retval);
			
			String content = new String(buf, "GBK");
			Logger.logInfo("read-->" + content);
			
			// an escaped colon (doubled) belongs to the field, so the search goes on after it
			int from = 0;
			// Takes three fields, each time cutting content after the field's closing colon. In a
			// run of colons, an even count is escaped text and an odd count ends the field, its
			// last colon being the separator. So "a::b:" yields the name a::b, with the colons
			// left doubled.
			for (int i = 0; i < 3;) {
				int p = content.indexOf(":", from);
				if (p < 0) {
					return null;
				}
				
				int c = 1;
				boolean isEnd = true;
				
				do {
					p++;
					// p stops on the first character after the colon run; content that ends in
					// colons throws here and yields null.
					int digit = content.charAt(p);
					
					if (digit != ':')
						break;
					c++;
				}while(isEnd);
				
				if (c % 2 == 0) {
					from = p;
					continue;
				}
	
				switch (i) {
				case 0:
					fn.name = content.substring(0, p - 1);
					break;
				case 1:
					long len2 = 0;
					try {
						len2 = Long.parseLong(content.substring(0, p - 1), 16);
					} catch (Exception localException) {
						return null;
					}
					
					fn.size = len2;
					
					break;
				case 2:
					int type = 0;
					try {
						type = Integer.parseInt(content.substring(0, p - 1), 16);
					} catch (Exception localException1) {
						return null;
					}
					
					fn.type = type;
				}

				content = content.substring(p);
				from = 0;
				i++;
			}

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		return fn;
	}

	/**
	 * Reads one byte at a time up to ':' (byte 58) or limit - 1 bytes. The colon is overwritten
	 * with 0, which trim drops along with the unused zero bytes. At end of stream the bytes stay
	 * 0, so the line trims to blank.
	 */
	public String readLine(DataInputStream input, int limit) {
		String line = null;
		byte[] buf = new byte[limit];
		int i = 0;
		try {
			while (i < limit - 1) {
				input.read(buf, i, 1);
				if (buf[i] == 58) {
					break;
				}
				i++;
			}
			buf[i] = 0;
			line = new String(buf, "GBK");
			line = line.trim();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return line;
	}

	/**
	 * Keeps only the last element for either separator, so "dir\\sub/y.txt" becomes "y.txt";
	 * empty, "." and ".." become "_".
	 */
	private static String entryName(String name) {
		if (name == null) {
			return "_";
		}
		String n = name.replace('\\', '/');
		n = n.substring(n.lastIndexOf('/') + 1);
		if (n.length() == 0 || n.equals(".") || n.equals("..")) {
			return "_";
		}
		return n;
	}

	/**
	 * Used when a type 3 header closes a directory; gives null when the path has no separator.
	 */
	private String parentPath(String path) {
		int i = path.lastIndexOf(File.separator);
		if (i < 0) {
			return null;
		}
		return path.substring(0, i);
	}

	private void closeSocket(Socket s) {
		if (s != null)
			try {
				s.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
	}

	/**
	 * Each close is tried on its own, so one failure doesn't leave the others open.
	 */
	private void closeStreams(FileOutputStream fileOut, OutputStream toStream,
			InputStream fromStream) {
		if (fileOut != null)
			try {
				fileOut.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		if (toStream != null)
			try {
				toStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		if (fromStream != null)
			try {
				fromStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
	}
}
