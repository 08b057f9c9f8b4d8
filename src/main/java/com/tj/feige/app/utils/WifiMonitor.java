/*
 * A minimal HTTP server. start binds the port and runs a daemon thread that accepts one client at
 * a time and answers every request with the APK file, or with 404 when there is none. stop closes
 * the socket, which ends that thread.
 */
package com.tj.feige.app.utils;

import android.content.Context;

import com.tj.feige.app.AppContext;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * The download page of the invitation: http://&lt;ip&gt;:10086 serves this app's APK to a friend's
 * browser while the hotspot is up.
 */
public class WifiMonitor implements Runnable {
	public static final int PORT = 10086;
	private Context context;
	private ServerSocket serverSocket;

	public WifiMonitor(Context context) {
		this.context = context;
	}

	public synchronized void start() {
		// A second start while the socket is open does nothing.
		if (serverSocket != null) {
			return;
		}
		try {
			serverSocket = new ServerSocket(PORT);
			Thread thread = new Thread(this, "WifiMonitor");
			thread.setDaemon(true);
			thread.start();
		} catch (Exception e) {
			e.printStackTrace();
			// A failed bind, such as when the port is in use, leaves the field null so a later
			// start can try again.
			serverSocket = null;
		}
	}

	public synchronized void stop() {
		try {
			if (serverSocket != null) {
				// Closing makes the blocked accept throw; the loop then sees the socket closed and
				// ends.
				serverSocket.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		serverSocket = null;
	}

	@Override
	public void run() {
		// A local copy keeps the loop independent of the field, which stop sets to null.
		ServerSocket server = serverSocket;
		while (server != null && !server.isClosed()) {
			try {
				Socket client = server.accept();
				serve(client);
			} catch (Exception e) {
				// A failed client is logged, and the loop goes on to accept the next one.
				Logger.logDebug("WifiMonitor-->" + e.getMessage());
			}
		}
	}

	private void serve(Socket client) throws Exception {
		try {
			// every path gets the APK: the request lines are read up to the blank line and dropped
			BufferedReader reader = new BufferedReader(new InputStreamReader(client.getInputStream(), "US-ASCII"));
			String line;
			while ((line = reader.readLine()) != null && line.length() > 0) {
			}
			OutputStream out = client.getOutputStream();
			File apk = ((AppContext) context.getApplicationContext()).getApkFile();
			if (apk == null) {
				out.write("HTTP/1.0 404 Not Found\r\nContent-Length: 0\r\n\r\n".getBytes("US-ASCII"));
			} else {
				// HTTP/1.0 with a Content-Length, followed by closing the socket, marks where the
				// body ends. The attachment header makes the browser save the file rather than
				// show it.
				out.write(("HTTP/1.0 200 OK\r\nContent-Type: application/vnd.android.package-archive\r\n"
						+ "Content-Disposition: attachment; filename=\"" + apk.getName() + "\"\r\n"
						+ "Content-Length: " + apk.length() + "\r\n\r\n").getBytes("US-ASCII"));
				InputStream file = new FileInputStream(apk);
				try {
					byte[] buffer = new byte[8192];
					int n;
					while ((n = file.read(buffer)) != -1) {
						out.write(buffer, 0, n);
					}
				} finally {
					file.close();
				}
			}
			out.flush();
		} finally {
			client.close();
		}
	}
}
