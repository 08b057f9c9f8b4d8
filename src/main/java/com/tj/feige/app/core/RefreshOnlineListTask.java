/*
 * Resets the local user, logs in again, then sends the refOnlineList action, in that order.
 */
package com.tj.feige.app.core;

class RefreshOnlineListTask
  implements Runnable
{
  final MessageService owner;

  RefreshOnlineListTask(MessageService owner)
  {
    this.owner = owner;
  }

  @Override
  public void run()
  {
    this.owner.resetLocalUser();
    this.owner.login();
    this.owner.sendAction("com.tj.feige.refOnlineList");
  }
}
