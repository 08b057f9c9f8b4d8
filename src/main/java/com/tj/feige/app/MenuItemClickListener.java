/*
 * Item click handler for the popup grid menu: forwards the click to the owner's current menu
 * provider, then dismisses the popup so it closes after every choice.
 */
package com.tj.feige.app;

import android.view.View;
import android.widget.AdapterView;

class MenuItemClickListener implements AdapterView.OnItemClickListener {
    final FeiGeBaseUI owner;

    MenuItemClickListener(FeiGeBaseUI owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        this.owner.menuProvider.onItemClick(parent, view, position, id);
        this.owner.menuPopup.dismiss();
    }
}
