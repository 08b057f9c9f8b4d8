/*
 * Lists the peers that have stored messages, and tapping a row opens FeiGeChatHistoryUI for that
 * row's user. Once setup is done, the loader and callback passed to loadWithDefaultProgress fill
 * the list. onGroupsLoaded then shows the empty-list text when there is nothing to show.
 */
package com.tj.feige.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tj.feige.app.core.adapter.UserListAdapter;

/**
 * The chat sessions: one row per peer with stored messages, newest first; a row opens its history.
 */
public class FeiGeUserMessageGroupUI extends FeiGeBaseUI implements AdapterView.OnItemClickListener {
	ListView groupListView;
	UserListAdapter groupAdapter;
	TextView emptyView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The custom title needs this order: the window feature is requested before any content is
		// set, and setFeatureInt comes after setContentView.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_group);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_bar);
		setTitleText("查看聊天记录");
		emptyView = (TextView) findViewById(R.id.empty_list_view);
		groupListView = (ListView) findViewById(R.id.group_list);
		groupListView.setOnItemClickListener(this);
		loadUserList();
	}

	@Override
	protected void onPostSetup() {
		loadWithDefaultProgress(new MessageGroupLoader(this), new GroupListCallback(this));
	}

	final void onGroupsLoaded() {
		// A null adapter counts as empty, so the empty text also shows when loading produced no
		// adapter.
		boolean empty = groupAdapter == null || groupAdapter.getCount() == 0;
		emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		Intent intent = new Intent(this, FeiGeChatHistoryUI.class);
		// The chosen user goes under "sChatHistoryUserKey" for the history screen to read.
		intent.putExtra("sChatHistoryUserKey", groupAdapter.getUser(position));
		startActivity(intent);
	}
}
