/*
 * A checked exception built from a message alone, with no cause attached.
 */
package com.tj.feige.app.utils;

/**
 * A failed background task; its message is shown to the user.
 */
public class TaskException extends Exception {

	public TaskException(String message) {
		super(message);
	}
}
