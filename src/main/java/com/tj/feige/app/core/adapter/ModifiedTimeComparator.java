/*
 * Compares two FileEntry objects by getLastModified so that the more recently modified one sorts
 * first.
 */
package com.tj.feige.app.core.adapter;

import java.text.Collator;
import java.util.Comparator;

import com.tj.feige.app.core.model.FileEntry;

/**
 * Orders entries by last-modified time, newest first.
 */
class ModifiedTimeComparator implements Comparator {

	Collator collator = Collator.getInstance();

	@Override
	public int compare(Object first, Object second) {
		return compareByModified((FileEntry) first, (FileEntry) second);
	}

	public int compareByModified(FileEntry f1, FileEntry f2) {
		// With times 5 and 9 the result is 1, so the entry modified at 9 comes first.
		long time_1 = f1.getLastModified();
		long time_2 = f2.getLastModified();

		// Equal times compare as 0, so a stable sort keeps their existing order.
		return time_1 == time_2 ? 0 : time_1 > time_2 ? -1 : 1;
	}
}
