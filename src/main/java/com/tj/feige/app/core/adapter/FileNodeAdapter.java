/*
 * Shows file transfer records in a ListView as chat-style rows, styled as sent when downloaded is
 * true and as received otherwise, with a progress bar driven by retries. Outside code pushes
 * changes through addOrUpdate, which either appends a new serial or patches the visible row in
 * place through refreshRow. refreshRow finds the row's views by the serial-based tags that
 * getRowView sets. A row tap stores selectedPosition and opens a popup at the coordinates onTouch
 * last recorded. The popup's cancel entry leads through a confirm dialog to ConfirmCancelListener,
 * which fills removedIds so that addOrUpdate ignores those serials from then on.
 */
package com.tj.feige.app.core.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tj.feige.app.AppConfig;
import com.tj.feige.app.R;
import com.tj.feige.app.core.MessageService;
import com.tj.feige.app.core.listener.ItemCallback;
import com.tj.feige.app.core.model.FileRecord;
import com.tj.feige.app.core.model.PopupMenuItem;
import com.tj.feige.app.core.myview.FileProgressBar;
import com.tj.feige.app.core.myview.TouchMenuHelper;
import com.tj.feige.app.utils.BitmapManager;
import com.tj.feige.app.utils.CommonUtils;
import com.tj.feige.app.utils.DialogHelper;
import com.tj.feige.app.utils.Logger;
import com.tj.feige.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class FileNodeAdapter extends BaseAdapter implements View.OnTouchListener,
		AdapterView.OnItemClickListener, ItemCallback {

	private Context context;
	private ArrayList items;
	private LayoutInflater inflater;
	BitmapManager imageLoader;
	private Bitmap folderIcon;
	private TouchMenuHelper contextMenuHelper;
	private ListView listView;
	/**
	 * Raw screen coordinates of the latest touch event, used to place the popup menu when a row is
	 * clicked.
	 */
	private int touchX;
	private int touchY;
	/**
	 * Row last clicked; onItemSelected reads it to know which record the popup menu refers to.
	 */
	private int selectedPosition;

	/**
	 * Prefixes joined with a record's serial to tag row views, e.g. serial 7 gives "bar7",
	 * "filename7" and "icon7".
	 */
	private final String barTag = "bar";
	private final String filenameTag = "filename";
	private final String iconTag = "icon";
	
	private int screenWidth;

	/**
	 * Serials of records the user cancelled; only the keys are checked, and the value put in is
	 * always true.
	 */
	HashMap removedIds = new HashMap();

	MessageService messageService;

	/**
	 * Locks imageLoader during drag and fling and unlocks it when the list stops.
	 */
	private AbsListView.OnScrollListener scrollListener = new FileListRowScrollListener(
			this);

	@Override
	public Object getItem(int position) {
		return getNode(position);
	}

	/**
	 * Registers itself as the list's touch, item-click and scroll listener; replacing any of these
	 * later loses the popup placement, the menu or the loader locking. Sorts the given list in
	 * place with SerialComparator, but records added later through addOrUpdate are appended and
	 * not re-sorted. The image loader starts paused.
	 */
	public FileNodeAdapter(Context c, ListView lv, ArrayList nodes,
			MessageService ms) {
		context = c;
		listView = lv;
		listView.setOnTouchListener(this);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(scrollListener);

		inflater = (LayoutInflater) c
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Collections.sort(nodes, new SerialComparator(this));

		items = nodes;
		messageService = ms;
		imageLoader = new BitmapManager(c);
		imageLoader.setPaused(true);

		BitmapDrawable bd = (BitmapDrawable) c.getResources().getDrawable(
				R.drawable.ic_list_directory_open);
		folderIcon = bd.getBitmap();

		contextMenuHelper = new TouchMenuHelper(context, this);
		
		// Screen width picks the row margins in getRowView, with 400 as the threshold.
		int screenWidth = AppConfig.getInstance(c.getApplicationContext()).getScreenWidth();
		this.screenWidth = screenWidth;
	}

	public int getCount() {
		return items.size();
	}

	public FileRecord getNode(int position) {
		return (FileRecord) items.get(position);
	}

	/**
	 * Every row reports id 0.
	 */
	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		long t = System.currentTimeMillis();

		View v = getRowView(position, convertView, parent);

		return v;
	}

	/**
	 * Reuses a recycled row through its FileViewHolder tag, otherwise inflates
	 * send_file_single_row and caches its views. Every field, including the serial tags, is
	 * rebound on each call because a recycled view may still carry another record's values.
	 */
	public View getRowView(int position, View convertView, ViewGroup parent) {

		final FileViewHolder holder;
		final FileRecord node = getNode(position);

		if (convertView == null) {
			long t = System.currentTimeMillis();
			holder = new FileViewHolder();

			convertView = inflater.inflate(R.layout.send_file_single_row, null);

			holder.rowLayout = (LinearLayout) convertView
					.findViewById(R.id.lv_each_receive_file_send_layout);

			holder.iconView = (ImageView) convertView
					.findViewById(R.id.lv_file_send_item_file_icon);

			holder.sizeView = (TextView) convertView
					.findViewById(R.id.lv_file_send_item_file_size);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.lv_file_send_item_file_name);

			holder.progressBar = (FileProgressBar) convertView
					.findViewById(R.id.lv_file_send_item_file_progress_bar);
			holder.statusView = (TextView) convertView
					.findViewById(R.id.lv_file_send_item_status);
			convertView.setTag(holder);
		} else {
			holder = (FileViewHolder) convertView.getTag();
		}

		// Sent rows get the send bubble and margins of 20 left and 60 right (10 and 30 below width
		// 400); received rows below get the mirrored margins. Type 2 is drawn as a folder with a
		// fixed label and icon.
		if (node.downloaded) {
			holder.statusView.setText("发送给 " + node.getInfo().getName());
			holder.rowLayout.setBackgroundResource(R.drawable.chat_img_send_bg);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.rowLayout
					.getLayoutParams();
			if (screenWidth >= 400) {
				params.setMargins(20, 10, 60, 0);
			} else {
				params.setMargins(10, 10, 30, 0);
			}

			if (node.type == 2) {
				holder.sizeView.setText("文件夹");
				holder.iconView.setImageBitmap(folderIcon);
			} else {
				holder.sizeView.setText(node.cachePath);
				imageLoader.display(position, node.getLabel(), holder.iconView,
						true);
			}
		} else {
			holder.statusView.setText("从 " + node.getInfo().getName() + " 接收");

			holder.rowLayout
					.setBackgroundResource(R.drawable.chat_img_receive_bg);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.rowLayout
					.getLayoutParams();
			if (screenWidth >= 400) {
				params.setMargins(60, 10, 20, 0);
			} else {
				params.setMargins(30, 10, 10, 0);
			}

			if (node.type == 2) {
				holder.sizeView.setText("文件夹");
				holder.iconView.setImageBitmap(folderIcon);
			} else {
				holder.sizeView.setText(node.cachePath);
				// For received files, a retries value of 100 or more counts as finished, and only
				// then is the real image loaded; before that a generic icon is chosen from the
				// label, or from name when the label is empty.
				if (node.retries >= 100) {
					imageLoader.display(position, node.getLabel(),
							holder.iconView, true);
				} else {
					holder.iconView.setImageBitmap(CommonUtils.getFileIconBitmap(
							context,
							StringUtils.isEmpty(node.getLabel()) ? node.name
									: node.getLabel()));
				}
			}
		}

		// A folder still in transfer with a non-empty source shows "name/source", e.g. name "docs"
		// and source "x" give "docs/x"; once retries reaches 100 only the name remains.
		if (node.type == 2) {
			if (node.retries >= 100 || StringUtils.isEmpty(node.source)) {
				holder.nameView.setText(node.name);
			} else {
				holder.nameView.setText(node.name + "/" + node.source);
			}
		} else {
			holder.nameView.setText(node.name);
		}

		// These tags let refreshRow reach this row through findViewWithTag later without a full
		// rebind.
		holder.progressBar.setOffset(node.offset);
		holder.progressBar.setProgress(node.retries);
		holder.progressBar.setTag(barTag + node.serial);
		holder.iconView.setTag(iconTag + node.serial);
		holder.nameView.setTag(filenameTag + node.serial);

		return convertView;
	}

	/**
	 * The record and its current position go to ConfirmCancelListener, which performs the removal
	 * only if the user confirms. The question asks about cancelling a send when downloaded is
	 * true, and a receive otherwise.
	 */
	private void confirmCancel(int position) {
		AlertDialog dlg;
		final FileRecord node = getNode(position);

		String message = (node.downloaded) ? "确认要取消发送?" : "确认要取消接收?";
		dlg = DialogHelper.showMessageDialog(context, message,
				R.drawable.ic_operation_cancel, node.name,
				new ConfirmCancelListener(this, node, position));
		dlg.show();
	}

	/**
	 * Called by ConfirmCancelListener after the user confirms a cancel.
	 */
	final void removeAt(int position) {
		items.remove(position);
		notifyDataSetChanged();
	}

	/**
	 * Ignores null and any serial in removedIds. A linear scan on serial finds an existing entry;
	 * a match is replaced and only its visible views are patched. A new record is appended, the
	 * list is notified, and a selection of items.size(), one past the last index, is requested to
	 * move toward the end.
	 */
	public void addOrUpdate(FileRecord node) {
		long t = System.currentTimeMillis();
		if (node == null || removedIds.containsKey(node.serial)) {
			Logger.logDebug("del-->" + (node == null ? null : node.name));
			return;
		}

		int idx = -1;

		for (int i = 0; i < items.size(); ++i) {
			if (node.serial == ((FileRecord) items.get(i)).serial) {
				idx = i;
				break;
			}
		}

		if (idx == -1) {
			items.add(node);
			notifyDataSetChanged();
			listView.setSelection(items.size());
		} else {
			items.set(idx, node);
			refreshRow(node.serial, node, idx);
		}

		Logger.logDebug("setFileNodeByIdentity times:"
				+ (System.currentTimeMillis() - t));
	}

	public void onDataChanged() {
	}

	// Updates the visible row with the given serial in place, finding its views by tag.
	public void refreshRow(int serial, FileRecord node, int position) {
		// A row that is off screen has no tagged views, so nothing is patched; its next bind reads
		// the new record from items. The icon step sits inside this check, so the icon is only
		// updated when the progress bar was found.
		final View progressView = listView.findViewWithTag(barTag + serial);

		if (progressView != null && progressView instanceof FileProgressBar) {
			FileProgressBar pbar = (FileProgressBar) progressView;
			pbar.setOffset(node.offset);
			pbar.setProgress(node.retries);
			Logger.logDebug("list updateView->" + node.retries + ","
					+ node.source);

			final View iconView = listView.findViewWithTag(iconTag + serial);

			if (iconView != null && iconView instanceof ImageView) {
				ImageView imageView = (ImageView) iconView;
				// Only received non-folder rows change icon here: finished ones load the real
				// image, and unfinished ones get the generic icon chosen from name. Sent rows keep
				// their icon.
				if (node.retries >= 100 && !node.downloaded && node.type != 2) {
					Logger.logDebug("updateView pos:" + position + ","
							+ node.getLabel());
					imageLoader.display(position, node.getLabel(), imageView, true);
				} else if (!node.downloaded && node.type != 2) {
					imageView.setImageBitmap(CommonUtils.getFileIconBitmap(context,
							node.name));
				}
			}
		}
		
		// Folder names are refreshed whether or not the progress bar was found, using the same
		// name/source rule as getRowView.
		if (node.type == 2) {
			final View nameView = listView.findViewWithTag(filenameTag + serial);
			if (nameView != null && nameView instanceof TextView) {
				TextView textView = (TextView)nameView;
				if (node.retries >= 100 || StringUtils.isEmpty(node.source)) {
					textView.setText(node.name);
				} else {
					textView.setText(node.name + "/" + node.source);
				}
			}
		}
	}

	@Override
	public void onItemSelected(PopupMenuItem item) {
		// The ids match getItems: 1 opens the file, 2 asks to cancel.
		final FileRecord record = getNode(selectedPosition);
		switch (item.getId()) {
		case 1:
			// A sent record, or a received one at 100 or more, can be opened, and an exception
			// from openFile is only printed. Otherwise a toast says the file is not fully received
			// yet.
			if (record.downloaded || record.retries >= 100) {
				try {
					CommonUtils.openFile(context, record.getLabel());
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				CommonUtils.showToast(context, "该文件还未接收完成,暂时无法打开");
			}
			break;
		case 2:
			confirmCancel(selectedPosition);
			break;
		}
	}

	@Override
	public List getItems() {
		// Builds a new two-entry list on every call: "打开" (open) with id 1 and "取消" (cancel) with
		// id 2.
		List list = new ArrayList();

		PopupMenuItem open = new PopupMenuItem("打开", 1);
		PopupMenuItem cancel = new PopupMenuItem("取消", 2);

		list.add(open);
		list.add(cancel);

		return list;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// Relies on onTouch having stored the coordinates of the same gesture before the click
		// arrives.
		selectedPosition = position;
		contextMenuHelper.show(view, touchX, touchY);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Coordinates are stored on every event, not only on the press.
		touchX = (int) event.getRawX();
		touchY = (int) event.getRawY();

		int action = event.getAction();
		final boolean isRelease = (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) ? true
				: false;

		if (isRelease) {
			Logger.logDebug("onTouch up ..");
		}
		// Returning false leaves the event to the ListView, so clicks and scrolling still work.
		return false;
	}

}
