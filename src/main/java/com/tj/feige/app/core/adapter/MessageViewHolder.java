/*
 * Keeps one chat row's bubble, name and content views in its tag.
 */
package com.tj.feige.app.core.adapter;

import android.widget.LinearLayout;
import android.widget.TextView;

class MessageViewHolder
{
  LinearLayout bubble;
  TextView nameView;
  TextView contentView;
}
