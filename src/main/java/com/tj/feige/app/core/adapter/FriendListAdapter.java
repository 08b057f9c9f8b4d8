/*
 * Adapts a list of Friend objects for a ListView, showing each friend's address as the row text
 * and a status icon only for friends marked selected. The constructor stores the caller's list
 * reference, so addItem also changes the caller's list.
 */
package com.tj.feige.app.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tj.feige.app.R;
import com.tj.feige.app.core.model.Friend;

import java.util.List;

public class FriendListAdapter extends BaseAdapter {
	private Context context;
	private List items;
	private LayoutInflater inflater;

	public Object getItem(int position) {
		return getEntry(position);
	}

	public FriendListAdapter(Context context, List items) {
		this.context = context;
		this.items = items;

		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return items.size();
	}

	public Friend getEntry(int position) {
		return (Friend) items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public void addItem(Friend friend) {
		// contains relies on Friend.equals, which compares only id, so a second Friend with the
		// same id is ignored even if its address differs.
		if (!items.contains(friend)) {
			items.add(friend);
			notifyDataSetChanged();
		}
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		FriendViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_friend, null);
			holder = new FriendViewHolder();
			holder.nameView = (TextView) convertView
					.findViewById(R.id.item_friend_name);
			holder.statusIcon = (ImageView) convertView
					.findViewById(R.id.list_item_friend_status_icon);
			convertView.setTag(holder);
		} else {
			holder = (FriendViewHolder) convertView.getTag();
		}
		// The row text comes from getAddress, not from the nickname.
		holder.nameView.setText(((Friend) items.get(position)).getAddress());
		if (((Friend) items.get(position)).getSelected()) {
			holder.statusIcon.setVisibility(View.VISIBLE);
		} else {
			// GONE rather than INVISIBLE also removes the space the icon would take up.
			holder.statusIcon.setVisibility(View.GONE);
		}

		return convertView;
	}
}
