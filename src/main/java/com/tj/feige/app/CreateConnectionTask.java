/*
 * Wi-Fi callback for creating a connection: on success it turns mobile data off and posts
 * CreateConnectionSuccessCallback, on failure it posts CreateConnectionFailureCallback.
 */
package com.tj.feige.app;

import com.tj.feige.app.utils.NoOpWifiCallback;

class CreateConnectionTask extends NoOpWifiCallback {
    private final String connectionName;
    final FeiGeTelnetUI owner;

    CreateConnectionTask(FeiGeTelnetUI owner, String connectionName) {
        this.owner = owner;
        this.connectionName = connectionName;
    }

    @Override
    public void onSuccess() {
        // Mobile data goes off before the success callback is even queued.
        this.owner.wifiHelper.setMobileDataEnabled(false);
        this.owner.postTask(new CreateConnectionSuccessCallback(this, this.connectionName));
    }

    @Override
    public void onFailure() {
        this.owner.postTask(new CreateConnectionFailureCallback(this));
    }
}
