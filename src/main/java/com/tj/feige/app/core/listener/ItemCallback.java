/*
 * Supplies the list of popup items and receives the one the user picks.
 */
package com.tj.feige.app.core.listener;

import com.tj.feige.app.core.model.PopupMenuItem;

import java.util.List;

public interface ItemCallback
{
  List getItems();

  void onItemSelected(PopupMenuItem item);
}
