/*
 * Shows the file send and receive list and reacts to two broadcast actions through
 * FileSendListReceiver while the activity lives. Once onPostSetup runs, it copies
 * messageService.fileNodes into a FileNodeAdapter. The send button goes to openDir, and whatever
 * comes back through onActivityResult is passed to sendPickedFiles. The cancel button goes to
 * showExitDialog. The receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.tj.feige.app;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;

import com.tj.feige.app.core.adapter.FileNodeAdapter;
import com.tj.feige.app.core.model.FileEntry;
import com.tj.feige.app.utils.CommonUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class FeiGeFileListUI extends FeiGeBaseUI implements View.OnClickListener {

  private ListView fileListView;
  FileNodeAdapter fileAdapter;
  Button sendButton;
  Button cancelButton;
  /**
   * Built when the activity is constructed, with a reference to this activity.
   */
  private BroadcastReceiver fileReceiver = new FileSendListReceiver(this);

  @Override
  public void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
    setContentView(R.layout.file_send_list);
    getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_bar);
    setTitleText("文件收发列表  ");
    initStorage();
  }

  private void initStorage() {
    IntentFilter filter = new IntentFilter();
    filter.addAction("com.tj.feige.file_send_list_ui_update");
    filter.addAction("com.tj.feige.file_send_list_ui_remove_empty_head");
    // Both actions are registered in one call, and onDestroy removes this single registration.
    registerReceiver(fileReceiver, filter);
  }

  private void initLayout() {
    sendButton = (Button) findViewById(R.id.sendButton);
    sendButton.setOnClickListener(this);
    cancelButton = (Button) findViewById(R.id.cancelButton);
    cancelButton.setOnClickListener(this);
    fileListView = (ListView) findViewById(R.id.fileSendList);
    // values() is copied into a new list, so entries added to fileNodes later do not appear in
    // this list by themselves.
    ArrayList list = new ArrayList();
    list.addAll(messageService.fileNodes.values());
    fileAdapter = new FileNodeAdapter(this, fileListView, list, messageService);
    fileListView.setAdapter(fileAdapter);
    // Passes the size, one past the last index, to move the view to the end; with 3 entries this
    // requests position 3.
    fileListView.setSelection(list.size());
    initViewsAndAds();
  }

  final void initViewsAndAds() {
    this.fileAdapter.getCount();
  }

  @Override
  protected void onPostSetup() {
    initLayout();
    messageService.cancelFileNotification();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (this.fileReceiver != null) {
      unregisterReceiver(this.fileReceiver);
    }
    // fileAdapter is still null if onPostSetup never ran, hence the check before notifying it.
    if (this.fileAdapter != null) {
      this.fileAdapter.onDataChanged();
    }
  }

  @Override
  public void onClick(View v) {

    if (v == sendButton) {
      openDir();
    } else if (v == cancelButton) {
      showExitDialog();
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    super.onActivityResult(requestCode, resultCode, data);
    // Every result is forwarded, whatever its request or result code.
    sendPickedFiles(data);
  }
}
