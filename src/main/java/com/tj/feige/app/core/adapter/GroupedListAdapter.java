/*
 * Backs an expandable list of PeerGroup entries, each of which expands to the PeerAddress objects
 * in its getMembers() list. Group rows show the name with size2() in brackets and an indicator
 * that follows the expanded state. Child rows show a member's name and its IP in parentheses.
 * setGroups swaps the whole list and redraws.
 */
package com.tj.feige.app.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tj.feige.app.R;
import com.tj.feige.app.core.model.PeerAddress;
import com.tj.feige.app.core.model.PeerGroup;

import java.util.ArrayList;
import java.util.List;

public class GroupedListAdapter extends BaseExpandableListAdapter {

	/**
	 * Holds the caller's list itself, so changes made to it elsewhere only show after
	 * notifyDataSetChanged.
	 */
	private List groups;
	private Context context;

	public Object getChild(int groupPosition, int childPosition) {
		return getChildAt(groupPosition, childPosition);
	}

	public Object getGroup(int groupPosition) {
		return getGroupAt(groupPosition);
	}

	public GroupedListAdapter(Context c, ArrayList data) {
		context = c;
		groups = data;
	}

	public void setGroups(ArrayList data) {
		groups = data;
		notifyDataSetChanged();
	}

	/**
	 * No holder is used, so every bind looks the views up again. A group named "Team" whose
	 * size2() returns 3 is titled "Team[3]".
	 */
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View v = null;

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.main_row, null);
		} else {
			v = convertView;
		}

		TextView title = (TextView) v.findViewById(R.id.lv_main_row_title);
		PeerGroup item = (PeerGroup) getGroupAt(groupPosition);
		title.setText(item.getName() + "[" + item.size2() + "]");

		ImageView iv = (ImageView) v.findViewById(R.id.lv_main_row_icon);
		// The indicator is set as the background, not the image, and is ic_list_unexpand while the
		// group is open and ic_list_expand while it is closed.
		if (isExpanded) {
			iv.setBackgroundResource(R.drawable.ic_list_unexpand);
		} else {
			iv.setBackgroundResource(R.drawable.ic_list_expand);
		}

		return v;
	}

	/**
	 * Group ids are positions, so they change when setGroups reorders or replaces the list.
	 */
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public PeerGroup getGroupAt(int groupPosition) {
		return (PeerGroup) groups.get(groupPosition);
	}

	public int getGroupCount() {
		return groups.size();
	}

	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View v = null;

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.rowlayout, null);
		} else {
			v = convertView;
		}

		final TextView name = (TextView) v.findViewById(R.id.lv_rowlayout_name);

		final PeerAddress member = this
				.getChildAt(groupPosition, childPosition);
		
		name.setText(member.getName());

		final TextView ip = (TextView) v.findViewById(R.id.lv_rowlayout_ip);
		ip.setText("(" + member.getIp() + ")");

		return v;
	}

	/**
	 * Child ids are child indexes, so the same id occurs in every group.
	 */
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * Throws if either index is out of range of its list.
	 */
	public PeerAddress getChildAt(int groupPosition, int childPosition) {
		return (PeerAddress) getGroupAt(groupPosition).getMembers().get(
				childPosition);
	}

	public int getChildrenCount(int groupPosition) {
		return getGroupAt(groupPosition).getMembers().size();
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
