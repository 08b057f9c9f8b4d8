/*
 * Activity that shows a peer's chat history one page at a time. onCreate sets a custom title bar,
 * finds the views and binds the list to a ChatMessageAdapter. The peer is read from the intent
 * only when onPostSetup runs initLayout. Each page load goes through loadWithDefaultProgress with
 * HistoryPageSupplier and HistoryPageListener and is driven by pageNum, which the previous, next
 * and jump buttons change; updatePageButtons sets the buttons for a page and page count.
 * showItemMenu opens a copy-and-delete popup for one message id.
 */
package com.tj.feige.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tj.feige.app.core.CoreConstants;
import com.tj.feige.app.core.adapter.ChatMessageAdapter;
import com.tj.feige.app.core.model.PeerAddress;
import com.tj.feige.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class FeiGeChatHistoryUI extends FeiGeBaseUI implements
		View.OnClickListener {
	public PeerAddress chatUser;
	public TextView titleView;
	public List chatList = new ArrayList();
	public ListView listView = null;
	public ChatMessageAdapter chatAdapter = null;
	private LayoutInflater inflater;
	PopupWindow popup;
	ClipboardManager clipboard;
	EditText inputEdit;
	TextView pageView;
	private Button nextButton;
	private Button prevButton;
	private Button jumpButton;
	private InputMethodManager inputManager;
	/**
	 * Starts at 1000000. Previous and next step it by one, and jump replaces it with the parsed
	 * input, using the default 1 given to StringUtils.toIntOrDefault; no bounds are applied here.
	 */
	int pageNum = 1000000;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before setContentView, and setFeatureInt after it, for
		// the custom title bar to take effect.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		// The base setContentView runs its own private view and ad setup here, not this class's
		// initViewsAndAds, so no page loads yet.
		setContentView(R.layout.list_chat_history);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.activity_titlebar);
		// This is this class's initStorage, which only wires views. It must follow setContentView
		// so that findViewById finds them.
		initStorage();
		loadUserList();
		setTitleText("查看聊天记录");
	}

	private void initStorage() {
		clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		inputManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		titleView = (TextView) findViewById(R.id.chat_user_name_label);
		inputEdit = (EditText) findViewById(R.id.chat_history_page_input);
		pageView = (TextView) findViewById(R.id.chat_history_page);
		nextButton = (Button) findViewById(R.id.chat_history_next);
		nextButton.setOnClickListener(this);
		prevButton = (Button) findViewById(R.id.chat_history_prev);
		prevButton.setOnClickListener(this);
		jumpButton = (Button) findViewById(R.id.chat_history_jump);
		jumpButton.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.chat_list);
		chatAdapter = new ChatMessageAdapter(this, chatList, listView);
		listView.setAdapter(chatAdapter);
	}

	/**
	 * Needs the "sChatHistoryUserKey" extra, otherwise chatUser is null and the ip checks throw.
	 * The local addresses force online to true, and the 自己 tag in the title is then chosen by
	 * online alone.
	 */
	private void initLayout() {
		Intent intent = getIntent();
		chatUser = (PeerAddress) intent
				.getSerializableExtra("sChatHistoryUserKey");
		if (chatUser.getIp().equals(CoreConstants.emptyString)
				|| chatUser.getIp().equals("127.0.0.1")) {
			chatUser.online = true;
		}
		String userName = null;
		if (chatUser.online) {
			userName = chatUser.getName() + "(自己 )";
		} else {
			userName = chatUser.getName() + "(" + chatUser.getIp() + ")";
		}
		titleView.setText(userName);
		// The first page loads only after the peer and title are set.
		initViewsAndAds();
	}

	/** 渲染视图 **/
	void initViewsAndAds() {
		loadWithDefaultProgress(new HistoryPageSupplier(this), new HistoryPageListener(this));
	}

	/**
	 * Page 1 of 1 disables previous and next, and a page count of 0 also disables jump. Page 3 of
	 * 5 enables both, page 1 of 4 enables only next, and page 5 of 5 enables only previous. &&
	 * binds before ||, so a count of 0 takes the first branch whatever from is. Any other pair,
	 * such as from above the count, leaves the buttons as they were.
	 */
	void updatePageButtons(int from, int pageCount) {
		if (from == 1 && pageCount == 1 || pageCount == 0) {
			nextButton.setEnabled(false);
			prevButton.setEnabled(false);
			if (pageCount == 0) {
				jumpButton.setEnabled(false);
			}
		} else if (from > 1 && from < pageCount) { // 1,5
			nextButton.setEnabled(true);
			prevButton.setEnabled(true);
		} else if (from == 1 && pageCount > 1) {
			nextButton.setEnabled(true);
			prevButton.setEnabled(false);
		} else if (from == pageCount) {
			nextButton.setEnabled(false);
			prevButton.setEnabled(true);
		}
	}

	/**
	 * Builds a new popup on each call, anchored below the given view; its copy and delete rows get
	 * the message id.
	 */
	public void showItemMenu(View view, String id) {
		popup = new PopupWindow(this);
		// 获取LayoutInflater实例
		inflater = LayoutInflater.from(this);

		// 这里的main布局是PopupWindow里面的内容,其实PopupWindow里面的东西，还是窗体自身的各种布局和控件实现
		View main = inflater.inflate(R.layout.chat_item_menu, null);
		LinearLayout copyItem = (LinearLayout) main
				.findViewById(R.id.itemc_copy);
		copyItem.setOnClickListener(new CopyTextClickListener(this, id));
		LinearLayout deleteItem = (LinearLayout) main
				.findViewById(R.id.itemc_delete);
		deleteItem.setOnClickListener(new DeleteItemClickListener(this, id));
		popup.setContentView(main);

		// 设置背景
		popup.setBackgroundDrawable(new BitmapDrawable());
		// 设置能否点击外面消失
		popup.setFocusable(true);
		popup.setTouchable(true);
		popup.setOutsideTouchable(true);
		// 设置popup大小
		popup.setWindowLayoutMode(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		popup.showAsDropDown(view);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Runs initLayout, which reads the peer and starts the first page load; this is its only
	 * caller here.
	 */
	@Override
	protected void onPostSetup() {
		initLayout();
	}

	/**
	 * Each button changes pageNum and reloads the page; jump also hides the soft keyboard through
	 * this class's prepareContentView.
	 */
	@Override
	public void onClick(View btn) {
		if (btn == prevButton) {
			pageNum--;
			initViewsAndAds();
		} else if (btn == nextButton) {
			pageNum++;
			initViewsAndAds();
		} else if (btn == jumpButton) {
			pageNum = StringUtils.toIntOrDefault(inputEdit.getText().toString(), 1);
			initViewsAndAds();
			jumpButton.setFocusable(true);
			prepareContentView();
		}
	}

	// 收起软键盘
	private void prepareContentView()  {
		inputManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
	}
}
