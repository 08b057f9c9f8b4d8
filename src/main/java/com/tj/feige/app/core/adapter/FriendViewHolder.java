/*
 * Caches a friend row's name text and status icon so FriendListAdapter avoids repeated view
 * lookups.
 */
package com.tj.feige.app.core.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class FriendViewHolder {
	TextView nameView;
	ImageView statusIcon;
}
