/*
 * Holds the four views of one file-list row so an adapter looks them up once per row.
 */
package com.tj.feige.app.core.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Cached row views, kept as the row tag so recycled rows skip findViewById.
 */
class FileListViewHolder {
	TextView nameView;
	TextView infoView;
	ImageView iconView;
	ImageView checkView;
}
