/*
 * Runs the chat screen with one peer: it resolves that peer from the launching intent's extras,
 * shows the service's stored messages for the peer's IP, and sends typed text through
 * messageService while appending it to the on-screen list. Setup is split between onCreate, which
 * builds the views and the message adapter, and the base screen's onPostSetup hook, which
 * registers the broadcast receiver, may open the incoming-file dialog, resolves chatUser and loads
 * history. Files to send and save-as folders are picked in FeiGeDirUI, started for a result, and
 * onActivityResult routes its answer by result code into messageService. The more grid's
 * visibility is tracked by the more button's tag, and the static isInBackground flag follows the
 * lifecycle.
 */
package com.tj.feige.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tj.feige.app.core.adapter.ChatMessageAdapter;
import com.tj.feige.app.core.adapter.FileListAdapter;
import com.tj.feige.app.core.adapter.IconGridAdapter;
import com.tj.feige.app.core.model.FileEntry;
import com.tj.feige.app.core.model.FileFolder;
import com.tj.feige.app.core.model.FileMessage;
import com.tj.feige.app.core.model.Option;
import com.tj.feige.app.core.model.PeerAddress;
import com.tj.feige.app.core.myview.MenuPopup;
import com.tj.feige.app.core.receiver.MessageChatBroadcastReceiver;
import com.tj.feige.app.utils.CommonUtils;
import com.tj.feige.app.utils.DateFormatter;
import com.tj.feige.app.utils.DialogHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Clicks on the send button, input box, more button and plus button all reach the single onClick
 * below, which tells them apart by reference.
 */
@SuppressWarnings({ "rawtypes", "unused" })
public class FeiGeChatUI extends FeiGeBaseUI implements View.OnClickListener {

	// Set in initViewsAndAds from the intent; its IP keys the chat history, the notification to
	// cancel and the messages sent from here.
	public PeerAddress chatUser;

	public ListView messageList=null;

	public Button sendButton;

	public EditText inputEdit;

	ImageView moreButton;

	LayoutInflater inflater;

	ClipboardManager clipboard;

	// Comes from the incoming-file intent, -1 when absent, and is cancelled once the user
	// confirms, declines or finishes save-as.
	int notificationId;

	// Incoming group from the fileGroup extra; before it goes to handleFileGroup its files are set
	// to the ones the user kept.
	FileFolder fileGroup;

	PopupWindow popupWindow;
 
	IconGridAdapter gridAdapter;

	AlertDialog confirmDialog;

	public MessageChatBroadcastReceiver chatReceiver;

	// The text the file menu's edit and copy act on, from its latest call.
	String menuText;

	// The popup is built once and reused, so its two click listeners read the menuText field
	// rather than the text parameter, which they would otherwise capture from the first call only.
	// If the popup is already showing, a new call only updates menuText and does not move it.
	public void showFileMenu(View parent, final String text) {
		menuText = text;

		if (popupWindow != null) {
			if (!popupWindow.isShowing()) {
				popupWindow.showAsDropDown(parent);
				popupWindow.update();
			}
		} else {
			popupWindow = new PopupWindow(FeiGeChatUI.this);
			inflater = LayoutInflater.from(this);
			View view = inflater.inflate(R.layout.rename, null);

			LinearLayout ll = (LinearLayout) view.findViewById(R.id.ll_edit_item_name);
			ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					inputEdit.setText(menuText);
					popupWindow.dismiss();
				}
			});
 
			LinearLayout ll_extract = (LinearLayout) view.findViewById(R.id.ll_extract);
			ll_extract.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					clipboard.setText(menuText);
					popupWindow.dismiss();
				}
			});
			popupWindow.setContentView(view);
			
			// PopupWindow relies on a background drawable to close on outside touches, so this
			// pairs with setOutsideTouchable to let a tap elsewhere dismiss the menu.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setTouchable(true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setWindowLayoutMode(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			popupWindow.showAsDropDown(parent);
			// Set after the first show, so focus applies from the next show of this reused window.
			popupWindow.setFocusable(true);
		}
	}

	// Static, so one flag is shared by every instance of this screen and can be read without a
	// reference to it.
	public static boolean isInBackground = true;

	@Override
	public void onCreate(Bundle bundle) {
		// requestWindowFeature must come before setContentView, and the custom title layout can
		// only be set after the content view, so these calls keep this order.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(bundle);
		setContentView(R.layout.chat_with);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_bar);
		initLayout();
	}

	private InputMethodManager manager;

	// 初始化
	private void initLayout() {
		// Only views are wired here; everything that depends on the intent waits for
		// initViewsAndAds.
		clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		this.titleText = (TextView) findViewById(R.id.title_text);
		// 发送按钮
		this.sendButton = (Button) findViewById(R.id.send_btn);
		sendButton.setOnClickListener(this);
		// 输入框
		this.inputEdit = (EditText) findViewById(R.id.input_edit);
		this.inputEdit.setOnClickListener(this);
		// 更多发送
		this.moreButton = (ImageView) findViewById(R.id.more_btn);
		this.moreButton.setOnClickListener(this);

		messageList = (ListView) this.findViewById(R.id.message_list);

		// messages is already a non-null empty list here because field initializers run before
		// onCreate; the rest of the class changes that list and then calls notifyDataSetChanged.
		messageAdapter = new ChatMessageAdapter(this, this.messages, messageList);
		messageList.setAdapter(messageAdapter);
		
		this.initExtras();
		initMoreGrid();
		
		this.initStorage();
	}

	ImageButton plusButton;
	
	private void initStorage() {

		this.plusButton = (ImageButton) this.findViewById(R.id.plus_btn);
		plusButton.setVisibility(View.VISIBLE);
		plusButton.setOnClickListener(this);
	}
 

	private final int kindOne=1;

	private final int kindTwo=2;

	private final int kindThree=3;

	private final int kindFour=4;

	// Runs from onPostSetup. The receiver is registered first and unregistered in onDestroy. The
	// peer comes from the first non-null of the user, message and file_send_or_reic extras, in
	// that order.
	private void initViewsAndAds() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.tj.feige.app.ChatUI");
		this.chatReceiver = new MessageChatBroadcastReceiver(this);
		this.registerReceiver(this.chatReceiver, filter);
		this.prepareContentView();

		Object userExtra = this.getIntent().getSerializableExtra("user");
		Object messageExtra = this.getIntent().getSerializableExtra("message");
		Object folderExtra = this.getIntent().getSerializableExtra("file_send_or_reic");

		if (userExtra != null) {
			this.chatUser = (PeerAddress) userExtra;
		} else if (messageExtra != null) {
			// The peer is rebuilt from the message fields: ip is the IP, hostName the
			// hostname and userName the name.
			FileMessage m = (FileMessage) messageExtra;
			this.chatUser = new PeerAddress();
			this.chatUser.setIp(m.ip);
			this.chatUser.setHostname(m.hostName);
			this.chatUser.setName(m.userName);
		} else if (folderExtra != null) {
			// This local shadows the fileGroup field, so the incoming group kept by
			// prepareContentView is not overwritten.
			FileFolder fileGroup = (FileFolder) folderExtra;
			// usersByIp is looked up by the folder's path.
			this.chatUser = (PeerAddress) this.messageService.usersByIp.get(fileGroup.path);
			// A peer that has left is rebuilt from the folder's path, its IP.
			if (this.chatUser == null) {
				this.chatUser = new PeerAddress();
				this.chatUser.setIp(fileGroup.path);
				this.chatUser.setName(fileGroup.path);
			}
			// Only this branch asks about cancelling the transfer, and initListeners reads the
			// same extra again.
			this.initListeners();
		}

		// Notifications for a peer are keyed by its IP turned into an int; any exception here is
		// ignored, so the title and history still load.
		try {
			int ipInt = CommonUtils.ipToInt(this.chatUser.getIp());
			this.messageService.cancelNotification(ipInt);
		} catch (Exception e) {

		}

		// The title has the form name(ip).
		String title = String.valueOf(this.chatUser.getName()) + "(" + this.chatUser.getIp() + ")";
		this.titleText.setText(title);
		// 得到与该用户的聊天列表
		this.loadChatHistory(this.chatUser.getIp());

		this.messageService.setChatUser(this.chatUser);
	}

	// Does nothing unless the intent has sendfile set to true and a fileGroup extra. The dialog's
	// list starts with every file in the group, and the toggle button's own label tells which way
	// the next tap flips all check boxes.
	private void prepareContentView() {
		Object files = null;
		boolean sendFile = this.getIntent().getBooleanExtra("sendfile", false);
		if (sendFile == true) {
			this.notificationId = this.getIntent().getIntExtra("notification_id", -1);
			files = this.getIntent().getSerializableExtra("fileGroup");
			if (files != null) {
				this.fileGroup = (FileFolder) files;
				LayoutInflater inflater = LayoutInflater.from(this);
				View view = inflater.inflate(R.layout.print_document, null);
				ListView list = (ListView) view.findViewById(R.id.listview2);

				final FileListAdapter adapter = new FileListAdapter(this, this.fileGroup.getFiles(), list);
				list.setAdapter(adapter);
				final Button button = (Button) view.findViewById(R.id.button);
				button.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						if (button.getText().equals("全选")) {
							adapter.setAllChecked(true);
							button.setText("取消全选");
						} else {
							adapter.setAllChecked(false);
							button.setText("全选");
						}
					}
				});
				// Confirm keeps only the checked files and starts receiving them; cancel only
				// clears the notification; save-as passes the checked files to FeiGeDirUI in mode
				// 10000, whose answer arrives in onActivityResult under result code 10000.
				this.confirmDialog = DialogHelper.createDialogWithIcon(this, view, "是否接收文件", R.drawable.send_file_info, "确定",
						"取消", "另存为",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								FeiGeChatUI.this.fileGroup.setFiles(adapter.getCheckedItems());
								FeiGeChatUI.this.fileGroup.expanded = true;
								messageService.handleFileGroup(FeiGeChatUI.this.fileGroup);
								messageService.cancelNotification(notificationId);
								FeiGeChatUI.this.openFileList();
							}
						},
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								messageService.cancelNotification(notificationId);
							}
						},
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// 另存为：选择保存目录
								Intent intent = new Intent(FeiGeChatUI.this, FeiGeDirUI.class);
								intent.putExtra("opt", 10000);
								intent.putExtra("files", adapter.getCheckedItems());
								FeiGeChatUI.this.startActivityForResult(intent, 10000);
							}
						});
				this.confirmDialog.show();
			}
		}
	}

	// The positive button cancels the transfer through messageService and closes the chat; any
	// other button leaves the screen open.
	private void initListeners() {

		Object fileProxy = this.getIntent().getSerializableExtra("file_send_or_reic");
		if (fileProxy != null) {
			final FileFolder folder = (FileFolder) fileProxy;
			AlertDialog cancelDialog = DialogHelper.showMessageDialog(this, "确认要取消文件传送吗?",
					R.drawable.send_file_info, folder.describeFiles(), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == android.content.DialogInterface.BUTTON_POSITIVE) {
								FeiGeChatUI.this.messageService.cancelTransfer(folder);
								
								FeiGeChatUI.this.finish();
							} 
						}
					});
			cancelDialog.show();
		}
	}

	// 其他初始化方法
	private void initExtras() {
	}

	// Empties both the on-screen list and the service's stored list for this peer's IP, so the
	// history stays empty when loadChatHistory runs again.
	final void loadInterstitialAd() {
		messages.clear();
		String ip = this.chatUser.getIp();
		List history = (List) this.messageService.chatRecords.get(ip);
		if (history != null) {
			history.clear();
		}
		this.messageAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View view) {

		if (this.sendButton == view) { // 发送内容
			String text = this.inputEdit.getText().toString();
			// Whitespace-only text counts as empty and is refused with a toast, leaving the input
			// as typed.
			if (text == null || "".equals(text.trim())) {
				CommonUtils.showToast(this, "发送内空不能为空!");
			} else {
				// Before sending, the more grid is hidden and the soft keyboard closed.
				hideBannerIfNeeded();
				checkBannerAd();
				// Stamped with the local time as HH:mm:ss and flagged true, the same flag for
				// every message sent from here.
				Option option = new Option(adHelper.getUserName(), DateFormatter.formatNow("HH:mm:ss"), text, true);
				this.messageService.sendChatMessage(this.chatUser.getIp(), option);
				this.inputEdit.setText("");
				// messages is a separate list filled by loadChatHistory, so the sent message is
				// appended here to show it at once.
				this.messages.add(option);
				messageAdapter.notifyDataSetChanged();
			}
		} else if (this.moreButton == view) { // 更多菜单（底部
			disableBanner();
		} else if (this.inputEdit == view) {
			hideBannerIfNeeded();
		} else if (view == plusButton) {
			getBannerLayout();
		}
	}

	MenuPopup popupMenu;

	// Built on first use and reused; each later click only shows it again below plusButton.
	private void getBannerLayout() {
		if (popupMenu == null) {
			popupMenu = new MenuPopup(this, new MenuPopup.OnActionListener() {
				public void onAction(int which) {
				}
			});
		}
		popupMenu.show(plusButton);
	}

	@Override
	public void onBackPressed() {
		// 0 is View.VISIBLE, so back first closes an open more grid and finishes the screen only
		// when the grid is hidden.
		if (this.moreGrid.getVisibility() == 0) {
			hideBannerIfNeeded();
		} else {
			this.finish();
		}
	}

	private void disableBanner() {
		// The more button's tag is the grid's open flag: null means hidden, so a click closes the
		// keyboard and opens the grid; any tag means shown, so a click hides it.
		if (this.moreButton.getTag() == null) {
			checkBannerAd();
			showBannerAd();
		} else {
			hideBannerIfNeeded();
		}
	}

	private void checkBannerAd() {
		this.manager.hideSoftInputFromWindow(this.inputEdit.getWindowToken(), 0);
	}

	private void showBannerAd() {
		// Setting the tag together with the visibility keeps the flag read by disableBanner in
		// step with the grid.
		this.moreButton.setTag(Integer.valueOf(1));
		this.moreGrid.setVisibility(View.VISIBLE);
	}

	private void hideBannerIfNeeded() {
		this.moreButton.setTag(null);
		this.moreGrid.setVisibility(View.GONE);
	}

	// 加载聊天信息
	private void loadChatHistory(String key) {
		// Looked up by IP; when history exists it replaces messages entry by entry, and when it
		// does not, messages keeps what it already holds, an empty list at startup.
		List history = (List) this.messageService.chatRecords.get(key);
		if (history != null) {
			messages.clear();
			for (Iterator iterator = history.iterator(); iterator.hasNext(); ){
				Option option = (Option) iterator.next();
				messages.add(option);
			}
		}
		this.messageAdapter.notifyDataSetChanged();
	}

	private GridView moreGrid;

	public List messages=new ArrayList<>();

	public ChatMessageAdapter messageAdapter=null;

	public TextView titleText;
	
	// Every grid item opens the same picker and the position is not used; FeiGeDirUI in mode 1
	// lets the user tick up to ten files and replies with result code 2 and a files extra, which
	// onActivityResult sends to chatUser.
	private void initMoreGrid() {
		gridAdapter = new IconGridAdapter(this);
		this.moreGrid = (GridView) findViewById(R.id.more_hs);
		this.moreGrid.setAdapter(gridAdapter); 
		this.moreGrid.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 选择要发送给当前用户的文件
				Intent intent = new Intent(FeiGeChatUI.this, FeiGeDirUI.class);
				intent.putExtra("opt", 1);
				intent.putExtra("user", chatUser);
				FeiGeChatUI.this.startActivityForResult(intent, 1);
			} 
		});
	}
 
	// Answers are told apart by resultCode, not requestCode: 10000 comes from save-as, and any
	// other code with data, including the 2 from a file pick, is treated as files to send. A null
	// data intent, as when the picker is closed without a result, is ignored.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			if (1 == resultCode) {
				data.getStringExtra("filepath");
			} else if (10000 == resultCode) {
				if (this.confirmDialog != null) {
					this.confirmDialog.dismiss();
				}
				// The same steps as the receive dialog's confirm button, but with the files chosen
				// in FeiGeDirUI, and only while this screen holds a fileGroup.
				Object files = data.getSerializableExtra("fileNodes");
				if (files != null && this.fileGroup != null) {
					ArrayList arrayList = (ArrayList) files;
					this.fileGroup.setFiles(arrayList);
					this.fileGroup.expanded = true;
					this.messageService.handleFileGroup(this.fileGroup);
					this.messageService.cancelNotification(this.notificationId);
					this.openFileList();
				}
			} else {
				Object files = data.getSerializableExtra("files");
				if (files != null) {
					ArrayList arrayList = (ArrayList) files;
					// Each file's hash goes into urls at the same index as the file in arrayList,
					// so urls[0] matches arrayList.get(0), and so on.
					String[] urls = new String[arrayList.size()];
					for (int i = 0; i < arrayList.size(); ++i) {
						FileEntry file = (FileEntry) arrayList.get(i);
						String hash = file.getHash();
						urls[i] = hash;
					}
					this.messageService.sendFileList(this.chatUser, urls, arrayList);
					this.openFileList();

				}
			}
		}
	}

	@Override
	protected void onPostSetup() {
		initViewsAndAds();
	}

	// isInBackground is false while the screen is resumed and true after it is stopped or destroyed.
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// chatReceiver stays null until initViewsAndAds registers it, so this guard skips
		// unregistering when that never ran.
		if (this.chatReceiver != null) {
			this.unregisterReceiver(this.chatReceiver);
		}
		isInBackground = true;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		isInBackground = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		isInBackground = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		isInBackground = true;
	}

}
