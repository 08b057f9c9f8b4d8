/*
 * Runs the screen for connecting to friends over a Wi-Fi hotspot through the shared WifiApManager.
 * onPostSetup first reads the launching intent and picks one of three cases: invite mode, a
 * hotspot that is already active, or a fresh search started with enableAp. It then builds the
 * connect button and an empty friend list. The connect button either tears the hotspot down or
 * creates one named from the user name, and prepareContentView dismisses the progress dialog.
 * Picking a friend either asks for a password or joins that friend's network and returns the
 * friend to the caller.
 */
package com.tj.feige.app;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tj.feige.app.core.adapter.FriendListAdapter;
import com.tj.feige.app.core.model.Friend;
import com.tj.feige.app.utils.CommonUtils;
import com.tj.feige.app.utils.DialogHelper;
import com.tj.feige.app.utils.StringUtils;
import com.tj.feige.app.utils.WifiApManager;

import java.util.ArrayList;

public class FeiGeTelnetUI extends FeiGeBaseUI implements View.OnClickListener, AdapterView.OnItemClickListener {

  private ListView wifiListView;
  ProgressBar loadingBar;
  TextView emptyText;
  FriendListAdapter wifiAdapter;
  WifiApManager wifiHelper;
  Button connectButton;
  private TextView successHintView;
  private TextView failureHintView;
  /**
   * Set only in invite mode; when true, initStorage leaves the list views alone and no search is
   * started.
   */
  boolean connected = false;
  private BroadcastReceiver scanReceiver = new WifiScanReceiver(this);

  private ProgressDialog waitDialog;

  /**
   * Shows the empty text when the adapter has no friends, hides the loading bar and restores the
   * title; all of this is skipped in invite mode.
   */
  final void initStorage() {
    if (!connected) {
      if (wifiAdapter.getCount() == 0) {
        emptyText.setVisibility(View.VISIBLE);
      } else {
        emptyText.setVisibility(View.GONE);
      }
      loadingBar.setVisibility(View.GONE);
      setTitleText("连接好友");
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {

    requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.feige_telnet_ui);
    getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_bar);
    setTitleText("连接好友");
    loadUserList();
  }

  private void initLayout() {
    if (connectButton != null) {
      // The disconnect label needs both the static force flag and an active hotspot; if either is
      // missing, the create label is shown.
      boolean forceWifiOff = WifiApManager.sForceWifiOff;
      if (forceWifiOff && wifiHelper.isApActive()) {
        connectButton.setText("断开连接");
      } else {
        connectButton.setText("创建连接");
      }
    }
  }

  private void initViewsAndAds() {

    connectButton = (Button) findViewById(R.id.connectButton);
    connectButton.setOnClickListener(this);
    initLayout();

    wifiListView = (ListView) findViewById(R.id.sensor_signal_info_list);
    wifiListView.setOnItemClickListener(this);
    ArrayList<Friend> lists = new ArrayList<Friend>();
    wifiAdapter = new FriendListAdapter(this, lists);
    wifiListView.setAdapter(wifiAdapter);
  }


  private void showProgress3(String progressMessage) {

    waitDialog = new ProgressDialog(this);
    waitDialog.setMessage(progressMessage);
    waitDialog.setIndeterminate(true);
    waitDialog.setCancelable(false);
    waitDialog.show();
  }

  final void prepareContentView() {
    if (waitDialog != null) {
      waitDialog.dismiss();
    }
  }

  /**
   * Builds the invite instructions only in invite mode with the force flag set and an active
   * hotspot; otherwise the text is set to empty and the failure hint is shown instead. A password
   * such as 1234 is added to the text in quotes, and an empty password adds nothing.
   */
  final void initListeners() {
    if (successHintView != null) {
      String hint = "";
      if (connected && WifiApManager.sForceWifiOff && wifiHelper.isApActive()) {
        String password = adHelper.getConnectPassword();
        String passwordHint = "";
        if (StringUtils.isNotEmpty(password)) {
          passwordHint = ",连接密码为:\"" + password + "\"";
        }
        hint = "创建成功\r\n1.请你的好友先打开WiFi连接到名称为:\r\n\"" + wifiHelper.getSsid() + "\"" + passwordHint + ",无线网络.\r\n2.连接后打开浏览器,输入以下地址:\r\n\"http://" + wifiHelper.getLocalIp() + ":10086\"\r\n就可以零流量下载飞书了.";
        this.failureHintView.setVisibility(View.GONE);
        this.successHintView.setVisibility(View.VISIBLE);
      } else {
        this.failureHintView.setVisibility(View.VISIBLE);
        this.successHintView.setVisibility(View.GONE);
      }
      successHintView.setText(hint);
    }
  }

  private void initExtras() {

    emptyText = (TextView) this.findViewById(R.id.empty_list_view);
    loadingBar = (ProgressBar) this.findViewById(R.id.loading_progress);
    successHintView = (TextView) this.findViewById(R.id.successHint);
    failureHintView = (TextView) this.findViewById(R.id.notSupportHint);
    wifiHelper = WifiApManager.getInstance(getApplicationContext());
    String inviteExtra = this.getIntent().getStringExtra("sZoreYqUserKey");
    // Only this exact extra pair, as sent by the telnet row of FeiGeSetingUI, selects invite mode;
    // the branch below covers a hotspot that is already up.
    if ("sZoreYqUserVal".equals(inviteExtra)) {
      connected = true;
      successHintView.setVisibility(View.VISIBLE);
      this.initListeners();
      setTitleText("零流量邀请好友");
    } else if (WifiApManager.sForceWifiOff && wifiHelper.isApActive()) {
      successHintView.setVisibility(View.VISIBLE);
      String password = adHelper.getConnectPassword();
      String passwordHint = "";
      if (StringUtils.isNotEmpty(password)) {
        passwordHint = "\r\n连接密码为:\r\n\"" + password + "\"";
      }
      successHintView.setText("连接创建成功,\r\n连接名称为:\r\n\"" + wifiHelper.getSsid() + "\"" + passwordHint);
    }
    // The scan receiver is registered in every mode and removed in onDestroy.
    IntentFilter filter = new IntentFilter();
    filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
    this.registerReceiver(scanReceiver, filter);
    // A search starts only when the force flag is off and the screen is not in invite mode;
    // WifiScanTask is handed to enableAp.
    if (!WifiApManager.sForceWifiOff && !connected) {
      this.loadingBar.setVisibility(View.VISIBLE);
      wifiHelper.enableAp(new WifiScanTask(this));
      setTitleText("正在搜索好友");
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (scanReceiver != null) {
      this.unregisterReceiver(scanReceiver);
    }
  }

  @Override
  public void onItemClick(AdapterView parent, View view, int position, long id) {
    Friend clientUser = wifiAdapter.getEntry(position);
    if (clientUser != null) {
      // A selected entry asks for a password first; any other entry joins with a null password and
      // returns to the caller at once.
      if (clientUser.getSelected()) {
        askPasswordAndConnect(clientUser);
      } else {
        wifiHelper.connectWifi(clientUser.getNickname(), null);
        this.returnSelectedUser(clientUser);
      }
    }
  }


  void returnSelectedUser(Friend clientUser) {
    Intent intent = new Intent();
    // Sends the friend back with result code 10000 and closes this screen; because Friend travels
    // as an Intent extra, it must be a type that putExtra accepts.
    intent.putExtra("wifiUser", clientUser);
    setResult(10000, intent);
    this.finish();
  }

  private void askPasswordAndConnect(Friend clientUser) {
    LayoutInflater li = LayoutInflater.from(this);
    View tabContentView = li.inflate(R.layout.dialog_edittext, null);
    TextView textEditText = (TextView) tabContentView.findViewById(R.id.editText);
    textEditText.setKeyListener(new DigitsKeyListener(false, false));
    Dialog dialog = DialogHelper.showConfirmDialog(this, tabContentView, "输入连接密码", new ConnectPasswordClickListener(this, textEditText, clientUser));
    dialog.show();
  }

  @Override
  protected void onPostSetup() {
    // initExtras must run first because it fetches wifiHelper, which initLayout reads through
    // initViewsAndAds.
    initExtras();
    initViewsAndAds();
  }

  @Override
  public void onClick(View v) {
    if (v == connectButton) {
      // Uses the same test as the button label, so the action always matches the text shown.
      if (WifiApManager.sForceWifiOff && wifiHelper.isApActive()) {
        loadInterstitialAd();
      } else {
        getBannerLayout();
      }
    }
  }

  private void loadInterstitialAd() {

    showProgress3("正在断开连接,请稍候...");
    // Monitoring stops before disableAp, and ConnectSuccessExitTask receives this activity.
    wifiHelper.stopMonitor();
    wifiHelper.disableAp(new ConnectSuccessExitTask(this));
  }

  private void getBannerLayout() {
    // The hotspot name comes from the user name through CommonUtils.createToken; initStorage
    // updates the list views before the progress dialog opens.
    String wifiName = CommonUtils.createToken(adHelper.getUserName());
    String password = adHelper.getConnectPassword();
    this.initStorage();
    showProgress3("正在创建连接,请稍候...");
    wifiHelper.enable(wifiName, password, new CreateConnectionTask(this, wifiName));
  }
}
