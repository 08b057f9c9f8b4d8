/*
 * Key listener on the popup menu's grid: the Menu key, Android key code 82, toggles the popup, and
 * any other key closes it.
 */
package com.tj.feige.app;

import android.view.KeyEvent;
import android.view.View;

import com.tj.feige.app.utils.Logger;

class MenuKeyListener implements View.OnKeyListener {
    final FeiGeBaseUI owner;

    MenuKeyListener(FeiGeBaseUI owner) {
        this.owner = owner;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        Logger.logInfo("gView-->" + keyCode);
        if (keyCode == 82) {
            if (!this.owner.menuPopup.isShowing()) {
                this.owner.openOptionsMenu();
            } else {
                this.owner.menuPopup.dismiss();
            }
        } else {
            this.owner.menuPopup.dismiss();
        }
        // Returning false leaves the key event unconsumed, so normal key handling still follows.
        return false;
    }
}
