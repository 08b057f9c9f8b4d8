/*
 * Both logging methods have empty bodies, so every call discards its message.
 */
package com.tj.feige.app.utils;

public class Logger {
	public static void logInfo(String info) {
	}

	public static void logDebug(String info) {
	}

}
