/*
 * Wi-Fi callback whose success handler does nothing, so enabling the access point proceeds with no
 * follow-up step.
 */
package com.tj.feige.app;

import com.tj.feige.app.utils.NoOpWifiCallback;

class EmptyTask extends NoOpWifiCallback {
    final ConnectSuccessExitTask owner;

    EmptyTask(ConnectSuccessExitTask owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess() {
    }
}
