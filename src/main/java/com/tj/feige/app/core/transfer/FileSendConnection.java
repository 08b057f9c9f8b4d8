/*
 * Serves one TCP request for an offered file on its own thread. The request is colon-separated
 * text: four ignored fields, a decimal command whose bits choose a single file or a directory
 * tree, a hex folder id, a hex file id and, for a single file, a hex offset. The code first checks
 * that the folder exists, that the caller's address equals the folder's path and that the folder
 * holds the file. It then streams the file bytes or the tree and closes everything. On success it
 * tells the service and broadcasts the sent record. Tokens and headers are GBK text.
 */
package com.tj.feige.app.core.transfer;

import android.content.Intent;

import com.tj.feige.app.core.CoreConstants;
import com.tj.feige.app.core.model.FileFolder;
import com.tj.feige.app.core.model.FileRecord;
import com.tj.feige.app.utils.Logger;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.util.Timer;

/**
 * Serves a single connection: run sets input and output first, and every helper below writes or
 * reads through them.
 */
class FileSendConnection extends Thread {
    Socket socket;
    private DataInputStream input;
    private DataOutputStream output;
	final FileSendThread owner;

    public FileSendConnection(FileSendThread owner, Socket socket) {
        this.owner = owner;
        this.socket = socket;
    }

    @Override
    public void run() {
        FileRecord fileRecord;
        FileFolder folder;
        int folderId;
        int mode;
        fileRecord = null;
        folder = null;
        folderId = -1;
        boolean sent = false;

		// Each early return inside still runs the finally block, which closes the streams and the
		// socket but reports nothing.
		try {
			try {
				this.output = new DataOutputStream(this.socket.getOutputStream());
				this.input = new DataInputStream(
						new BufferedInputStream(this.socket.getInputStream()));

				// the first four fields of the request are not used
				for (int n = 0; n < 4; ++n) {
					// At end of stream readToken returns an empty string, not null, so these
					// fields pass even when the peer sends nothing; the null checks only catch
					// read exceptions.
					String token = this.readToken(this.input, 100);
					if (token == null) {
						return;
					}
				}

				String commandToken = this.readToken(this.input, 100);
				if (commandToken == null) {
					return;
				}

				int command;
				try {
					// Unlike the later fields, the command is decimal; an empty or non-numeric
					// command ends the request.
					command = Integer.parseInt(commandToken);
				} catch (NumberFormatException e) {
					return;
				}

				// mode 2 sends a directory tree, mode 1 a single file
				if ((command & 98) == 98) {
					mode = 2;
				} else {
					// The tree test comes first because 98 holds every bit of 96. So 98 gives mode
					// 2, and 96 or 97 gives mode 1 (97 & 98 is 96). 64 lacks the bit worth 32 and
					// is refused.
					if ((command & 96) != 96) {
						return;
					}

					mode = 1;
				}

				String folderToken = this.readToken(this.input, 100);
				if (folderToken == null) {
					return;
				}

				try {
					// The folder id arrives in hex but sendFolders is keyed by its decimal text,
					// so the token "1a" is looked up as "26".
					folderId = Integer.parseInt(folderToken, 16);
				} catch (NumberFormatException e) {
					return;
				}

				int fileId;
				try {
					String fileToken = this.readToken(this.input, 100);
					if (fileToken == null) {
						return;
					}

					// The file id is hex as well, so "1f" names file 31.
					fileId = Integer.parseInt(fileToken, 16);
				} catch (NumberFormatException e) {
					return;
				}

				if (mode != 2) {
					// Only single-file requests carry an offset field; a tree request has one
					// token fewer.
					String offsetToken = this.readToken(this.input, 100);
					if (offsetToken == null) {
						return;
					}

					try {
						// The offset is parsed only as a format check and the value is dropped; a
						// malformed offset ends the request.
						Integer.parseInt(offsetToken, 16);
					} catch (NumberFormatException e) {
						return;
					}
				}

				folder = (FileFolder) this.owner.sender.service.fileGroups
						.get(String.valueOf(folderId));
				// An unknown folder id ends the request with nothing sent.
				if (folder == null) {
					return;
				}

				// only the peer the folder was offered to may fetch it
				if (!this.socket.getInetAddress().getHostAddress().equals(folder.path)) {
					return;
				}

				if (!folder.hasFile(fileId, mode)) {
					return;
				}

				// The record is looked up only after the folder, the caller's address and hasFile
				// have all agreed.
				fileRecord = folder.findFileById(fileId);
				// Mode 1 streams the record's label path as one file, and mode 2 walks that path
				// as a tree; either way the record leaves the folder only if sending returned
				// true.
				switch (mode) {
				case 1:
					sent = this.sendNode(folder, fileRecord);
					break;
				case 2:
					sent = this.sendNodeFile(folder, fileRecord);
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} finally {
			// Runs first, so the peer's connection is closed before the service is told or any
			// broadcast goes out.
			this.closeAll();
			// fileRecord is set only after every check above passed, and sent only when every byte
			// went out, so rejected requests and failed sends never report a sent file.
			if (sent && fileRecord != null && folder != null) {
				try {
					// Every successful send is reported here. streamFile also returns true when it
					// stops because the folder became visible or the record hidden, so such a send
					// is reported too, while the check below skips its toast.
					this.owner.sender.service.onFileSent(folderId, fileRecord.index);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (sent && (fileRecord != null) && (folder != null)
					&& (!folder.getVisible()) && (!fileRecord.getHidden())) {
				Intent intent = new Intent();
				intent.setAction("file_send_showToast");
				intent.putExtra("filenode", (Serializable) fileRecord);
				this.owner.sender.service.sendBroadcast(intent);
				// fileNodes is looked up by the record's serial, and a missing or hidden list
				// entry gets no update broadcast.
				FileRecord listRecord = (FileRecord) this.owner.sender.service.fileNodes
						.get(fileRecord.serial);
				if (listRecord != null && !listRecord.getHidden()) {
					Intent updateIntent = new Intent();
					listRecord.retries = 100;
					updateIntent.putExtra("filenode", (Serializable) listRecord);
					updateIntent.setAction(
							"com.tj.feige.file_send_list_ui_update");
					this.owner.sender.service.sendBroadcast(updateIntent);
				}
			}
		}

		// This is reached only when the request passed every check or an exception was caught. The
		// early returns above skip it.
		this.owner.sender.service.releaseWakeLock();
	}

    private boolean sendNode(FileFolder folder, FileRecord fileRecord) {
        // The label is used as the file path, and on success the record is removed from the folder
        // by its index.
        String path = fileRecord.getLabel();
        if (streamFile(folder, path, fileRecord)) {
            folder.removeFileById(fileRecord.index);
            return true;
        }
        return false;
    }

    private boolean sendNodeFile(FileFolder folder, FileRecord fileRecord) {
        String path = fileRecord.getLabel();
        File file = new File(path);
        if (sendTree(folder, file, fileRecord)) {
            folder.removeFileById(fileRecord.index);
            return true;
        }
        return false;
    }

    private boolean sendTree(FileFolder folder, File file, FileRecord fileRecord) {
        // A path that is neither a directory nor a regular file, for instance one that no longer
        // exists, fails the whole send.
        if ((file == null) || ((!file.isDirectory()) && (!file.isFile()))) {
            return false;
        }
        // Each entry's header goes out before its children, and a directory's children are
        // followed by an end marker, which gives a depth-first stream.
        if (!sendEntry(folder, file, fileRecord)) {
            return false;
        }
        // A folder a holding one file b.txt goes out as the header of a, the header and bytes of
        // b.txt, then the end marker; the receiver rebuilds the tree from that order.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            // The first child that fails stops the walk and fails the whole tree, and entries
            // already sent stay sent.
            for (File children : files) {
                if (!sendTree(folder, children, fileRecord)) {
                    return false;
                }
            }
            // a null entry marks the end of the directory
            if (!sendEntry(folder, null, fileRecord)) {
                return false;
            }
        }
        return true;
    }

    private boolean sendEntry(FileFolder folder, File file, FileRecord fileRecord) {
        try {
            String str = buildHeader(file);
            Logger.logInfo("send-->" + str);
            // The header is encoded in GBK, the same charset buildHeader used to count its length,
            // so the prefix matches the bytes sent.
            this.output.write(str.getBytes("GBK"));
            // The end marker and directory headers carry no body.
            if (file == null) {
                return true;
            }
            if (!file.isFile()) {
                return true;
            }
            // The size is set before streaming so progress reports for this entry use this file's
            // length.
            fileRecord.size = file.length();
            String path = file.getPath();
            if (!streamFile(folder, path, fileRecord)) {
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;

    }

    // header layout: 4 hex digits of total length, then ":name:size:type:attributes:"
    private String buildHeader(File file) {
        if (file == null) {
            // Type 3 with the name "." and size 0 marks the end of a directory.
            String str = ":.:0:" + Integer.toHexString(3) + ":0:";

            String tt = null;
            try {
                // The length prefix counts its own 4 digits: ":.:0:3:0:" is 9 bytes, plus 4 gives
                // 13, sent as "000D".
                tt = toHexDigits(str.getBytes("GBK").length + 4) + str;
            } catch (UnsupportedEncodingException e) {
            }
            return tt;
        }

        // Directories use type 2 and files type 1, each with the modification time in hex under
        // 14= and a fixed 16= value; a 255-byte file a.txt starts ":a.txt:0ff:1:14=".
        if (file.isDirectory()) {
            String header = ":" + file.getName() + ":" + formatLengthHex(file.length()) + ":" +
                    Integer.toHexString(2) + ":14=" +
                    Long.toHexString(file.lastModified()) + ":16=47d21313:";

            String tt2 = null;
            try {
                // The prefix counts GBK bytes, two for each Chinese character in the name, plus
                // its own four digits.
                tt2 = toHexDigits(header.getBytes("GBK").length + 4) + header;
            } catch (UnsupportedEncodingException e) {
            }
            return tt2;
        }
        String header = ":" + file.getName() + ":" + formatLengthHex(file.length()) + ":" +
                Integer.toHexString(1) + ":14=" +
                Long.toHexString(file.lastModified()) + ":16=47d21313:";

        String tt2 = null;
        try {
            tt2 = toHexDigits(header.getBytes("GBK").length + 4) + header;
        } catch (UnsupportedEncodingException e) {
        }
        return tt2;
    }

    private String formatLengthHex(long length) {
        // Always adds a leading zero, so 255 becomes "0ff".
        return "0" + Long.toHexString(length);
    }

    /**
     * Writes the low 16 bits as 4 uppercase hex digits, so larger values wrap: 13 gives "000D" and
     * 0x12345 gives "2345".
     */
    public String toHexDigits(int number) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < 4; i++) {
            // For i from 0 to 3, i % 8 is just i, so the shifts are 12, 8, 4 and 0 and the nibbles
            // come out from high to low; 13 gives 0, 0, 0, 13.
            int digit = number >> ((3 - i % 8) * 4) & 0xf;
            if (digit < 10) {
                sb.append(digit);
            } else {
                // Digits 10 to 15 become the letters A to F.
                sb.append((char) ('A' + digit - 10));
            }
        }
        return sb.toString();
    }

    private boolean streamFile(FileFolder folder, String path,
                               FileRecord fileRecord) {
        InputStream inputStream = null;
        // A new Timer is made on each call because a TimerTask can be scheduled only once. Its
        // thread exists from construction, so finally cancels it even when no chunk was sent.
        Timer timer = new Timer();
        ProgressTask progressTask = null;
        byte[] buffer;
        long startTime;
        long totalSent;
        long rate;
        long elapsed;
        boolean firstChunk = true;
        try {
            inputStream = new FileInputStream(path);
            // The file is read in 512-byte chunks; a read may return fewer bytes, and only the
            // count read is written.
            buffer = new byte[512];
            startTime = System.currentTimeMillis();
            totalSent = 0L;
            rate = 0L;
            progressTask = new ProgressTask(this.owner.sender.service, path, folder,
                    fileRecord, 0L, 0L, true);
            for (; ; ) {
                int i = inputStream.read(buffer);
                // Stopping because the folder became visible or the record hidden still flushes
                // and returns true, so the caller removes the file just as for a full send.
                if ((i == -1) || (folder.getVisible()) ||
                        (fileRecord.getHidden())) {
                    break;
                }
                this.output.write(buffer, 0, i);
                // rate is in bytes per millisecond: 51200 bytes after 100 ms gives 512.
                totalSent += i;
                elapsed = System.currentTimeMillis() - startTime;
                try {
                    // Dividing by a zero elapsed time throws ArithmeticException; it is caught so
                    // the loop goes on.
                    rate = totalSent / elapsed;
                } catch (Exception e) {
                    // no time elapsed yet; keep the previous rate
                }
                // The progress timer starts on the first chunk, and updates are pushed only from
                // the second chunk on; finally always cancels both the task and the timer.
                if (firstChunk) {
                    // The delay and the period are both CoreConstants.maxItems milliseconds.
                    timer.schedule(progressTask, CoreConstants.maxItems, CoreConstants.maxItems);
                    firstChunk = false;
                } else {
                    progressTask.update(rate, totalSent, fileRecord);
                }
            }
            // Pushes any bytes still held in the streams before the send counts as done.
            this.output.flush();

            return true;
        } catch (Exception e) {
            // A read or write failure, such as the peer closing the connection, returns false, so
            // the record stays in the folder.
            e.printStackTrace();

            return false;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (progressTask != null) {

                progressTask.cancel();
            }
            timer.cancel();
        }
    }

    private void closeAll() {
        try {
            this.input.close();
            this.output.close();
            this.socket.close();
        } catch (IOException e) {
        }
    }

    // reads bytes up to the next ':' delimiter
    public String readToken(DataInputStream input, int maxLen) {

        int i;
        byte[] bytes = new byte[maxLen];
        String result = null;

        try {
            // Reads one byte at a time so nothing past the ':' is consumed. At most maxLen - 1
            // bytes are read, and a longer token is cut there.
            for (i = 0; i < maxLen - 1; i++) {
                // The count read is not checked: at end of stream the slot keeps its 0, and the
                // loop runs on to maxLen - 1.
                input.read(bytes, i, 1);
                // With maxLen 100, a 150-byte field gives its first 99 bytes here and the rest as
                // the next token.
                if (bytes[i] == ':') {
                    break;
                }
            }
            // Overwrites the ':' (or the unused last slot) with 0, which trim() then strips. At
            // end of stream the bytes stay 0 and an empty string comes back. null is returned only
            // when an exception is thrown.
            bytes[i] = 0;
            String tmp = new String(bytes, "GBK").trim();
            Logger.logInfo("readDelimiter-->" + tmp);
            return tmp;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
