/*
 * Shows the peers the message service knows, grouped, in an expandable list that starts fully
 * open. The first onPostSetup builds the adapter from messageService.getUserGroups(). Later calls,
 * and the two refresh broadcasts registered in onCreate, reload the groups into the same adapter.
 * Context menu choices open a chat or the file picker for one peer or a whole group, and results
 * from other screens either refresh the list or send the picked files.
 */
package com.tj.feige.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.ImageButton;

import com.tj.feige.app.core.adapter.GroupedListAdapter;
import com.tj.feige.app.core.model.PeerAddress;
import com.tj.feige.app.core.model.PeerGroup;
import com.tj.feige.app.core.myview.TouchMenuHelper;

import java.util.ArrayList;

/**
 * The online list: peers grouped by their group name, this device's user last in its own group.
 */
public class MainUI extends FeiGeBaseUI implements View.OnClickListener {
	ExpandableListView userListView;
	GroupedListAdapter userAdapter;
	ImageButton plusButton;
	TouchMenuHelper topMenu;
	/**
	 * Registered in onCreate and unregistered in onDestroy, so the receiver lives exactly as long
	 * as the activity.
	 */
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refreshList();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_bar);
		setTitleText(getString(R.string.app_name));
		userListView = (ExpandableListView) findViewById(R.id.user_list);
		userListView.setOnChildClickListener(new ExpandableChildClickListener(this));
		userListView.setOnCreateContextMenuListener(new ChildContextMenuBuilder(this));
		plusButton = (ImageButton) findViewById(R.id.plus_btn);
		plusButton.setVisibility(View.VISIBLE);
		plusButton.setOnClickListener(this);
		topMenu = new TouchMenuHelper(this, new MainMenuActionHandler(this));
		setMenuProvider(new MainGridMenuProvider(this));
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.tj.feige.refOnlineList");
		filter.addAction("com.tj.feige.ref");
		registerReceiver(refreshReceiver, filter);
	}

	@Override
	protected void onPostSetup() {
		// Only the first call builds the adapter and handles a shared intent; every later call
		// just reloads.
		if (userAdapter == null) {
			userAdapter = new GroupedListAdapter(this, messageService.getUserGroups());
			userListView.setAdapter(userAdapter);
			expandGroups();
			handleShareIntent();
		} else {
			refreshList();
		}
	}

	final void refreshList() {
		// The receiver can fire before onPostSetup has built the adapter, and such a broadcast is
		// ignored.
		if (userAdapter != null) {
			userAdapter.setGroups(messageService.getUserGroups());
			expandGroups();
		}
	}

	/**
	 * Runs after every reload, since setGroups can change the number of groups and newly added
	 * groups start collapsed.
	 */
	private void expandGroups() {
		for (int i = 0; i < userAdapter.getGroupCount(); i++) {
			userListView.expandGroup(i);
		}
	}

	final void refresh() {
		// Asks the service to search again and meanwhile shows the groups it has now.
		messageService.startRefreshTask();
		refreshList();
	}

	final void showFileChooser() {
		openDir();
	}

	static void handleChildClick(MainUI ui, PeerAddress user) {
		Intent intent = new Intent(ui, FeiGeChatUI.class);
		intent.putExtra("user", user);
		ui.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		if (v == plusButton) {
			topMenu.showBelow(v);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) item.getMenuInfo();
		// A packed position holds the group index and, for a child row, the child index too.
		int group = ExpandableListView.getPackedPositionGroup(info.packedPosition);
		if (ExpandableListView.getPackedPositionType(info.packedPosition) == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
			PeerAddress user = userAdapter.getChildAt(group, ExpandableListView.getPackedPositionChild(info.packedPosition));
			// Item 0 opens a chat; any other id opens the file picker for this peer.
			if (item.getItemId() == 0) {
				handleChildClick(this, user);
			} else {
				openDirWithUser(user);
			}
		} else {
			// A long press on a group header sends files to all of its members, copied into a new
			// list.
			PeerGroup peers = userAdapter.getGroupAt(group);
			openDirWithUsers(new ArrayList<PeerAddress>(peers.getMembers()));
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Codes 10000 to 10002 only refresh the list; any other result that carries data is
		// treated as picked files.
		if (resultCode >= 10000 && resultCode <= 10002) {
			refresh();
		} else if (data != null) {
			sendPickedFiles(data);
			openFileList();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(refreshReceiver);
	}
}
