/*
 * Keeps one user row's name and time views in its tag.
 */
package com.tj.feige.app.core.adapter;

import android.widget.TextView;

class UserViewHolder
{
  TextView nameView;
  TextView timeView;
}
