/*
 * Treats each img source as a decimal resource id, loads that drawable through the adapter's
 * context and sizes it to its intrinsic bounds. A null, non-numeric or unknown source yields null.
 */
package com.tj.feige.app.core.adapter;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Html;

class EmojiImageGetter
  implements Html.ImageGetter
{
  final ChatMessageAdapter adapter;

  EmojiImageGetter(ChatMessageAdapter adapter)
  {
    this.adapter = adapter;
  }

  @Override
  public Drawable getDrawable(String source) {
    if (source == null) {
      return null;
    }
    Drawable drawable;
    try {
      // Trimming lets a source such as " 42 " parse as 42.
      int id = Integer.parseInt(source.trim());
      drawable = this.adapter.context.getResources().getDrawable(id);
    } catch (NumberFormatException e) {
      return null;
    } catch (Resources.NotFoundException e) {
      return null;
    }
    if (drawable == null) {
      return null;
    }
    // Bounds must be set before the drawable can be drawn at its natural size.
    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    return drawable;
  }
}
