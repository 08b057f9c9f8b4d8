/*
 * Keeps one path row's label and icon views in its tag for reuse.
 */
package com.tj.feige.app.core.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class IconViewHolder
{
  TextView labelView;
  ImageView iconView;
}
