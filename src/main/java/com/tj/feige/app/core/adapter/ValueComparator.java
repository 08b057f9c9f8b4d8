package com.tj.feige.app.core.adapter;

import java.text.Collator;
import java.util.Comparator;

import com.tj.feige.app.core.model.FileEntry;

/**
 * Orders entries by last-modified time, newest first.
 */
class ValueComparator implements Comparator {

	Collator collator = Collator.getInstance();

	@Override
	public int compare(Object arg0, Object arg1) {
		return compareByValue((FileEntry) arg0, (FileEntry) arg1);
	}

	public int compareByValue(FileEntry f1, FileEntry f2) {
		long time_1 = f1.getLastModified();
		long time_2 = f2.getLastModified();

		// Equal times compare as 0, so a stable sort keeps their existing order.
		return time_1 == time_2 ? 0 : time_1 > time_2 ? -1 : 1;
	}
}
