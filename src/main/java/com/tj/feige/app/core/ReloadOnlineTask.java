/*
 * Resets the local user, calls sendLogin with 1 and true, then sends the refOnlineList action, in
 * that order.
 */
package com.tj.feige.app.core;

class ReloadOnlineTask
  implements Runnable
{
  final MessageService owner;

  ReloadOnlineTask(MessageService owner)
  {
    this.owner = owner;
  }

  @Override
  public void run()
  {
    this.owner.resetLocalUser();
    this.owner.sendLogin(1, true);
    this.owner.sendAction("com.tj.feige.refOnlineList");
  }
}
