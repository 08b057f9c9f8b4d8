/*
 * Runs a BackgroundTask and hands its outcome, together with the callback meant to receive it, to
 * the owner's handler as one Message.
 */
package com.tj.feige.app;

import android.os.Bundle;
import android.os.Message;

import com.tj.feige.app.utils.BackgroundTask;
import com.tj.feige.app.utils.TaskException;
import com.tj.feige.app.utils.ResultCallback;

import java.io.Serializable;

class BackgroundTaskRunnable implements Runnable {
    private final ResultCallback callback;
    final FeiGeBaseUI owner;
    private final BackgroundTask task;

    BackgroundTaskRunnable(FeiGeBaseUI owner, BackgroundTask task, ResultCallback callback) {
        this.owner = owner;
        this.task = task;
        this.callback = callback;
    }

    @Override
    public void run() {
        Object result = null;
        try {
            result = this.task.execute();
        } catch (Exception e) {
            e.printStackTrace();
            result = new TaskException("操作失败!");
        }
        Message m = new Message();
        Bundle b = new Bundle();
        // The result must be Serializable or null; otherwise this cast throws before the message
        // is sent.
        b.putSerializable("PARAMS_KEY", (Serializable) result);
        m.setData(b);
        m.obj = this.callback;
        m.what = 1;
        this.owner.handler.sendMessage(m);
    }
}
