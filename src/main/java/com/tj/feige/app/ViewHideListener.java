/*
 * Sets its stored view to GONE whenever it fires, so the view also stops taking layout space; the
 * result value passed in is ignored.
 */
package com.tj.feige.app;

import android.view.View;

import com.tj.feige.app.utils.ResultCallback;

class ViewHideListener implements ResultCallback
{
  final AdVisibilityWatcher owner;
  private final View view;

  ViewHideListener(AdVisibilityWatcher owner, View view)
  {
    this.owner = owner;
    this.view = view;
  }

  @Override
  public void onResult(Object result)
  {
    this.view.setVisibility(View.GONE);
  }
}
