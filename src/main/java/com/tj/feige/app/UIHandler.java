/*
 * Forwards every message to the owning screen's handleMessage on the main thread, whatever thread
 * sent it.
 */
package com.tj.feige.app;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Delivers background results to the screen on the UI thread.
 */
class UIHandler extends Handler {
    final FeiGeBaseUI owner;

    UIHandler(FeiGeBaseUI owner) {
        super(Looper.getMainLooper());
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        this.owner.handleMessage(msg);
    }
}
