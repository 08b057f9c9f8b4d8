/*
 * Binder that returns the MessageService it was built with, so a client binding in the same
 * process gets the service object itself.
 */
package com.tj.feige.app.core;

import android.os.Binder;

public class ServiceBinder extends Binder
{
  final MessageService service;

  public ServiceBinder(MessageService service)
  {
    this.service = service;
  }

  public MessageService getService() {
    return this.service;
  }
}
