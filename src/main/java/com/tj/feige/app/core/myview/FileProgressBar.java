/*
 * A horizontal progress bar with a fixed maximum of 100 that also stores a byte offset given by
 * its caller.
 */
package com.tj.feige.app.core.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Horizontal bar of a transfer row: progress 0 to 100, and the bytes done so far.
 */
public class FileProgressBar extends ProgressBar {
	private long offset;

	public FileProgressBar(Context context, AttributeSet attrs) {
		// Passing the horizontal style attribute as defStyleAttr gives the bar that style even
		// when the layout sets none.
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
		setMax(100);
	}

	public void setOffset(long offset) {
		this.offset = offset;
	}
}
