/*
 * Builds the context menu for the main screen's expandable user list, choosing the items by
 * whether a group row or a child row was long-pressed.
 */
package com.tj.feige.app;

import android.view.ContextMenu;
import android.view.View;
import android.widget.ExpandableListView;

class ChildContextMenuBuilder implements View.OnCreateContextMenuListener {
    final MainUI owner;

    ChildContextMenuBuilder(MainUI owner) {
        this.owner = owner;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
        int type = ExpandableListView.getPackedPositionType(info.packedPosition);
        ExpandableListView.getPackedPositionGroup(info.packedPosition);
        ExpandableListView.getPackedPositionChild(info.packedPosition);
        menu.setHeaderTitle("选择操作选项");
        // Type 1 is a child row and offers both send message and send file; type 0, a group row,
        // offers only send file, reusing item id 1.
        if (type == 1) {
            menu.add(0, 0, 1, "发送信息");
            menu.add(0, 1, 2, "发送文件");
            return;
        }
        if (type == 0) {
            menu.add(0, 1, 2, "发送文件");
        }
    }
}
