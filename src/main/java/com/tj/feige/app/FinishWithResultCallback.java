/*
 * Final step after the link closes: sets result code 10002 on the telnet screen and finishes it;
 * the result argument is ignored.
 */
package com.tj.feige.app;

import com.tj.feige.app.utils.ResultCallback;

class FinishWithResultCallback implements ResultCallback {
    final ConnectSuccessExitTask owner;

    FinishWithResultCallback(ConnectSuccessExitTask owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(Object result) {
        this.owner.owner.setResult(10002);
        this.owner.owner.finish();
    }
}
