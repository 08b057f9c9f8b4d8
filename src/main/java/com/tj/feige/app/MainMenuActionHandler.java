/*
 * Supplies the main screen's popup menu of three items and carries out the choice: open the
 * chat-record screen, refresh the list, or show the bottom menu through onMenuOpened.
 */
package com.tj.feige.app;

import android.content.Intent;

import com.tj.feige.app.core.listener.ItemCallback;
import com.tj.feige.app.core.model.PopupMenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Top menu of the main screen. The ids handed out in getItems must match the cases in
 * onItemSelected.
 */
public class MainMenuActionHandler implements com.tj.feige.app.core.listener.ItemCallback {
    final MainUI owner;

    public MainMenuActionHandler(MainUI owner) {
        this.owner = owner;
    }

    @Override
    public void onItemSelected(PopupMenuItem item) {
        switch (item.getId()) {
            case 1:
                this.owner.startActivity(new Intent(this.owner, FeiGeUserMessageGroupUI.class));
                return;
            case 2:
                this.owner.refresh();
                return;
            case 3:
                // Item 3 reuses the owner's onMenuOpened, passing feature id 0 and a null menu, to
                // bring up the bottom menu.
                this.owner.onMenuOpened(0, null);
                return;
            default:
                return;
        }
    }

    @Override
    public List getItems() {
        // Array order is the display order; the ids given here are the values tested in
        // onItemSelected.
        PopupMenuItem[] menuItems = new PopupMenuItem[3];
        menuItems[0] = new PopupMenuItem("查看聊天记录", 1);
        menuItems[1] = new PopupMenuItem("刷新", 2);
        menuItems[2] = new PopupMenuItem("显示底部菜单", 3);
        List items = new ArrayList();
        for (PopupMenuItem item : menuItems) {
            items.add(item);
        }
        return items;
    }
}
