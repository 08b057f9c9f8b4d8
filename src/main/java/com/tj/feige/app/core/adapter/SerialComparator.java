/*
 * Compares two FileRecord objects by their serial field, lower serial first.
 */
package com.tj.feige.app.core.adapter;

import java.util.Comparator;

import com.tj.feige.app.core.model.FileRecord;

/**
 * Orders records by ascending serial. The constructor uses it to sort the initial list.
 */
class SerialComparator implements Comparator {

	final FileNodeAdapter adapter;

	SerialComparator(FileNodeAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public int compare(Object first, Object second) {
		return compareBySerial((FileRecord) first, (FileRecord) second);
	}

	/**
	 * Serials 3 and 7 give -4, so serial 3 sorts before serial 7.
	 */
	public int compareBySerial(FileRecord f1, FileRecord f2) {
		// Returns a negative, zero or positive value, from the difference of the serials.
		return f1.serial - f2.serial;
	}
}
