/*
 * Lists peers, showing each PeerAddress's name with its IP in parentheses and, when its tag is
 * non-empty, a last-send-time line built from that tag. Rows recycle through a UserViewHolder kept
 * in the view tag.
 */
package com.tj.feige.app.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tj.feige.app.R;
import com.tj.feige.app.core.model.PeerAddress;
import com.tj.feige.app.utils.StringUtils;

import java.util.List;

public class UserListAdapter extends BaseAdapter
{
	private LayoutInflater inflater;
	private List items;
	private Context context;

	@Override
	public Object getItem(int position)
	{
		return getUser(position);
	}

	/**
	 * Keeps the caller's list by reference, so later changes to it show after
	 * notifyDataSetChanged.
	 */
	public UserListAdapter(Context context, List objects)
	{
		this.context = context;
		this.items = objects;
		this.inflater = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
	}

	@Override
	public int getCount()
	{
		return this.items.size();
	}

	public PeerAddress getUser(int position)
	{
		return (PeerAddress)this.items.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UserViewHolder holder;
		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.user_item, null);
			holder = new UserViewHolder();
			holder.nameView = ((TextView)convertView.findViewById(R.id.user_item_name));
			holder.timeView = ((TextView)convertView.findViewById(R.id.user_item_time));
			convertView.setTag(holder);
		} else {
			holder = (UserViewHolder)convertView.getTag();
		}
		PeerAddress pa = (PeerAddress)this.items.get(position);
		// Plain concatenation, so a null name or IP appears as the text null.
		holder.nameView.setText(pa.getName() + "(" + pa.getIp() + ")");

		// The time line is set only for a non-empty tag, and emptied otherwise.
		if (StringUtils.isNotEmpty(pa.tag)) {
			holder.timeView.setText("最后发送时间:" + pa.tag);
		} else {
			// Clearing is needed because a recycled row may still show another peer's time.
			holder.timeView.setText("");
		}
		return convertView;
	}
}
