/*
 * Background task that returns the sessions held by the owner's message service as its result.
 */
package com.tj.feige.app;

import com.tj.feige.app.utils.BackgroundTask;

class MessageGroupLoader implements BackgroundTask {
    final FeiGeUserMessageGroupUI owner;

    MessageGroupLoader(FeiGeUserMessageGroupUI owner) {
        this.owner = owner;
    }

    @Override
    public Object execute() {
        return this.owner.messageService.getSessions();
    }
}
