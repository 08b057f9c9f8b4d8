/*
 * Base activity for the app's screens. onCreate registers it with AppManager, starts and binds the
 * message service and opens the "feige" DbHelper, and each setContentView call then shows the
 * content view and adds a banner ad. Background work goes through loadWithProgress, whose shared
 * ProgressDialog handleMessage dismisses after it hands the result to a ResultCallback or toasts a
 * TaskException. A popup grid, filled by the GridListener from setMenuProvider, stands in for the
 * options menu. handleShareIntent turns shared stream URIs into file paths, copying content-only
 * ones into the cache dir, and passes them to a recipient picker that sends through
 * messageService.
 */
package com.tj.feige.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.tj.feige.app.core.CoreConstants;
import com.tj.feige.app.core.MessageService;
import com.tj.feige.app.core.listener.GridListener;
import com.tj.feige.app.core.model.FileEntry;
import com.tj.feige.app.core.model.FileRecord;
import com.tj.feige.app.core.model.PeerAddress;
import com.tj.feige.app.utils.AppManager;
import com.tj.feige.app.utils.BackgroundTask;
import com.tj.feige.app.utils.CommonUtils;
import com.tj.feige.app.utils.DbHelper;
import com.tj.feige.app.utils.DialogHelper;
import com.tj.feige.app.utils.Logger;
import com.tj.feige.app.utils.ResultCallback;
import com.tj.feige.app.utils.StringUtils;
import com.tj.feige.app.utils.TaskException;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 飞鸽的基类UI
 *
 */
public abstract class FeiGeBaseUI extends Activity implements View.OnKeyListener {
	public static int modeSend = 1;
	public static int modeView = 2;
	/**
	 * Stays null when the DbHelper constructor throws in initStorage.
	 */
	public DbHelper feigeStorage; // 底层数据存储
	/**
	 * Built on the first onMenuOpened that has a provider, then reused. onKey dismisses it without
	 * a null check, so it must exist before key events arrive there.
	 */
	protected PopupWindow menuPopup;
	/**
	 * Read by showRecipientDialog, handleOpenFile and sendPickedFiles, which need it set; no
	 * method in this class assigns it.
	 */
	protected MessageService messageService;
	protected GridListener menuProvider;
	protected AppConfig adHelper;
	/**
	 * Bundle key under which handleMessage looks for a task's result.
	 */
	private final String paramsKey = "PARAMS_KEY";
	protected ProgressDialog progressDialog;
	private final int resultOk = 1;
	/**
	 * Request code that all three directory openers pass to startActivityForResult.
	 */
	private final int requestCode = 2;
	GridView menuGrid;
	InterstitialAd interstitialAd;
	protected Handler handler = new UIHandler(this);
	protected boolean adsEnabled = true; // 是否启用Ad
	/**
	 * While true, showInterstitialIfReady may load or show an interstitial. handleShareIntent
	 * clears it as soon as the intent has any extras, not only for a share.
	 */
	private boolean fromShare = true; // 处理分享后置为 false
	/**
	 * Cleared on each onPause.
	 */
	boolean bannerVisible = true;
	private boolean running = true;

	/**
	 * Bound in bindMessageService and unbound in onDestroy.
	 */
	private ServiceConnection serviceConnection = new TelnetServiceConnection(this);

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Every key that reaches this listener shows its code as a toast first. Volume-up then
		// toggles the popup menu and any other key dismisses it; returning false leaves the event
		// to normal key handling.
		Toast.makeText(this, "OnKeyEvent: keycode = " + keyCode, Toast.LENGTH_SHORT).show();
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			if (!menuPopup.isShowing()) {
				onMenuOpened(0, null);
			} else {
				menuPopup.dismiss();
			}
		} else {
			menuPopup.dismiss();
		}
		return false;
	}

	/**
	 * Resolves a URI to a readable file path: the MediaStore DATA column when the provider has
	 * one, otherwise a copy in the cache dir. Returns "" when the query gives no cursor or no row,
	 * or when the copy fails, so callers can get a path that names no file.
	 */
	private String getPathFromUri(Uri uri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		// managedQuery leaves closing the cursor to the activity.
		Cursor actualimagecursor = managedQuery(uri, proj, null, null, null);
		if (null == actualimagecursor) {
			return "";
		}
		String img_path;
		try {
			// getColumnIndexOrThrow throws IllegalArgumentException when the provider has no DATA
			// column; the catch then streams the content into a cache file instead.
			int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			// a provider with the column but no rows gives "", as a null cursor does
			img_path = actualimagecursor.moveToFirst() ? actualimagecursor.getString(actual_image_column_index) : "";
		} catch (java.lang.IllegalArgumentException ex) {
			 String logString = uri.toString();

			   Log.e("FeiGe","接收到新版安卓的URI，内容为："+logString);

			   // we must create a tmp file,  so the Sender can open it ;
			   String fileName = logString.substring(logString.lastIndexOf('/')+1);
			   File filesDir = getCacheDir();
			   File tmpFile = new File(filesDir,fileName);
			   // handleShareIntent removed the copies of the previous share; this one is added to
			   // the names that its cleanCache removes.
			   logCache(fileName);
			   InputStream is = null;
			  try {  
				   is  = getContentResolver().openInputStream(uri);
			       // If openInputStream gives null, is.read throws and the catch below returns "".
			       FileOutputStream fos = new FileOutputStream(tmpFile);
			       try {
					      // Copies in chunks of up to 4 MB until the end of the stream; fos is
					      // closed by the inner finally even when a read or write throws, and is
					      // is closed by the outer one.
					      byte[] buf = new byte[1024 * 1024 * 4]; // 4M 缓存
						  int len;
						  while ((len = is.read(buf)) > 0) {
							  fos.write(buf, 0, len);
						  }
						  
						} finally{
							fos.close();
						}
			  }  catch (Exception e) {  
			       e.printStackTrace();  
			       // a missing or cut-off copy is not sent, as with a null cursor
			       return "";
			   }  
		       finally {  
		    	   try {
		       
		    		    if (is != null) {
		    		       is.close();
		    		    }
		        } catch (Exception e) {  
		           e.printStackTrace();  
		        }
		      }
		      // Reached only when the copy finished without an exception.
		      img_path = tmpFile.getAbsolutePath(); // get a tmp File
		}
		return img_path;
	}


	/**
	 * Appends "/" plus the name to a single preference string, e.g. a.jpg then b.png add
	 * "/a.jpg/b.png". Names come from the text after the last '/' of a URI, so they never hold the
	 * separator and cleanCache can split them back.
	 */
	private void logCache(String fileName) {
		SharedPreferences sp = getSharedPreferences("cache_file", Context.MODE_PRIVATE);
		sp.edit().putString("cache_file",sp.getString("cache_file","") + "/" + fileName).apply();
	}

	/**
	 * Deletes each cache file named in the logCache list, then drops the list. A name logged
	 * twice, or a file already gone, is skipped by the exists check.
	 */
	private void cleanCache() {
		SharedPreferences sp = getSharedPreferences("cache_file", Context.MODE_PRIVATE);
		File filesDir = getCacheDir();
		// 文件名, each after a "/"
		for (String fileName : sp.getString("cache_file","").split("/")) {
			// 文件
			File tmpFile = new File(filesDir, fileName);
			// Only regular files are deleted; a piece that names a directory is left alone.
			if(tmpFile.exists() && tmpFile.isFile()) {
				tmpFile.delete();
			}
		}
		// The list is removed even if some deletions failed, so those files are no longer tracked.
		sp.edit().remove("cache_file").apply();

	}

	/**
	 * Failures are only printed, and feigeStorage then stays null for the rest of the activity.
	 */
	private void initStorage() {
		try {
			feigeStorage = new DbHelper("feige", this); // 初始化存储数据库
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	protected void setMenuProvider(GridListener menuProvider) {
		this.menuProvider = menuProvider;
	}

	/**
	 * Delivers a background result: the callback comes from obj and the result from the data
	 * bundle under PARAMS_KEY. A TaskException is shown as a toast instead of reaching onResult,
	 * and a null callback drops the result. In every case the shared progress dialog is dismissed.
	 */
	void handleMessage(Message msg) {
		ResultCallback callback = (ResultCallback) msg.obj;
		Object result = null;
		Bundle params;
		if ((params = msg.getData()) != null)
			result = params.get(paramsKey);
		if (callback != null) {
			if (result != null && result instanceof TaskException) {
				CommonUtils.showToast(this, ((TaskException) result).getMessage());
			} else {
				callback.onResult(result);
			}
		}
		if (progressDialog != null)
			progressDialog.dismiss();
	}

	/**
	 * One dialog is created per activity and reused, so a second call only changes the message of
	 * the dialog that is already up. It is cancelable, so the user can close it before the result
	 * arrives.
	 */
	protected ProgressDialog showProgress(String alert) {
		if (progressDialog == null)
			progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(alert);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(true);
		progressDialog.show();
		return progressDialog;
	}

	/**
	 * The dialog is shown before the task is queued with AppConfig.execute, so it is up before any
	 * result can dismiss it.
	 */
	protected void loadWithProgress(String alert, BackgroundTask task,
			ResultCallback callback) {
		showProgress(alert);
		AppConfig.execute(new BackgroundTaskRunnable(this, task, callback));
	}

	protected void loadWithDefaultProgress(BackgroundTask task,
			ResultCallback callback) {
		loadWithProgress("正在加载...", task, callback);
	}

	/**
	 * The message has no data bundle, so handleMessage passes the callback a null result.
	 */
	protected void postTask(ResultCallback callback) {
		Message msg = new Message();
		msg.obj = callback;
		msg.what = 2;
		handler.sendMessage(msg);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// AppManager registration comes first, then the AppConfig lookup and service binding, then
		// the database.
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		initAdHelper();
		initStorage();
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		initLayout();
		initViewsAndAds();
	}

	private void initLayout() {
	}

	/**
	 * The banner is added only when the layout has R.id.content and getNetworkType returns more
	 * than 0. Exceptions are printed, so ad failures do not propagate out of setContentView.
	 */
	private void initViewsAndAds() {
		initListeners();
		initExtras();
		View contentView = null;
		try {
			contentView = prepareContentView();
			int networkType = getAppContext().getNetworkType();
			if (contentView != null && networkType > 0) {
				showBannerAd();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Forces R.id.content to wrap its content and be visible. Returns null when the layout has no
	 * such view.
	 */
	private View prepareContentView() {
		View contentView = this.findViewById(R.id.content);
		if (contentView != null) {
			contentView.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
			contentView.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
			contentView.setVisibility(View.VISIBLE);
		}
		return contentView;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// One item gives the options menu something to open, which leads the system to call
		// onMenuOpened.
		menu.add("menu");
		return true;
	}

	/**
	 * The popup and grid are built once, on first open. Later opens only refresh the grid through
	 * onGridUpdated and show it again. The anchor is the view whose id equals
	 * menuProvider.getAnchorViewId().
	 */
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		if (menuProvider != null) {
			int anchorId = menuProvider.getAnchorViewId();
			// Reopening only refreshes the existing grid through onGridUpdated; a popup that is
			// already showing is left as it is.
			if (menuPopup != null) {
				if (!menuPopup.isShowing()) {
					menuProvider.onGridUpdated(menuGrid);
					menuPopup.showAtLocation(
							(View) findViewById(anchorId),
							Gravity.BOTTOM, 0, 0);
					menuPopup.update();
				}
			} else {
				// First open: the grid is inflated and given key and click listeners, filled from
				// createMenuItems through a SimpleAdapter that maps ItemImage and ItemText, and
				// wrapped in a full-width popup that takes focus.
				LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				View menuContent = inflater.inflate(R.layout.gridmenu, null, true);
				menuGrid = (GridView) menuContent.findViewById(R.id.menu_grid);
				menuGrid.requestFocus();
				menuGrid.setOnKeyListener(new MenuKeyListener(this));
				menuGrid.setOnItemClickListener(new MenuItemClickListener(this));
				ArrayList<HashMap<String, Object>> items = menuProvider.createMenuItems(menuGrid);
				SimpleAdapter menuItems = new SimpleAdapter(this, items, R.layout.gridmenu_item,
						new String[] { "ItemImage", "ItemText" },
						new int[] { R.id.ItemImage, R.id.ItemText });
				menuGrid.setAdapter(menuItems);
				menuProvider.onGridUpdated(menuGrid);
				menuPopup = new PopupWindow(menuContent,
						LayoutParams.FILL_PARENT,
						LayoutParams.WRAP_CONTENT, true);
				menuPopup.setOutsideTouchable(true);
				menuPopup.setTouchable(true);
				menuPopup.setTouchInterceptor(new NoOpTouchListener(this));
				// A background drawable is set so that touches outside the popup and the back key
				// can dismiss it.
				menuPopup.setBackgroundDrawable(new BitmapDrawable());
				menuPopup.showAtLocation((View) findViewById(anchorId),
						Gravity.BOTTOM, 0, 0);
				menuPopup.setFocusable(true);
				menuPopup.update();
			}
		}
		// Returning false keeps the system options menu from opening, which leaves only the popup.
		return false;
	}

	/**
	 * Offers the text through the share chooser as both subject and body.
	 */
	public void shareText(String url) {
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT, url);
		intent.putExtra(android.content.Intent.EXTRA_TEXT, url);
		startActivity(Intent.createChooser(intent, "分享"));
	}

	protected void checkAdsEnabled() {
		if (adsEnabled
				&& !"1".equals("1")) {
			if ("2".equals("1")) {
			}
		}
	}

	/**
	 * Requires a view R.id.main_title in the current layout; without one, setVisibility throws a
	 * NullPointerException.
	 */
	protected void setTitleText(String title) {
		TextView titleView = (TextView) findViewById(R.id.main_title);
		titleView.setVisibility(View.VISIBLE);
		titleView.setTextSize(15f);
		titleView.setText(title);
	}

	private void initListeners() {
	}

	private void initExtras() {
	}

	/**
	 * Exceptions from AppConfig are printed and swallowed, as in the other ad helpers.
	 */
	protected void refreshAds() {
		try {
			adHelper.refreshAds();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void showInterstitialIfReady() {
		try {
			// Skipped once handleShareIntent has cleared fromShare.
			if (fromShare && adHelper.isInterstitialEnabled()) {
				loadInterstitialAd();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Works in two steps. The first call only creates the ad and starts loading it. A later call
	 * shows it if loading has finished by then, so the first call shows nothing.
	 */
	private void loadInterstitialAd() {
		if (interstitialAd == null) {
			interstitialAd = new InterstitialAd(this);
			interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
			interstitialAd.setAdListener(new AdListenerImpl(this));
			// listen ad load result
			if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
				AdRequest adRequest = new AdRequest.Builder().build();
				interstitialAd.loadAd(adRequest);
			}
		} else {
			// show ad when it is loaded
			if (interstitialAd.isLoaded()) {
				interstitialAd.show();
			}
		}
	}

	private RelativeLayout getBannerLayout() {
		// Null when the layout has no R.id.banner_content; callers check for that.
		return (RelativeLayout) findViewById(R.id.banner_content);
	}

	private void disableBanner() {
		bannerVisible = false;
	}

	private void checkBannerAd() {
		int networkType = getAppContext().getNetworkType();
		if (adHelper.isBannerEnabled() && networkType > 0
				&& (bannerVisible = true)) {
			RelativeLayout linearLayout = getBannerLayout();
			if (linearLayout != null
					&& null != null) {
				Logger.logDebug("开始检查 ad " + this + ",height:" + linearLayout.getHeight());
				AppConfig.execute(new AdVisibilityWatcher(this, linearLayout, null));
			}
		}
	}

	private void showBannerAd() {
		boolean UIReady = AppConfig.getInstance(
				getApplicationContext()).isBannerEnabled();
		if (UIReady) {
			addBannerView(this);
		}
	}

	/**
	 * Each call adds another SMART_BANNER AdView to banner_content and starts its load;
	 * initViewsAndAds calls it once per setContentView. The activity parameter is used only as the
	 * AdView's context.
	 */
	protected void addBannerView(Activity activity) {

		LayoutParams lparams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		RelativeLayout linearLayout = getBannerLayout();
		if (linearLayout != null) {
			linearLayout.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
			linearLayout.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
			AdView adView = new AdView(activity);
			adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
			adView.setAdSize(AdSize.SMART_BANNER);
			adView.setVisibility(View.VISIBLE);
			AdRequest adReq = new AdRequest.Builder().build();
			adView.loadAd(adReq);
			linearLayout.addView(adView, lparams);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics session tracking, paired with the MobclickAgent.onPause call in onPause.
		MobclickAgent.onResume(this);
		hideBannerIfNeeded();
		checkBannerAd();
	}

	/**
	 * When AppConfig.hideAds is set, prepareContentView first makes the content view visible and
	 * it is then set to GONE. It stays hidden until the next setContentView or resume runs
	 * prepareContentView again.
	 */
	private void hideBannerIfNeeded() {
		if (AppConfig.hideAds) {
			View contentView = prepareContentView();
			if (contentView != null) {
				contentView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		disableBanner();
	}

	/**
	 * Called from onCreate, so the service is started and bound before any layout is set.
	 */
	private void initAdHelper() {
		adHelper = AppConfig.getInstance(getApplicationContext());
		bindMessageService();
	}

	protected void onPostSetup() {
	}

	/**
	 * The intent carries an action plus this package, since an implicit service intent is rejected
	 * on newer Android. startService comes first so the service keeps running after onDestroy
	 * unbinds; stopMessageService ends it.
	 */
	protected void bindMessageService() {
		Intent serviceIntent = new Intent();
		serviceIntent.setAction("com.tj.feige.app.core.MessageService");
		serviceIntent.setPackage(getPackageName());
		startService(serviceIntent);
		bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		Logger.logDebug(this + "-->onDestroy");
		// Errors from unbinding or from the AppManager removal are printed and do not stop
		// destruction.
		super.onDestroy();
		running = false;
		try {
			if (serviceConnection != null) {
				unbindService(serviceConnection);
			}
			AppManager.getInstance().removeActivity(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void stopMessageService() {
		Intent serviceIntent = new Intent();
		serviceIntent.setAction("com.tj.feige.app.core.MessageService");
		serviceIntent.setPackage(getPackageName());
		stopService(serviceIntent);
	}

	/**
	 * Returns "" when the package manager cannot find this package.
	 */
	protected String getAppVersion() {
		String version = "";
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			version = info.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * Opens the FileRecord passed as "_open_file" by its label, and finishes the activity if that
	 * fails. finish() does not return early, so the extra is still removed, which makes a later
	 * call with the same intent do nothing. A notification id above 0 in "_open_id" is cancelled,
	 * and that step needs messageService set.
	 */
	protected void handleOpenFile() {
		Intent intent = getIntent();
		if (intent != null) {
			Object fileObject = intent
					.getSerializableExtra("_open_file");
			if (fileObject != null) {
				FileRecord file = (FileRecord) fileObject;
				try {
					CommonUtils.openFile(this, file.getLabel());
				} catch (Exception e) {
					e.printStackTrace();
					finish();
				}
				intent.removeExtra("_open_file");
				int id = intent.getIntExtra("_open_id", 0);
				if (id > 0) {
					messageService.cancelNotification(id);
				}
			}
		}
	}

	/**
	 * All three directory openers start FeiGeDirUI with opt 19 and request code 2. They differ
	 * only in passing one user, a user list or none.
	 */
	protected void openDirWithUser(PeerAddress feigeUser) {
		Intent intent = new Intent(this, FeiGeDirUI.class);
		intent.putExtra("user", feigeUser);
		intent.putExtra("opt", 19);
		startActivityForResult(intent, requestCode);
	}

	protected void openDirWithUsers(ArrayList<PeerAddress> users) {
		Intent intent = new Intent(this, FeiGeDirUI.class);
		intent.putExtra("users", users);
		intent.putExtra("opt", 19);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * Sends the files a FeiGeDirUI result picked to the users it picked.
	 */
	protected void sendPickedFiles(Intent data) {
		try {
			if (data != null) {
				Serializable files = data.getSerializableExtra("files");
				Serializable users = data.getSerializableExtra("users");
				if (files != null) {
					ArrayList<FileEntry> rows = (ArrayList<FileEntry>) files;
					// Each file's hash becomes its session id in the same order, so sessionIds[i]
					// matches rows.get(i). Nothing is sent unless both extras came back, and a
					// wrong extra type ends in the failure toast.
					String[] sessionIds = new String[rows.size()];
					for (int i = 0; i < rows.size(); i++) {
						sessionIds[i] = rows.get(i).getHash();
					}
					if (users != null) {
						ArrayList friends = (ArrayList) users;
						messageService.sendFileRequests(friends, sessionIds, rows);
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			CommonUtils.showToast(this, "发送失败!");
		}
	}

	protected void openDir() {
		Intent intent = new Intent(this, FeiGeDirUI.class);
		intent.putExtra("opt", 19);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * AppManager.exitApp runs first; if it throws, the service is not stopped.
	 */
	final void shutdownService() {
		try
		{
			AppManager.getInstance()
			.exitApp(this);
			stopMessageService();
		}
		catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Confirming hands over to ExitConfirmListener; cancel only closes the dialog.
	 */
	public void showExitDialog() {
		new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert).setTitle("退出")
				.setMessage("确定要退出吗?")
				.setPositiveButton("退出", new ExitConfirmListener(this))
				.setNegativeButton("取消", null)
				.show();
	}

	/**
	 * Only installs ExitGridMenuProvider as the menu provider.
	 */
	protected void loadUserList() {
		setMenuProvider(new ExitGridMenuProvider(this));
	}

	/**
	 * Assumes the application object is an AppContext; any other application class makes the cast
	 * throw.
	 */
	public AppContext getAppContext() {
		return (AppContext) this.getApplicationContext();
	}

	/**
	 * 处理 分享 的情况.判断 Action 是否为 Send,若是，则取出 资源id,并查找 path
	 */
	public void handleShareIntent() {
		Intent intent = getIntent();
		if (intent == null) {
			return;
		}
		Bundle bundle = intent.getExtras();
		if (bundle == null) {
			return;
		}
		// Any intent with extras clears fromShare, whatever its action.
		fromShare = false;
		// ACTION_SEND with a stream sends one path through sendFile; ACTION_SEND_MULTIPLE collects
		// one path per URI for the same recipient dialog.
		if (Intent.ACTION_SEND.equals(intent.getAction())) {
			if (bundle != null &&
					bundle.containsKey(Intent.EXTRA_STREAM)) {
				// the copies of the previous share go before this share makes its own
				cleanCache();
				Uri uri = (Uri) bundle
						.getParcelable(Intent.EXTRA_STREAM);
				// uri.getPath on a content URI gives only its path part, e.g.
				// /external/images/media/42, which usually names no file, so the existence check
				// routes such URIs to getPathFromUri.
				String file_path = uri.getPath();
				File upload_file = new File(file_path);
				if (!upload_file.exists()) { // 路径不存在时从 ContentResolver 中获取
					file_path = getPathFromUri(uri);
				}
				// The path goes to the recipient dialog even when getPathFromUri returned "".
				sendFile(file_path);
			}
		} else if (Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())) {
			if (bundle.containsKey(Intent.EXTRA_STREAM)) {
				// As in the single case, the previous share's cache copies are removed before any
				// new copy is made.
				cleanCache();
				ArrayList<Uri> uris = bundle
						.getParcelableArrayList(Intent.EXTRA_STREAM);
				List<String> file_path_list = new ArrayList<String>();
				for (Uri uri : uris) {
					String file_path = uri.getPath();
					File upload_file = new File(file_path);
					if (!upload_file.exists()) { // 路径不存在时从 ContentResolver 中获取
						file_path = getPathFromUri(uri);
					}
					file_path_list.add(file_path);
				}
				String[] file_paths = file_path_list
						.toArray(new String[file_path_list.size()]);
				this.showRecipientDialog(file_paths);
			}
		}
	}

	public void sendFile(String path) {
		showRecipientDialog(new String[] { path });
	}

	/**
	 * Lists every user that messageService returns, labelled as name plus ip, or as 自己 when the ip
	 * equals CoreConstants.emptyString. selectedArray starts all false and is shared by
	 * MultiChoiceListener and MultiSelectConfirmListener, the latter together with userArray and
	 * filePaths; the neutral button's listener also gets filePaths. An empty user list gives a
	 * dialog with no choices.
	 */
	public void showRecipientDialog(final String[] filePaths) {
		
		final PeerAddress[] userArray = (PeerAddress[]) messageService
				.getUsers().toArray(new PeerAddress[0]);
		final String[] userInfoArray = new String[userArray.length];
		final boolean[] selectedArray = new boolean[userInfoArray.length];
		for (int i = 0; i < userArray.length; i++) {
			String ip = userArray[i].getIp();
			if (StringUtils.isNotEmpty(ip)
					&& ip.equals(CoreConstants.emptyString)) {
				userInfoArray[i] = userArray[i].getName()
						+ " [自己]";
			} else {
				userInfoArray[i] = userArray[i].getName() + " [" + ip
						+ "]";
			}
		}
		final ArrayList<String> selectedPeers = new ArrayList<String>();
		DialogHelper
				.installDialogHandler(new AlertDialog.Builder(this)
				.setTitle("请选择接收人")
				.setMultiChoiceItems(userInfoArray, selectedArray,
						new MultiChoiceListener(this, selectedArray))
				.setPositiveButton(
						"确定",
						new MultiSelectConfirmListener(this,
								selectedArray, selectedPeers,
								userArray, filePaths))
				.setNegativeButton("取消", new DialogDismissListener(this))
				.setNeutralButton("刷新列表",
						new ArrayConfirmListener(this, filePaths))
				.create()).show();
	}

	protected void openFileList() {
		// Skipped while the activity is finishing.
		if (!isFinishing()) {
			Intent intent = new Intent(this, FeiGeFileListUI.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}

	/**
	 * The broadcast carries only the action, with no extras and no target package.
	 */
	protected void sendBroadcastAction(String action) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(action);
		sendBroadcast(broadcastIntent);
	}
}
