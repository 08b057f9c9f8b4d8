/*
 * Backs a file-browser list hosted by a FeiGeDirUI. Entries are sorted on construction and in
 * updateItems, and a parallel checked array holds each row's mark by index. Icons come from a
 * hash-keyed drawable cache or from a BitmapManager. When a touch ends, a fling-then-idle pair is
 * fed to the scroll listener. Marking rows makes the activity call initLayout while any row is
 * marked and initStorage when none is.
 */
package com.tj.feige.app.core.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tj.feige.app.FeiGeDirUI;
import com.tj.feige.app.R;
import com.tj.feige.app.core.model.FileEntry;
import com.tj.feige.app.utils.BitmapManager;
import com.tj.feige.app.utils.CommonUtils;
import com.tj.feige.app.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class DirectoryAdapter extends BaseAdapter
  implements View.OnTouchListener
{
  /**
   * Maps a file hash to its Drawable; recycle clears and nulls it, so getView must not bind a
   * getChecked entry with id > 0 after recycle.
   */
  private HashMap drawableCache = new HashMap();
  private List items;
  private Context context;
  private LayoutInflater inflater;
  /**
   * Indexed like items and rebuilt whenever items is replaced, so a mark always refers to the
   * entry at the same position.
   */
  boolean[] checked;
  BitmapManager imageLoader;
  private AbsListView.OnScrollListener scrollListener = new FileListScrollListener(this);

  private ListView listView;

  @Override
  public Object getItem(int position)
  {
    return getEntry(position);
  }

  public DirectoryAdapter(Context context, List objects, ListView listView) {
    this.context = context;
    this.listView = listView;
    // The adapter takes over the ListView's scroll and touch listeners, replacing any set earlier.
    this.listView.setOnScrollListener(this.scrollListener);
    this.listView.setOnTouchListener(this);

    // Sorts the caller's list in place, so the caller sees the new order too.
    Collections.sort(objects, new ModifiedTimeComparator());

    this.items = objects;
    this.inflater = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
    this.checked = new boolean[objects.size()];

    this.imageLoader = new BitmapManager(context);
    this.imageLoader.setPaused(true);
  }

  public void setDrawableCache(HashMap value) {
    this.drawableCache = value;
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

  /**
   * Flips one mark and refreshes without calling back into the activity, unlike onItemClicked.
   */
  public void toggleChecked(int index)
  {
    this.checked[index] = !this.checked[index];
    notifyDataSetChanged();
  }

  /**
   * Returns the marked entries in list order; with none marked, an empty list.
   */
  public ArrayList getCheckedItems()
  {
    ArrayList result = new ArrayList();
    for (int i = 0; i < this.checked.length; i++) {
      if (this.checked[i] != false)
      {
        FileEntry entry = getEntry(i);
        result.add(entry);
      }
    }
    return result;
  }

  @Override
  public long getItemId(int position)
  {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    GroupViewHolder holder;
    // The context is cast on every bind, so this adapter only works inside a FeiGeDirUI.
    FeiGeDirUI parentActivity = (FeiGeDirUI)this.context;
    if (convertView == null) {
      convertView = this.inflater.inflate(R.layout.directory_item, null);
      holder = new GroupViewHolder();
      TextView titleView = (TextView)convertView.findViewById(R.id.dir_item_title);
      holder.titleView = titleView;
      TextView subtitleView = (TextView)convertView.findViewById(R.id.dir_item_subtitle);

      holder.subtitleView = subtitleView;
      ImageView iconView = (ImageView)convertView.findViewById(R.id.dir_item_icon);

      holder.iconView = iconView;

      // toggleView is looked up for every row, since a recycled row may show a selected entry.
      ImageView toggleView = (ImageView)convertView.findViewById(R.id.dir_item_toggle);

      holder.toggleView = toggleView;

      convertView.setTag(holder);
    } else {
      holder = (GroupViewHolder)convertView.getTag();
    }

    FileEntry entry = getEntry(position);
    // The toggle shows only for a selected entry when option is not 10000.
    holder.toggleView.setVisibility(((entry.selected) && (parentActivity.option != 10000)) ? View.VISIBLE : View.GONE);
    // The highlight is cleared first so a recycled row never keeps another row's background; the
    // marked branch below reapplies it.
    convertView.setBackgroundDrawable(null);
    if ((entry.selected) && (parentActivity.option != 10000)) {
      // A fresh listener ties the toggle to this position, holder and row view.
      holder.toggleView.setOnClickListener(new ToggleClickListener(this, position, holder, convertView, parentActivity));
      boolean isChecked = this.checked[position];
      if (isChecked)
      {
        holder.toggleView.setImageResource(R.drawable.ic_btn_checkbox_selected);
        convertView.setBackgroundResource(R.drawable.file_list_selected);
      }
      else {
        holder.toggleView.setImageResource(R.drawable.ic_btn_checkbox_unselected);
        convertView.setBackgroundDrawable(null);
      }
    }

    FileEntry fe = getEntry(position);
    String fullPath = fe.getPath();

    // When getChecked() is true and id > 0, the cached BitmapDrawable for the hash is used, else a
    // file-type icon for the path. When id <= 0 the loader gets true, and when getChecked() is
    // false it gets false.
    if (fe.getChecked()) {
      if (fe.id > 0) {
        Drawable drawable = (Drawable)this.drawableCache.get(fe.getHash());
        if (drawable != null)
          holder.iconView.setImageBitmap(((BitmapDrawable)drawable).getBitmap());
        else
          holder.iconView.setImageBitmap(CommonUtils.getFileIconBitmap(this.context, fullPath));
      }
      else {
        this.imageLoader.display(position, fullPath, holder.iconView, true);
      }

    }
    else
    {
      this.imageLoader.display(position, fullPath, holder.iconView, false);
    }

    holder.titleView.setText(((FileEntry)this.items.get(position)).getName());

    String remark = ((FileEntry)this.items.get(position)).getRemark();
    holder.subtitleView.setText(remark);
    return convertView;
  }

  /**
   * itemType 1 sorts with ModifiedTimeComparator; any other value sorts by name. The list is sorted in
   * place, and all check marks are cleared.
   */
  public void updateItems(List objects, int itemType)
  {
    if (itemType == 1)
      Collections.sort(objects, new ModifiedTimeComparator());
    else {
      Collections.sort(objects, new NameComparator());
    }
    this.items = objects;

    // A new all-false array sized to the new list keeps mark indexes valid for it.
    this.checked = new boolean[objects.size()];
    notifyDataSetChanged();
  }

  /**
   * Stops at the first true mark; an empty list gives false.
   */
  public boolean hasCheckedItems() {
    boolean[] checkedFlags = this.checked;
    int i = checkedFlags.length;
    for (int j = 0; j < i; j++) {
      boolean bool = checkedFlags[j];
      if (bool) {
        return true;
      }
    }
    return false;
  }

  /**
   * Toggles the mark, refreshes, then reports to the activity: marking a first row calls
   * initLayout, unmarking the last marked row calls initStorage.
   */
  public void onItemClicked(int position) {
    if (this.checked[position] != false)
     this.checked[position] = false;
    else {
      this.checked[position] = true;
    }
    notifyDataSetChanged();

    if (hasCheckedItems()) {
      FeiGeDirUI parentActivity = (FeiGeDirUI)this.context;
      parentActivity.initLayout();
    }
    else {
      FeiGeDirUI parentActivity = (FeiGeDirUI)this.context;
      parentActivity.initStorage();
    }
  }

  /**
   * Sets every mark to the same value without notifying the activity.
   */
  public void selectAll(boolean value) {
    for (int i = 0; i < this.checked.length; i++)
      this.checked[i] = value;
    notifyDataSetChanged();
  }

  @Override
  public boolean onTouch(View view, MotionEvent event) {
    int i = event.getAction();
    // Action 1 is ACTION_UP and 3 is ACTION_CANCEL; either one ends the gesture.
    int j = (i == 1) || (i == 3) ? 1 : 0;
    if (j != 0) {
      Logger.logDebug("onTouch up ..");
      // Sends state 2 (SCROLL_STATE_FLING), then 0 (SCROLL_STATE_IDLE), so the listener runs its
      // idle handling even when the touch caused no real scroll.
      this.scrollListener.onScrollStateChanged((AbsListView)view, 2);
      this.scrollListener.onScrollStateChanged((AbsListView)view, 0);
    }

    // Returning false leaves the event to the ListView for normal scrolling and clicks.
    return false;
  }

  public void recycle()
  {
    // A second call finds the cache null; the resulting exception is only printed.
    try {
      this.drawableCache.clear();
      this.drawableCache = null;
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
