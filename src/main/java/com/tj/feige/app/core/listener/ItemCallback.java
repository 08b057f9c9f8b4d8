package com.tj.feige.app.core.listener;

import com.tj.feige.app.core.model.PopupMenuItem;

import java.util.List;

public abstract interface ItemCallback
{
  public abstract List getItems();

  public abstract void onItemReceived(PopupMenuItem paramMenuItem);
}
