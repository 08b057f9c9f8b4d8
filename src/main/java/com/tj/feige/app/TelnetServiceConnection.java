/*
 * Binds the message service for a screen: on connect it stores the service on the owner, runs
 * onPostSetup and shows the main notification pointing at MainUI.
 */
package com.tj.feige.app;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.tj.feige.app.core.ServiceBinder;

class TelnetServiceConnection implements ServiceConnection {
    final FeiGeBaseUI owner;

    TelnetServiceConnection(FeiGeBaseUI owner) {
        this.owner = owner;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        // messageService is assigned before onPostSetup runs, so the service is already in place
        // during that setup.
        this.owner.messageService = ((ServiceBinder) service).getService();
        this.owner.onPostSetup();
        this.owner.messageService.showMainNotification(MainUI.class);
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
    }
}
