/*
 * Caches the title, subtitle, icon and toggle views of a group row; ToggleClickListener swaps the
 * toggle image.
 */
package com.tj.feige.app.core.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class GroupViewHolder {
	TextView titleView;
	TextView subtitleView;
	ImageView iconView;
	ImageView toggleView;
}
