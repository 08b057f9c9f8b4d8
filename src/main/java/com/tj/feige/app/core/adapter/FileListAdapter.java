/*
 * Shows a list of FileRecord rows, each with a name, an icon, size-or-time info and a check mark.
 * Which rows are checked is kept in a boolean array indexed by position. Tapping a row
 * (onItemClick, then toggleItem) and tapping the check image (ItemCheckListener) both flip that
 * same array, and getCheckedItems reads it back to return the chosen records.
 */
package com.tj.feige.app.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tj.feige.app.R;
import com.tj.feige.app.core.model.FileRecord;
import com.tj.feige.app.utils.CommonUtils;
import com.tj.feige.app.utils.FileUtils;
import com.tj.feige.app.utils.DateFormatter;

import java.util.ArrayList;
import java.util.List;

public class FileListAdapter extends BaseAdapter implements
		AdapterView.OnItemClickListener {
	private Context context;
	private List items;
	private LayoutInflater inflater;
	private ListView listView;
	/**
	 * Holds one flag per list position; it is package-private so ItemCheckListener can read and
	 * flip it directly.
	 */
	boolean checked[];

	public Object getItem(int position) {
		return getEntry(position);
	}

	public FileListAdapter(Context context, List items, ListView listView) {
		this.context = context;
		this.items = items;
		this.listView = listView;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The array length is fixed here from the list size at construction, and every later
		// method indexes it by list position.
		this.checked = new boolean[items.size()];
		this.listView.setOnItemClickListener(this);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	public FileRecord getEntry(int position) {
		return (FileRecord) items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
 

	public View getView(int position, View convertView, ViewGroup parent) {
		FileListViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_file, null);
			holder = new FileListViewHolder();
			holder.nameView = (TextView) convertView
					.findViewById(R.id.list_item_file_name);
			holder.infoView = (TextView) convertView
					.findViewById(R.id.list_item_file_info);
			holder.iconView = (ImageView) convertView
					.findViewById(R.id.list_item_file_icon);
			holder.checkView = (ImageView) convertView
					.findViewById(R.id.list_item_file_check);
			// The check image is made visible whenever a row view is first inflated, so every row
			// shows a check box.
			holder.checkView.setVisibility(View.VISIBLE);
			convertView.setTag(holder);
		} else {
			holder = (FileListViewHolder) convertView.getTag();
		}

		FileRecord entry = getEntry(position);
		// A fresh listener is attached on every bind because a recycled convertView may now show a
		// different position.
		holder.checkView.setOnClickListener(new ItemCheckListener(
				FileListAdapter.this, position, holder));
		// The image is set on every bind so a recycled row never keeps the check state of the item
		// it showed before.
		if (checked[position])
			holder.checkView.setImageResource(R.drawable.btn_check_buttonless_on);
		else
			holder.checkView.setImageResource(R.drawable.btn_check_buttonless_off);

		holder.iconView.setImageBitmap(CommonUtils.getFileIconBitmap(context,
				entry.name));

		holder.nameView.setText(entry.name);

		// Size is shown when positive, otherwise the time when positive. If both are 0 or less,
		// infoView is emptied.
		if (entry.size > 0)
			holder.infoView.setText("大小:" + FileUtils.formatSize(entry.size));
		else if (entry.modified > 0)
			holder.infoView.setText("修改时间:"
					+ DateFormatter.formatDate(entry.modified));
		else
			holder.infoView.setText("");

		return convertView;
	}

	public void onItemClick(AdapterView parent, View v, int position, long id) {
		toggleItem(position);
	}

	/**
	 * Flips one position's flag, then calls notifyDataSetChanged so getView redraws the rows and
	 * the check image follows.
	 */
	private void toggleItem(int position) {
		if (!checked[position]) {
			checked[position] = true;
		} else {
			checked[position] = false;
		}
		notifyDataSetChanged();
	}

	/**
	 * Sets every flag to the same value, for example true to select all, then redraws once rather
	 * than once per row.
	 */
	public void setAllChecked(boolean value) {
		for (int i = 0; i < checked.length; i++) {
			checked[i] = value;
		}
		notifyDataSetChanged();
	}

	/**
	 * Collects the checked records in ascending position order; with nothing checked it returns an
	 * empty list.
	 */
	public ArrayList getCheckedItems() {
		ArrayList tmpList = new ArrayList();
		for (int i = 0; i < checked.length; i++) {
			if (checked[i])
				tmpList.add(getEntry(i));
		}
		return tmpList;
	}
}
