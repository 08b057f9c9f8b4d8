/*
 * Holds the six views of one file row, so that FileNodeAdapter.getRowView looks them up once per
 * inflated row and then reuses them through the view's tag.
 */
package com.tj.feige.app.core.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tj.feige.app.core.myview.FileProgressBar;

class FileViewHolder {
	LinearLayout rowLayout;
	ImageView iconView;
	TextView statusView;
	TextView sizeView;
	TextView nameView;
	FileProgressBar progressBar;
}
