/*
 * Orders FileEntry objects with unchecked entries before checked ones, then by name using the
 * default locale's Collator, and maps the result to -1, 0 or 1.
 */
package com.tj.feige.app.core.adapter;

import java.text.CollationKey;
import java.text.Collator;
import java.util.Comparator;

import com.tj.feige.app.core.model.FileEntry;

class NameComparator implements Comparator {

	Collator collator = Collator.getInstance();

	@Override
	public int compare(Object first, Object second) {
		return compareNames((FileEntry) first, (FileEntry) second);
	}
	
	public int compareNames(FileEntry f1, FileEntry f2) {
		// If exactly one entry is checked, that entry sorts after the other whatever the names.
		if (!f1.getChecked() && f2.getChecked())
			return -1;
		else if (!f2.getChecked() && f1.getChecked())
			return 1;

		String file_1 = f1.getName();
		String file_2 = f2.getName();

		CollationKey key1 = collator.getCollationKey(file_1);
		CollationKey key2 = collator.getCollationKey(file_2);

		long r = collator.compare(key1.getSourceString(), key2
				.getSourceString());

		return r < 0 ? -1 : r > 0 ? 1 : 0;
	}
}
