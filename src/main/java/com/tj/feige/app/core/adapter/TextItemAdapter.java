/*
 * Lists Tag objects as single lines of text showing each tag's getValue(), reusing rows through a
 * TextHolder. removeAt, replaceAt and addItem edit the list the caller passed in and then refresh
 * the view, so the caller and the adapter share the same data.
 */
package com.tj.feige.app.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tj.feige.app.R;
import com.tj.feige.app.core.model.Tag;

import java.util.List;

public class TextItemAdapter extends BaseAdapter {

	private Context context;
	private List items;
	private LayoutInflater inflater;

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	public TextItemAdapter(Context c, List nodes) {
		context = c;
		items = nodes;
		inflater = (LayoutInflater) c
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return items.size();
	}

	public Tag getItemAt(int position) {
		return (Tag) items.get(position);
	}

	/**
	 * Ids are positions, so they shift after removeAt.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		TextHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.text_record, null);
			holder = new TextHolder();
			holder.label = (TextView) convertView
					.findViewById(R.id.lv_text_record_text);
			convertView.setTag(holder);
		} else {
			holder = (TextHolder) convertView.getTag();
		}

		Tag node = (Tag) items.get(position);
		holder.label.setText(node.getValue());

		return convertView;
	}
	
	/**
	 * A position out of range throws from the List; after a removal, each later item's index drops
	 * by one.
	 */
	public void removeAt(int position) {
		items.remove(position);
		notifyDataSetChanged();
	}
	
	public void replaceAt(int position,Tag node) {
		items.set(position, node);
		notifyDataSetChanged();
	}
	
	public void addItem(Tag node) {
		items.add(node);
		notifyDataSetChanged();
	}
}
