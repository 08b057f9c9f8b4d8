/*
 * Listens on the service's getUdpPort number and hands every accepted connection to the service's
 * receiveExecutor as a FileSendConnection.
 */
package com.tj.feige.app.core.transfer;

import com.tj.feige.app.core.sender.FileSender;
import com.tj.feige.app.utils.Logger;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public class FileSendThread extends Thread
{
	private ServerSocket serverSocket;
	boolean running = true;

	FileSender sender;

	public FileSendThread(FileSender sender) {
		super("FileSendThread");
		this.sender = sender;
	}

	/**
	 * Closing the server socket makes a blocked accept throw, which ends run through its catch.
	 * The flag alone would only stop the loop after the next connection.
	 */
	public void stopThread() {
		this.running = false;

		if(this.serverSocket != null){
			try {
				this.serverSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		Logger.logDebug("FileSendThread->StopThread");
	}

	@Override
	public void run() {
		try {

			this.serverSocket = new ServerSocket(this.sender.service.getUdpPort());

			while (this.running) {
				Socket connection = serverSocket.accept();
				this.sender.service.receiveExecutor.execute(new FileSendConnection(this, connection));
			}

		} catch (Exception e) {
			Logger.logDebug("FileSendThread->error");
			e.printStackTrace();
		}
	}
}
