/*
 * Child-row click handler for the main user list: looks up the clicked child in the owner's
 * adapter, passes it to MainUI.handleChildClick and returns true so the click counts as handled.
 */
package com.tj.feige.app;

import android.view.View;
import android.widget.ExpandableListView;

class ExpandableChildClickListener implements android.widget.ExpandableListView.OnChildClickListener {
    final MainUI owner;

    ExpandableChildClickListener(MainUI owner) {
        this.owner = owner;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        MainUI.handleChildClick(this.owner, this.owner.userAdapter.getChildAt(groupPosition, childPosition));
        return true;
    }
}
