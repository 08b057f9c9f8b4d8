/*
 * Background task that only waits two seconds and returns null; an interrupted sleep is printed
 * and null is still returned.
 */
package com.tj.feige.app;

import com.tj.feige.app.utils.BackgroundTask;

class DelayTask implements BackgroundTask {
    final FeiGeAdManagerUI owner;

    DelayTask(FeiGeAdManagerUI owner) {
        this.owner = owner;
    }

    @Override
    public Object execute() {
        try {
            Thread.sleep(2000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
