/*
 * Builds the settings screen. initStorage wires the row click listeners, binds the two checkboxes
 * to their listeners, sets dev-mode visibility, and shows the version, connect password and
 * storage size. onPostSetup fills the name, group, port and save-path labels. onClick routes each
 * row to an edit dialog, a checkbox flip or another activity. Each edit dialog hands its text
 * field to a listener class built around this activity.
 */
package com.tj.feige.app;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tj.feige.app.utils.CommonUtils;
import com.tj.feige.app.utils.DialogHelper;
import com.tj.feige.app.utils.FileUtils;
import com.tj.feige.app.utils.StringUtils;

import java.io.File;

/**
 * Settings screen. Each row either opens an edit dialog or flips a checkbox, and the shown values
 * come from adHelper.
 */
public class FeiGeSetingUI extends FeiGeBaseUI implements View.OnClickListener {

  LinearLayout autoStartRow;
  LinearLayout soundRow;
  LinearLayout accountRow;
  LinearLayout userNameRow;
  LinearLayout groupNameRow;
  LinearLayout portRow;
  LinearLayout defaultPathRow;
  LinearLayout otherIpRow;
  LinearLayout clearCacheRow;
  LinearLayout logoutRow;
  LinearLayout extraRow;
  LinearLayout telnetRow;
  LinearLayout updateCheckRow;
  LinearLayout versionRow;
  LinearLayout refreshState;
  LinearLayout passwordRow;

  TextView userNameValue;
  TextView groupNameValue;
  TextView portValue;
  TextView defaultPathValue;
  TextView cacheSizeValue;
  TextView devOptionsLabel;
  TextView versionLabel;
  TextView versionValue;
  TextView passwordValue;

  CheckBox autoStartCheckBox;
  CheckBox soundCheckBox;

  private ProgressDialog waitDialog;

  @Override
  public void onCreate(Bundle savedInstanceState) {

    // requestWindowFeature must run before setContentView; here it also comes before
    // super.onCreate.
    requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.feige_seting);
    getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_bar);
    setTitleText("设置");
    initStorage();
    loadUserList();
  }

  private void initStorage() {
    soundRow = (LinearLayout) findViewById(R.id.soundButton);
    soundCheckBox = (CheckBox) findViewById(R.id.soundCheckBox);
    soundRow.setOnClickListener(this);
    // The listener is attached before setChecked, so loading the stored value fires it whenever
    // that value differs from the checkbox's state in the layout.
    soundCheckBox.setOnCheckedChangeListener(new DebugToggleListener(this));
    boolean bSound = adHelper.isSoundEnabled();
    soundCheckBox.setChecked(bSound);

    autoStartRow = (LinearLayout) findViewById(R.id.autoStartButton);
    autoStartCheckBox = (CheckBox) findViewById(R.id.autoStartCheckBox);
    autoStartRow.setOnClickListener(this);
    autoStartCheckBox.setOnCheckedChangeListener(new AutoUpdateToggleListener(this));
    boolean autoUpdate = adHelper.isAutoUpdateEnabled();
    autoStartCheckBox.setChecked(autoUpdate);

    userNameValue = (TextView) findViewById(R.id.userNameLabel);
    userNameRow = (LinearLayout) findViewById(R.id.userNameButton);
    userNameRow.setOnClickListener(this);

    groupNameValue = (TextView) findViewById(R.id.groupNameLabel);
    groupNameRow = (LinearLayout) findViewById(R.id.groupNameButton);
    groupNameRow.setOnClickListener(this);

    portValue = (TextView) findViewById(R.id.portLabel);
    portRow = (LinearLayout) findViewById(R.id.portButton);
    portRow.setOnClickListener(this);

    defaultPathValue = (TextView) findViewById(R.id.defaultPathLabel);
    defaultPathRow = (LinearLayout) findViewById(R.id.defaultPathButton);
    defaultPathRow.setOnClickListener(this);

    otherIpRow = (LinearLayout) findViewById(R.id.otherIpButton);
    otherIpRow.setOnClickListener(this);

    refreshState = (LinearLayout) findViewById(R.id.refreshState);
    devOptionsLabel = (TextView) findViewById(R.id.devOptionsLabel);

    versionLabel = (TextView) findViewById(R.id.versionLabel);
    clearCacheRow = (LinearLayout) findViewById(R.id.clearCacheButton);
    cacheSizeValue = (TextView) findViewById(R.id.cacheSizeLabel);
    clearCacheRow.setOnClickListener(this);

    telnetRow = (LinearLayout) findViewById(R.id.telnetButton);
    telnetRow.setOnClickListener(this);
    updateCheckRow = (LinearLayout) findViewById(R.id.updateCheckButton);
    updateCheckRow.setOnClickListener(this);

    versionRow = (LinearLayout) findViewById(R.id.versionButton);
    versionValue = (TextView) findViewById(R.id.versionLabelValue);
    versionRow.setOnClickListener(this);
    // The refresh area and the update-check row appear only in dev mode, so the update-check
    // branch of onClick can only be reached then.
    if (adHelper.isDevMode()) {
      refreshState.setVisibility(View.VISIBLE);
      updateCheckRow.setVisibility(View.VISIBLE);
    } else {
      refreshState.setVisibility(View.GONE);
      updateCheckRow.setVisibility(View.GONE);
    }
    String appVersion = this.getAppVersion();
    versionValue.setText("当前版本" + appVersion);

    passwordRow = (LinearLayout) findViewById(R.id.passwordButton);
    passwordValue = (TextView) findViewById(R.id.passwordLabelValue);
    passwordRow.setOnClickListener(this);
    String password = adHelper.getConnectPassword();
    showConnectPassword(password);
    String label = "";
    // Storage size is the sum of the files and cache directories; a zero total shows a fixed 0KB
    // label instead of going through FileUtils.formatSize.
    File filesDir = getFilesDir();
    File cacheDir = getCacheDir();
    long size = 0;
    size += FileUtils.getDirSize(filesDir);
    size += FileUtils.getDirSize(cacheDir);
    if (size > 0) {
      label = FileUtils.formatSize(size);
    } else {
      label = "0KB";
    }
    cacheSizeValue.setText(label);
  }

  /**
   * A null or empty password shows a placeholder instead of blank text.
   */
  final void showConnectPassword(String password) {
    if (StringUtils.isNotEmpty(password)) {
      passwordValue.setText(password);
    } else {
      passwordValue.setText("无");
    }
  }

  private void initLayout() {
    userNameValue.setText(adHelper.getUserName());
    groupNameValue.setText(adHelper.getGroupName());
    // The int port goes through StringBuilder so setText gets its decimal text; for example, 5000
    // becomes "5000".
    portValue.setText(new StringBuilder().append(adHelper.getPort()).toString());
    defaultPathValue.setText(adHelper.getSavePath());
  }

  @Override
  public void onClick(View v) {

    if (userNameRow == v) {
      getBannerLayout();
    } else if (groupNameRow == v) {
      disableBanner();
    } else if (portRow == v) {
      checkBannerAd();
    } else if (defaultPathRow == v) {
      showBannerAd();
    } else if (otherIpRow == v) {
      // This row only starts FeiGeOtherIP, where the extra IP list is managed.
      Intent intent = new Intent(this, FeiGeOtherIP.class);
      startActivity(intent);
    } else if (logoutRow == v) {
      this.refreshState();
    } else if (accountRow == v) {
      initAdHelper();
    } else if (extraRow == v) {
    } else if (soundRow == v) {
      // Flipping the box fires the listener attached in initStorage, so a tap on the row and a tap
      // on the box take the same path.
      loadInterstitialAd();
    } else if (clearCacheRow == v) {
      // The label is set to 0KB directly rather than recomputing the directory sizes.
      getAppContext().clearCache();
      cacheSizeValue.setText("0KB");
    } else if (autoStartRow == v) {
      initExtras();
    } else if (telnetRow == v) {
      initListeners();
    } else if (updateCheckRow == v) {
      // Opens FeiGeAdManagerUI; initStorage hides this row outside dev mode.
      initAdHelper();
    } else if (versionRow == v) {
      // Starts the update check; its progress dialog stays up until initViewsAndAds dismisses it.
      prepareContentView();
    } else if (passwordRow == v) {
      hideBannerIfNeeded();
    }
  }

  private void showProgress2(String progressMessage) {

    // Each call replaces the field, and the user cannot cancel the dialog, so it closes only
    // through initViewsAndAds.
    waitDialog = new ProgressDialog(this);
    waitDialog.setMessage(progressMessage);
    waitDialog.setIndeterminate(true);
    waitDialog.setCancelable(false);
    waitDialog.show();
  }

  /**
   * Package-visible so other classes in the package can close the wait dialog; does nothing when
   * no dialog was ever shown.
   */
  final void initViewsAndAds(){
    if (waitDialog != null) {
      waitDialog.dismiss();
    }
  }
  /**
   * Shows the wait dialog first, then builds UpdateCheckListener and UpdateStatusListener around
   * this activity and passes them, together with this activity, to the calls below.
   */
  private void prepareContentView() {
    showProgress2("正在检查更新,请稍候...");
    UpdateCheckListener updateListener = new UpdateCheckListener(this);
    com.umeng.a.b.a(false);
    com.umeng.a.b.b(false);
    com.umeng.a.b.a(updateListener);
    com.umeng.a.b.a(new UpdateStatusListener(this));
    com.umeng.a.b.a(this);
  }

  private void initAdHelper() {
    startActivity(new Intent(this, FeiGeAdManagerUI.class));
  }

  private void initListeners() {
    Intent intent = new Intent(this, FeiGeTelnetUI.class);
    // This exact key and value pair puts FeiGeTelnetUI into its invite mode.
    intent.putExtra("sZoreYqUserKey", "sZoreYqUserVal");
    startActivity(intent);
  }

  /**
   * Toggles the auto-start checkbox for a click on autoStartRow.
   */
  private void initExtras() {
    autoStartCheckBox.setChecked(!autoStartCheckBox.isChecked());
  }

  /**
   * Toggles the sound checkbox for a click on soundRow.
   */
  private void loadInterstitialAd() {
    soundCheckBox.setChecked(!soundCheckBox.isChecked());
  }

  /**
   * Opens the user-name dialog for a click on userNameRow; the listener is given the field itself,
   * not its current text.
   */
  private void getBannerLayout() {
    LayoutInflater li = LayoutInflater.from(this);
    View tabContentView = li.inflate(R.layout.dialog_edittext, null);
    TextView textEditText = (TextView) tabContentView.findViewById(R.id.editText);
    textEditText.setText(adHelper.getUserName());
    Dialog dialog = DialogHelper.showConfirmDialog(this, tabContentView, "用户名称", new UserNameDialogListener(this, textEditText));
    dialog.show();
  }

  /**
   * Opens the group-name dialog for a click on groupNameRow, prefilled from adHelper.
   */
  private void disableBanner() {
    LayoutInflater li = LayoutInflater.from(this);
    View tabContentView = li.inflate(R.layout.dialog_edittext, null);
    TextView textEditText = (TextView) tabContentView.findViewById(R.id.editText);
    textEditText.setText(adHelper.getGroupName());
    Dialog dialog = DialogHelper.showConfirmDialog(this, tabContentView, "组名称", new GroupNameDialogListener(this, textEditText));
    dialog.show();
  }

  /**
   * Opens the port dialog for a click on portRow.
   */
  private void checkBannerAd() {
    LayoutInflater li = LayoutInflater.from(this);
    View tabContentView = li.inflate(R.layout.dialog_edittext, null);
    TextView textEditText = (TextView) tabContentView.findViewById(R.id.editText);
    // The port is prefilled from messageService, while the label in initLayout reads
    // adHelper.
    textEditText.setText(new StringBuilder().append(messageService.getUdpPort()).toString());
    Dialog dialog = DialogHelper.showConfirmDialog(this, tabContentView, "端口", new PortDialogListener(this, textEditText));
    dialog.show();
  }

  /**
   * Opens the save-path dialog for a click on defaultPathRow, prefilled from adHelper.
   */
  private void showBannerAd() {
    LayoutInflater li = LayoutInflater.from(this);
    View tabContentView = li.inflate(R.layout.dialog_edittext, null);
    TextView textEditText = (TextView) tabContentView.findViewById(R.id.editText);
    textEditText.setText(adHelper.getSavePath());
    Dialog dialog = DialogHelper.showConfirmDialog(this, tabContentView, "默认保存路径", new SavePathDialogListener(this, textEditText));
    dialog.show();

  }
  /**
   * Opens the connect-password dialog for a click on passwordRow.
   */
  private void hideBannerIfNeeded() {
    LayoutInflater li = LayoutInflater.from(this);
    View tabContentView = li.inflate(R.layout.dialog_edittext, null);
    TextView textEditText = (TextView) tabContentView.findViewById(R.id.editText);
    textEditText.setText(adHelper.getConnectPassword());
    textEditText.setHint("空为不需要密码");
    // DigitsKeyListener(false, false) allows only the digits 0-9, with no sign or decimal point;
    // the hint states that an empty value means no password.
    textEditText.setKeyListener(new DigitsKeyListener(false, false));
    Dialog dialog = DialogHelper.showConfirmDialog(this, tabContentView, "设置连接密码", new SettingPasswordClickListener(this, textEditText));
    dialog.show();
  }

  @Override
  protected void onPostSetup() {
    // Fills the user name, group, port and save-path labels, which initStorage leaves untouched.
    initLayout();
  }
  @Override
  protected void onResume() {
    super.onResume();
    refreshState();
  }
  private void refreshState(){
  }

}
