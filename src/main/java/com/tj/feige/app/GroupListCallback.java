/*
 * Receives the loaded session list and binds it to the owner's group list view; onGroupsLoaded is
 * called even when the result is null.
 */
package com.tj.feige.app;

import com.tj.feige.app.core.adapter.UserListAdapter;
import com.tj.feige.app.utils.ResultCallback;

import java.util.List;

class GroupListCallback implements ResultCallback {
    final FeiGeUserMessageGroupUI owner;

    GroupListCallback(FeiGeUserMessageGroupUI owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(Object result) {
        List data = (List) result;
        if (data != null) {
            // Each load builds a fresh adapter that replaces any previous one.
            owner.groupAdapter = new UserListAdapter(owner, data);
            owner.groupListView.setAdapter(owner.groupAdapter);
            owner.groupAdapter.notifyDataSetChanged();
        }
        owner.onGroupsLoaded();
    }
}
