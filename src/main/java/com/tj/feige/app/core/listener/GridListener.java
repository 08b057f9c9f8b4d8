package com.tj.feige.app.core.listener;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;

public abstract interface GridListener
{
  public abstract void onItemClick(AdapterView paramAdapterView, View paramView, int paramInt, long paramLong);

  public abstract int getItemCount();

  public abstract void onGridUpdated(GridView paramGridView);

  public abstract ArrayList getSelectedItems(GridView paramGridView);
}
