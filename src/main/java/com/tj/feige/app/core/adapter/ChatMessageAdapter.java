/*
 * Shows chat messages as bubbles. Each Option's flag picks a send or receive background and the
 * left or right side, its title fills the name line, and its path is rendered as HTML after emoji
 * replacement, with images resolved through an EmojiImageGetter. Rows recycle through a
 * MessageViewHolder kept in the view tag. Each data change also moves the list to its end.
 */
package com.tj.feige.app.core.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tj.feige.app.R;
import com.tj.feige.app.core.model.Option;
import com.tj.feige.app.utils.CommonUtils;

import java.util.List;

public class ChatMessageAdapter extends BaseAdapter
{
	private LayoutInflater inflater;
	private List items;
	Context context;
	private ListView listView;
	/**
	 * One getter shared by every row; it loads drawables through this adapter's context.
	 */
	Html.ImageGetter imageGetter = new EmojiImageGetter(this);

	public ChatMessageAdapter(Context context, List objects, ListView listView)
	{
		this.context = context;
		this.items = objects;
		this.inflater = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		this.listView = listView;
	}

	@Override
	public int getCount()
	{
		return this.items.size();
	}

	@Override
	public Object getItem(int position)
	{
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MessageViewHolder holder;
		Option option = (Option)this.items.get(position);
		if (convertView == null) {
			holder = new MessageViewHolder();
			convertView = this.inflater.inflate(R.layout.chat_item, null);
			holder.bubble = ((LinearLayout)convertView.findViewById(R.id.chat_item_bubble));
			holder.nameView = ((TextView)convertView.findViewById(R.id.chat_item_name));
			holder.contentView = ((TextView)convertView.findViewById(R.id.chat_item_content));
			convertView.setTag(holder);
		} else {
			holder = (MessageViewHolder)convertView.getTag();
		}

		// Flag true uses gravity 3 (Gravity.LEFT) with a 15-pixel left margin on the name; false
		// uses gravity 5 (Gravity.RIGHT) with right and top name margins.
		if (option.getFlag()) {	
			holder.bubble.setBackgroundResource(R.drawable.chat_img_send_bg);
			LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams)holder.bubble.getLayoutParams();	
			params1.setMargins(15, 0, 15, 0);
			params1.gravity = 3;
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)holder.nameView.getLayoutParams();

			params.gravity = 3;
			params.setMargins(15, 0, 0, 0);
		} else {
			holder.bubble.setBackgroundResource(R.drawable.chat_img_receive_bg);
			LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams)holder.bubble.getLayoutParams();	
			params1.setMargins(15, 0, 15, 0);
			params1.gravity = 5;
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)holder.nameView.getLayoutParams();

			params.setMargins(0, 10, 15, 0);
			params.gravity = 5;
		}
		// A new listener on each bind carries this row's Option, so a recycled bubble never opens
		// the previous message.
		holder.bubble.setOnClickListener(new MessageClickListener(this, option));
		holder.nameView.setText(option.getTitle());
		holder.contentView.setText(Html.fromHtml(CommonUtils.replaceEmojis(option.getPath()), imageGetter, null));	
		return convertView;
	}

	@Override
	public void notifyDataSetChanged()
	{
		super.notifyDataSetChanged();
		// Asks the list to select position size, one past the last row, so it moves to the end
		// after every change.
		this.listView.setSelection(this.items.size());
	}

	/**
	 * Every row reports disabled, so row taps are not handled as item clicks and only the bubble's
	 * own click listener responds.
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	/**
	 * isEmpty stays false even with zero items, so an attached empty view is never shown.
	 */
	@Override
	public boolean isEmpty() {
		return false;
	}
}
