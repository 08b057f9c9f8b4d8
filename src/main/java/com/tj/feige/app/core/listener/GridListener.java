/*
 * Callbacks a grid screen relies on: handling item taps, naming an anchor view, reacting to grid
 * updates and building the grid's menu items.
 */
package com.tj.feige.app.core.listener;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;

public interface GridListener
{
  void onItemClick(AdapterView parent, View view, int position, long id);

  int getAnchorViewId();

  void onGridUpdated(GridView grid);

  ArrayList createMenuItems(GridView grid);
}
