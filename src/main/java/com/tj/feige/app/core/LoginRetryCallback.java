package com.tj.feige.app.core;

import com.tj.feige.app.utils.NoOpWifiCallback;

/**
 * Handles the reconnect started by LoginCallback.onConfirm.
 */
class LoginRetryCallback extends NoOpWifiCallback
{
  final LoginCallback owner;

  LoginRetryCallback(LoginCallback owner)
  {
    this.owner = owner;
  }

  @Override
  public void onSuccess()
  {
    // Wi-Fi back on and failure both end the process; other outcomes use the inherited handlers.
    this.owner.owner.exitProcess();
  }

  @Override
  public void onFailure()
  {
    this.owner.owner.exitProcess();
  }
}
