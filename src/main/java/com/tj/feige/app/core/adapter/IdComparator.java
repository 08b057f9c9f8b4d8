package com.tj.feige.app.core.adapter;

import java.util.Comparator;

import com.tj.feige.app.core.model.FileRecord;

/**
 * Orders records by ascending serial. The constructor uses it to sort the initial list.
 */
class IdComparator implements Comparator {

	final FileNodeAdapter adapter;

	IdComparator(FileNodeAdapter initFileNodeAdapter) {
		adapter = initFileNodeAdapter;
	}

	@Override
	public int compare(Object arg0, Object arg1) {
		return compareById((FileRecord) arg0, (FileRecord) arg1);
	}

	public int compareById(FileRecord f1, FileRecord f2) {
		// Returns a negative, zero or positive value, from the difference of the serials.
		return f1.serial - f2.serial;
	}
}
