/*
 * Lists extra IP addresses kept in the ip table of feigeStorage and lets the user add, edit or
 * delete them. The list comes from messageService.getSavedIps in onPostSetup. A tap stores the row
 * position and opens the context menu, and the menu choice then acts on that stored position. Add
 * and edit open a text dialog with IpAddListener or IpUpdateListener. prepareContentView shows the
 * empty view whenever the adapter has no rows.
 */
package com.tj.feige.app;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.tj.feige.app.core.adapter.TextItemAdapter;
import com.tj.feige.app.core.model.Tag;
import com.tj.feige.app.utils.CommonUtils;
import com.tj.feige.app.utils.DialogHelper;

import java.util.List;

public class FeiGeOtherIP extends FeiGeBaseUI implements View.OnClickListener, AdapterView.OnItemClickListener {

  ListView ipListView;
  TextItemAdapter ipAdapter;
  TextView emptyView;
  /**
   * Written only by onItemClick; both context actions read the row at this index, so it must be
   * set before the menu choice is handled.
   */
  int selectedPosition;
  Button addIpButton;
  /**
   * Compared with MenuItem.getItemId() in onContextItemSelected to choose between edit and delete.
   */
  private final int MENU_EDIT = 0;
  private final int MENU_DELETE = 1;

  @Override
  public void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
    setContentView(R.layout.feige_ip);
    getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_bar);
    setTitleText("添加其他网段用户");
    initStorage();
    loadUserList();
  }

  private void initStorage() {
    emptyView = (TextView) findViewById(R.id.empty_list_view);
    ipListView = (ListView) findViewById(R.id.ipList);
    ipListView.setOnCreateContextMenuListener(new IpContextMenuListener(this));
    ipListView.setOnItemClickListener(this);
    addIpButton = (Button) findViewById(R.id.addIpButton);
    addIpButton.setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    if (v == addIpButton) {
      initLayout();
    }
  }

  private void initLayout() {
    LayoutInflater li = LayoutInflater.from(this);
    View tabContentView = li.inflate(R.layout.dialog_ip_edittext, null);
    TextView textEditText = (TextView) tabContentView.findViewById(R.id.editText);
    Dialog dialog = DialogHelper.showConfirmDialog(this, tabContentView, "添加IP", new IpAddListener(this, textEditText));
    dialog.show();
  }

  // Doubles single quotes so the value stays inside its SQL string literal.
  private static String escapeSql(String value) {
    return value == null ? null : value.replace("'", "''");
  }

  boolean insertIp(Tag tag) {
    String sql = "select count(id) from ip where ip='" + escapeSql(tag.getValue().trim()) + "'";
    Integer count = feigeStorage.queryInt(sql);
    if (count > 0) {
      return false;
    }
    String query = "insert into ip(ip) values('" + escapeSql(tag.getValue().trim()) + "')";
    int id = feigeStorage.insert(query);
    tag.setId(id);
    return true;
  }

  /**
   * Rejects the new value if any row already has it, including this tag's own row, so saving an
   * unchanged address also returns false; otherwise updates the row selected by the tag id.
   */
  public boolean updateIp(Tag tag) {
    String ip = tag.getValue().trim();
    String sql = "select count(id) from ip where ip='" + escapeSql(ip) + "'";
    Integer count = feigeStorage.queryInt(sql);
    if (count > 0) {
      return false;
    }
    String query = "update ip set ip='" + escapeSql(ip) + "' where id=" + tag.getId();
    feigeStorage.execute(query);
    return true;
  }

  @Override
  public void onItemClick(AdapterView parent, View view, int position, long id) {
    selectedPosition = position;
    parent.showContextMenu();
  }

  @Override
  public boolean onContextItemSelected(MenuItem item) {
    // A null item skips both actions, but super is still called.
    Tag selectedObj = ipAdapter.getItemAt(selectedPosition);
    if (selectedObj != null) {
      switch (item.getItemId()) {
        case MENU_EDIT:
          initViewsAndAds();
          break;
        case MENU_DELETE:
          deleteIp(selectedObj);
          break;
      }
    }
    return super.onContextItemSelected(item);
  }

  private void initViewsAndAds() {
    LayoutInflater li = LayoutInflater.from(this);
    View tabContentView = li.inflate(R.layout.dialog_ip_edittext, null);
    TextView textEditText = (TextView) tabContentView.findViewById(R.id.editText);
    Tag selectedObj = ipAdapter.getItemAt(selectedPosition);
    textEditText.setText(selectedObj.getValue());
    Dialog dialog = DialogHelper.showConfirmDialog(this, tabContentView, "修改IP", new IpUpdateListener(this, textEditText, selectedObj));
    dialog.show();
  }

  private void deleteIp(Tag tag) {
    try {
      // The database row goes first; if that throws, the adapter keeps the row and no toast is
      // shown.
      deleteIpRecord(tag.getId());
      ipAdapter.removeAt(selectedPosition);
      CommonUtils.showToast(this, "删除" + tag.getValue() + "成功");
      prepareContentView();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void deleteIpRecord(int id) {
    String query = "delete from ip where id=" + id;
    feigeStorage.execute2(query);
  }

  @Override
  protected void onPostSetup() {
    List<Tag> lists = messageService.getSavedIps();
    // The adapter is built only once; later calls keep the existing one and only refresh the empty
    // view.
    if (ipAdapter == null) {
      ipAdapter = new TextItemAdapter(this, lists);
      ipListView.setAdapter(ipAdapter);
    }
    prepareContentView();
  }

  final void prepareContentView() {
    if (ipAdapter.getCount() == 0) {
      emptyView.setVisibility(View.VISIBLE);
    } else {
      emptyView.setVisibility(View.GONE);
    }
  }

}
