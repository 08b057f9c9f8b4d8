/*
 * Removes the pressed message text from the t_user_message table for the history screen's current
 * peer, then closes the popup and rebuilds the page through the owner.
 */
package com.tj.feige.app;

import android.view.View;

import com.tj.feige.app.core.model.PeerAddress;

/**
 * Deletes one message of the shown history and reloads the page.
 */
class DeleteItemClickListener implements View.OnClickListener {
    private final String text;
    final FeiGeChatHistoryUI owner;

    DeleteItemClickListener(FeiGeChatHistoryUI owner, String text) {
        this.owner = owner;
        this.text = text;
    }

    @Override
    public void onClick(View view) {
        PeerAddress user = this.owner.chatUser;
        // the same rows queryHistory shows for this user
        if (user.online) {
            this.owner.feigeStorage.execute2("delete from t_user_message where content=? and isowner=1", new Object[] { this.text });
        } else {
            // AND binds tighter than OR, so this matches rows sent by this peer's ip and name or
            // sent to them; because rows match by content, every such row with the same text is
            // deleted, not only the pressed one.
            this.owner.feigeStorage.execute2("delete from t_user_message where content=? and (sendip=? and senduser=? or recip=? and recuser=?)",
                    new Object[] { this.text, user.getIp(), user.getName(), user.getIp(), user.getName() });
        }
        this.owner.popup.dismiss();
        this.owner.initViewsAndAds();
    }
}
