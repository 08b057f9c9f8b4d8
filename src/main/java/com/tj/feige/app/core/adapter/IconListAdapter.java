/*
 * Shows a stack of path entries, each as a label with an icon. Entries are pushed with addEntry,
 * popped with removeLast or cut back with removeAfter, and each change scrolls the list to its
 * last entry.
 */
package com.tj.feige.app.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tj.feige.app.R;
import com.tj.feige.app.core.model.FileEntry;

import java.util.ArrayList;

public class IconListAdapter extends BaseAdapter
{
	private ListView listView;
	private ArrayList items;
	private LayoutInflater inflater;
	private Context context;

	@Override
	public Object getItem(int position)
	{
		return getEntry(position);
	}

	public IconListAdapter(Context context, ArrayList objects, ListView listView) {
		this.context = context;
		this.items = objects;
		this.inflater = LayoutInflater.from(context);
		this.listView = listView;
	}

	@Override
	public int getCount()
	{
		return this.items.size();
	}

	public FileEntry getEntry(int position)
	{
		return (FileEntry)this.items.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		IconViewHolder holder;
		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.path_item, null);
			holder = new IconViewHolder();
			holder.labelView = ((TextView)convertView.findViewById(R.id.path_item_label));
			holder.iconView = ((ImageView)convertView.findViewById(R.id.path_item_icon));
			convertView.setTag(holder);
		} else {
			holder = (IconViewHolder)convertView.getTag();
		}
		FileEntry de = (FileEntry)this.items.get(position);
		// type is used as a resource id only when positive; otherwise the row has no icon.
		if (de.type > 0) {
			holder.iconView.setBackgroundResource(de.type);
		} else {
			// Resource 0 clears any background left on a recycled row.
			holder.iconView.setBackgroundResource(0);
		}
		holder.labelView.setText(de.getName());
		int len = this.items.size();

		return convertView;
	}

	@Override
	public void notifyDataSetChanged()
	{
		super.notifyDataSetChanged();


		// Selecting position size, past the last row, moves the list to its end after each change.
		this.listView.setSelection(this.items.size() );
	}

	public void addEntry(FileEntry entry)
	{
		this.items.add(entry);
		notifyDataSetChanged();
	}

	public FileEntry removeLast() {
		// On an empty list the remove at index -1 throws IndexOutOfBoundsException, whereas
		// getLast returns null.
		FileEntry entry = (FileEntry)this.items.remove(this.items.size() - 1);
		notifyDataSetChanged();
		return entry;
	}

	/**
	 * Returns null for an empty list instead of throwing.
	 */
	public FileEntry getLast() {
		int index = this.items.size() - 1;
		return index >= 0 ? (FileEntry)this.items.get(index) : null;
	}

	/**
	 * Removes from the end down to index + 1, keeping 0..index: with 5 entries and index 1,
	 * entries 4, 3 and 2 go and 2 remain. An index at or past the last removes nothing, a negative
	 * one empties the list, and either way the list is refreshed.
	 */
	public void removeAfter(int index)
	{
		int i = this.items.size() - 1;
		while (i > index) {
			this.items.remove(i);
			i--;
		}
		notifyDataSetChanged();
	}
}
