/*
 * Robolectric tests of stored chat history. Messages are written straight into storage with
 * saveMessage, then read back through the sessions list (FeiGeUserMessageGroupUI) and the per-peer
 * history screen (FeiGeChatHistoryUI). The history screen shows thirty messages a page. The tests
 * drive its previous, next and jump controls and its item popup for copy and delete. Popups are
 * found through Robolectric's latest-popup record, so each check reads the popup opened just
 * before it. A last test feeds bad SQL to the screen's storage and expects an SQLiteException from
 * each kind of statement.
 */
package com.tj.feige.app;

import android.content.ClipboardManager;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.tj.feige.app.core.model.FileMessage;
import com.tj.feige.app.core.model.Option;
import com.tj.feige.app.core.model.PeerAddress;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class HistoryTest extends AppTestBase {

	/**
	 * Only the IP and name are set, which is all the saving and querying in these tests need.
	 */
	private PeerAddress peer(String ip, String name) {
		PeerAddress user = new PeerAddress();
		user.setIp(ip);
		user.setName(name);
		return user;
	}

	/**
	 * The message is built by the service and passed to saveMessage with the given sendType;
	 * messages saved with 1 and with 2 both come back in the history.
	 */
	private void save(PeerAddress user, String text, int sendType) {
		FileMessage msg = service.newMessage();
		msg.extra = text;
		msg.address = user;
		service.saveMessage(msg, sendType);
	}

	/**
	 * Popups are not children of the activity's views, so the latest one is read from the
	 * application shadow.
	 */
	private static PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/**
	 * The history is ready once chatUser is set and pageView has text, which means the first page
	 * has loaded.
	 */
	private FeiGeChatHistoryUI openHistory(PeerAddress user) throws Exception {
		Intent intent = new Intent(service, FeiGeChatHistoryUI.class).putExtra("sChatHistoryUserKey", user);
		FeiGeChatHistoryUI history = Robolectric.buildActivity(FeiGeChatHistoryUI.class, intent).setup().get();
		waitFor(() -> history.chatUser != null && history.pageView.getText().length() > 0);
		return history;
	}

	private static String texts(List options) {
		StringBuilder sb = new StringBuilder();
		for (Object o : options) {
			sb.append(((Option) o).getPath()).append(";");
		}
		return sb.toString();
	}

	@Test
	public void sessionsListLeadsToThePeersHistory() throws Exception {
		PeerAddress alice = peer("127.0.0.2", "alice");
		save(alice, "hello alice", 1);
		save(alice, "hi back", 2);
		// The pause of over a second makes bob's message clearly newer than alice's. The sessions
		// list is expected newest first: bob, then alice.
		Thread.sleep(1100);
		save(peer("127.0.0.3", "bob"), "hello bob", 1);

		MainUI main = Robolectric.buildActivity(MainUI.class).setup().get();
		// The plus button opens a popup list whose first item starts the sessions screen.
		main.findViewById(R.id.plus_btn).performClick();
		ListView menu = (ListView) latestPopup().getContentView();
		menu.performItemClick(menu.getChildAt(0), 0, 0);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(FeiGeUserMessageGroupUI.class.getName(), next.getComponent().getClassName());

		FeiGeUserMessageGroupUI sessions = Robolectric.buildActivity(FeiGeUserMessageGroupUI.class, next).setup().get();
		waitFor(() -> sessions.groupAdapter != null);
		// There are two rows although alice has two messages: one row per peer.
		assertEquals(2, sessions.groupAdapter.getCount());
		assertEquals("bob", sessions.groupAdapter.getUser(0).getName());
		assertEquals("alice", sessions.groupAdapter.getUser(1).getName());
		assertEquals(View.GONE, sessions.emptyView.getVisibility());
		// Position 1 is alice, so her history is the next activity started.
		sessions.groupListView.performItemClick(null, 1, 1);

		FeiGeChatHistoryUI history = Robolectric.buildActivity(FeiGeChatHistoryUI.class, shadowOf(sessions).getNextStartedActivity()).setup().get();
		waitFor(() -> history.chatList.size() == 2);
		assertEquals("alice(127.0.0.2)", history.titleView.getText().toString());
		assertEquals("hello alice;hi back;", texts(history.chatList));
	}

	@Test
	public void emptyStoreShowsTheEmptyView() throws Exception {
		FeiGeUserMessageGroupUI sessions = Robolectric.buildActivity(FeiGeUserMessageGroupUI.class).setup().get();
		waitFor(() -> sessions.groupAdapter != null);
		assertEquals(0, sessions.groupAdapter.getCount());
		assertEquals(View.VISIBLE, sessions.emptyView.getVisibility());
	}

	@Test
	public void pagesHoldThirtyMessagesAndJumpsAreClamped() throws Exception {
		PeerAddress alice = peer("127.0.0.2", "alice");
		// With 61 messages at 30 a page there are three pages: m1–m30, m31–m60, and m61 alone.
		for (int i = 1; i <= 61; i++) {
			save(alice, "m" + i, 1);
		}
		FeiGeChatHistoryUI history = openHistory(alice);
		// it opens at the last page
		assertEquals("3", history.inputEdit.getText().toString());
		// The page label holds only the total; the current page number sits in inputEdit.
		assertEquals("/3  ", history.pageView.getText().toString());
		assertEquals("m61;", texts(history.chatList));
		View prev = history.findViewById(R.id.chat_history_prev);
		View next = history.findViewById(R.id.chat_history_next);
		// On the last page only "previous" is enabled.
		assertTrue(prev.isEnabled() && !next.isEnabled());

		// Page 2 starts at m31 and has both directions enabled.
		prev.performClick();
		waitFor(() -> history.inputEdit.getText().toString().equals("2"));
		assertEquals(30, history.chatList.size());
		assertEquals("m31", ((Option) history.chatList.get(0)).getPath());
		assertTrue(prev.isEnabled() && next.isEnabled());

		// Text that is not a number jumps to page 1, where "previous" is disabled.
		history.inputEdit.setText("abc");
		history.findViewById(R.id.chat_history_jump).performClick();
		waitFor(() -> history.inputEdit.getText().toString().equals("1"));
		assertEquals("m1", ((Option) history.chatList.get(0)).getPath());
		assertTrue(!prev.isEnabled() && next.isEnabled());

		// A page past the end is clamped to the last page, 3.
		history.inputEdit.setText("9");
		history.findViewById(R.id.chat_history_jump).performClick();
		waitFor(() -> history.inputEdit.getText().toString().equals("3"));
	}

	@Test
	public void aMessageCanBeCopiedAndDeleted() throws Exception {
		PeerAddress alice = peer("127.0.0.2", "alice");
		save(alice, "keep me", 1);
		save(alice, "drop me", 2);
		// Bob has a message with the same text, and it must survive the delete on alice's history.
		save(peer("127.0.0.3", "bob"), "drop me", 1);
		FeiGeChatHistoryUI history = openHistory(alice);

		// The menu is opened for the text "drop me", and the copy and delete actions act on that
		// text.
		history.showItemMenu(history.listView, "drop me");
		latestPopup().getContentView().findViewById(R.id.itemc_copy).performClick();
		assertEquals("已复制成功.", ShadowToast.getTextOfLatestToast());
		ClipboardManager clipboard = history.getSystemService(ClipboardManager.class);
		assertEquals("drop me", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		history.showItemMenu(history.listView, "drop me");
		latestPopup().getContentView().findViewById(R.id.itemc_delete).performClick();
		waitFor(() -> history.chatList.size() == 1);
		assertEquals("keep me;", texts(history.chatList));
		HashMap page = new HashMap();
		service.queryHistory(peer("127.0.0.3", "bob"), 1, page);
		assertEquals("drop me;", texts((List) page.get("list")));
		// The popup is closed after deleting.
		assertFalse(latestPopup().isShowing());
	}

	@Test
	public void aFailingStatementReportsItsOwnError() throws Exception {
		FeiGeChatHistoryUI history = openHistory(peer("127.0.0.2", "alice"));
		// Each of insert, execute and execute2 must throw an SQLiteException whose message names
		// the missing table. A statement that does not throw fails the test.
		Action[] statements = {
				() -> history.feigeStorage.insert("insert into no_such_table values(?)", new Object[] { 1 }),
				() -> history.feigeStorage.execute("delete from no_such_table", new Object[0]),
				() -> history.feigeStorage.execute2("delete from no_such_table", new Object[0]) };
		for (Action statement : statements) {
			try {
				statement.run();
				fail();
			} catch (android.database.sqlite.SQLiteException e) {
				assertTrue(e.getMessage(), e.getMessage().contains("no_such_table"));
			}
		}
	}
}
