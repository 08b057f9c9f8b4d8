/*
 * Handles the answer to a Wi-Fi prompt. Confirming clears the forced-off flag, restores mobile
 * data and re-enables the access point with a retry callback; cancelling exits the process.
 */
package com.tj.feige.app.core;

import com.tj.feige.app.utils.NoOpWifiCallback;
import com.tj.feige.app.utils.WifiApManager;

class LoginCallback extends NoOpWifiCallback
{
  final MessageService owner;

  LoginCallback(MessageService owner)
  {
    this.owner = owner;
  }

  @Override
  public void onConfirm()
  {
    WifiApManager.sForceWifiOff = false;
    this.owner.networkConfig.restoreMobileData();
    this.owner.networkConfig.enableAp(new LoginRetryCallback(this));
  }

  @Override
  public void onCancel()
  {
    this.owner.exitProcess();
  }
}
