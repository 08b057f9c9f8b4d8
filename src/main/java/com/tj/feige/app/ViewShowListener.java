/*
 * Sets its stored view to VISIBLE whenever it fires, whatever result value is passed in.
 */
package com.tj.feige.app;

import android.view.View;

import com.tj.feige.app.utils.ResultCallback;

class ViewShowListener implements ResultCallback
{
  final AdVisibilityWatcher owner;
  private final View view;

  ViewShowListener(AdVisibilityWatcher owner, View view)
  {
    this.owner = owner;
    this.view = view;
  }

  @Override
  public void onResult(Object result)
  {
    this.view.setVisibility(View.VISIBLE);
  }
}
