/*
 * Robolectric tests of one-to-one chat against a running MessageService. A Peer on a loopback
 * address joins by sending an entry packet, and the tests wait until the service lists it in
 * usersByIp before opening FeiGeChatUI for it. Messages then travel both ways over UDP port 2425.
 * Peer.record swaps the service's socket for a Recorder so outgoing packets can be matched as
 * text, and queryHistory shows what was stored. Resend tests edit a message's tries and timestamp
 * in unreadByIp to force the retry path without real waiting; every check is polled through
 * waitFor.
 */
package com.tj.feige.app;

import android.app.NotificationManager;
import android.content.Intent;
import android.widget.EditText;

import com.tj.feige.app.core.model.FileMessage;
import com.tj.feige.app.core.model.Option;
import com.tj.feige.app.core.model.PeerAddress;
import com.tj.feige.app.utils.CommonUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChatTest extends AppTestBase {

	/**
	 * Command 1 carries the peer's name and group. The service then keys the peer by its IP in
	 * usersByIp, and the object returned is the one stored there, so later sends and history
	 * queries refer to the same user.
	 */
	private PeerAddress join(Peer peer) throws Exception {
		peer.entry(1);
		waitFor(() -> service.usersByIp.containsKey(peer.ip));
		return (PeerAddress) service.usersByIp.get(peer.ip);
	}

	/**
	 * The activity reads the peer from the "user" extra. chatUser can still be null right after
	 * setup, so callers get the chat only once it is set.
	 */
	private FeiGeChatUI openChat(PeerAddress user) throws Exception {
		Intent intent = new Intent(service, FeiGeChatUI.class).putExtra("user", user);
		FeiGeChatUI chat = Robolectric.buildActivity(FeiGeChatUI.class, intent).setup().get();
		waitFor(() -> chat.chatUser != null);
		return chat;
	}

	/**
	 * Each list entry is an Option whose path holds the message text. The match uses equals, so
	 * the text must agree exactly, whitespace included.
	 */
	private static boolean shows(List messages, String text) {
		for (Object o : messages) {
			if (text.equals(((Option) o).getPath())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns page 1 of the stored history: queryHistory fills the given map, and its "list" entry
	 * holds the Option items.
	 */
	private List stored(PeerAddress user) {
		HashMap page = new HashMap();
		service.queryHistory(user, 1, page);
		return (List) page.get("list");
	}

	/**
	 * Goes through the real input box and send button, so the activity's own checks, such as
	 * refusing blank text, still run.
	 */
	private void send(FeiGeChatUI chat, String text) {
		((EditText) chat.findViewById(R.id.input_edit)).setText(text);
		chat.findViewById(R.id.send_btn).performClick();
	}

	@Test
	public void messagesFromAndToAPeerShowAndAreStored() throws Exception {
		try (Peer alice = new Peer("127.0.0.2", "alice", "team")) {
			PeerAddress user = join(alice);
			FeiGeChatUI chat = openChat(user);
			assertEquals("alice(127.0.0.2)", chat.titleText.getText().toString());
			// Command 288 from the peer arrives as an incoming chat message. The wait passes only
			// once the message is both on screen and in storage.
			alice.send(288, "hello");
			waitFor(() -> shows(chat.messages, "hello") && shows(stored(user), "hello"));
			// Recording starts here, so only packets the app sends from now on are captured.
			Peer.Recorder recorder = Peer.record(service);
			send(chat, "hi there");
			assertTrue(shows(chat.messages, "hi there"));
			// each message shows the time it was sent or received, as HH:mm:ss
			for (Object o : chat.messages) {
				assertTrue(((Option) o).getTitle(), ((Option) o).getTitle().matches("\\d\\d:\\d\\d:\\d\\d"));
			}
			waitFor(() -> recorder.to("127.0.0.2").stream().anyMatch(s -> s.matches("1:\\d+:[^:]*:127\\.0\\.0\\.1:288:hi there\0.*")));
			waitFor(() -> shows(stored(user), "hi there"));
		}
	}

	@Test
	public void fileMenuEditsAndCopiesTheMessageItWasOpenedFor() throws Exception {
		FeiGeChatUI chat = openChat((PeerAddress) service.usersByIp.get("127.0.0.1"));
		android.view.View anchor = chat.findViewById(R.id.send_btn);
		// The menu is opened for "first" and dismissed, then opened again for "second". The edit
		// action must use the text from the latest opening, not an earlier one.
		chat.showFileMenu(anchor, "first");
		chat.popupWindow.dismiss();
		chat.showFileMenu(anchor, "second");
		chat.popupWindow.getContentView().findViewById(R.id.ll_edit_item_name).performClick();
		assertEquals("second", ((EditText) chat.findViewById(R.id.input_edit)).getText().toString());
		chat.showFileMenu(anchor, "third");
		chat.popupWindow.getContentView().findViewById(R.id.ll_extract).performClick();
		assertEquals("third", chat.clipboard.getText().toString());
	}

	@Test
	public void blankTextIsRefused() throws Exception {
		FeiGeChatUI chat = openChat((PeerAddress) service.usersByIp.get("127.0.0.1"));
		// Whitespace-only text counts as blank. The toast must appear, nothing is listed, and
		// nothing enters the resend list.
		send(chat, "   ");
		assertEquals("发送内空不能为空!", ShadowToast.getTextOfLatestToast());
		assertTrue(chat.messages.isEmpty());
		assertTrue(service.unreadByIp.isEmpty());
	}

	@Test
	public void messageToOwnUserComesBackAsReceived() throws Exception {
		// The chat partner is the app's own entry, which usersByIp keys by 127.0.0.1.
		FeiGeChatUI chat = openChat((PeerAddress) service.usersByIp.get("127.0.0.1"));
		send(chat, "note to self");
		// Both the sent copy and the echoed received copy land in the list. Index 0, the one sent,
		// has flag true; index 1, the echo, has flag false.
		waitFor(() -> chat.messages.size() == 2);
		assertTrue(((Option) chat.messages.get(0)).getFlag());
		assertFalse(((Option) chat.messages.get(1)).getFlag());
		// the own acknowledgement clears it from the resend list
		waitFor(() -> service.unreadByIp.isEmpty());
	}

	@Test
	public void acknowledgementClearsTheResendList() throws Exception {
		try (Peer alice = new Peer("127.0.0.2", "alice", "team")) {
			PeerAddress user = join(alice);
			Peer.Recorder recorder = Peer.record(service);
			// The message is sent through the service directly, not through the screen. It waits
			// in unreadByIp under the same packet id the recorder later sees.
			service.sendChatMessage(user.getIp(), new Option("me", "now", "are you there", true));
			waitFor(() -> service.unreadByIp.size() == 1);
			String id = (String) service.unreadByIp.keySet().iterator().next();
			// The peer replies with command 33, carrying that packet id as its text. The entry
			// must then leave the resend list.
			alice.send(33, id);
			waitFor(() -> service.unreadByIp.isEmpty());
			assertTrue(recorder.to("127.0.0.2").stream().anyMatch(s -> s.startsWith("1:" + id + ":")));
		}
	}

	@Test
	public void unacknowledgedMessageIsResentThenReportedAfterFiveTries() throws Exception {
		try (Peer alice = new Peer("127.0.0.2", "alice", "team")) {
			PeerAddress user = join(alice);
			Peer.Recorder recorder = Peer.record(service);
			service.sendChatMessage(user.getIp(), new Option("me", "now", "lost words", true));
			waitFor(() -> service.unreadByIp.size() == 1);
			FileMessage msg = (FileMessage) service.unreadByIp.values().iterator().next();
			// as if four resends had already timed out
			msg.tries = 4;
			// Backdating by 3 s makes the entry look overdue, so the next resend pass sends it
			// again at once.
			msg.setTimestamp(System.currentTimeMillis() - 3000);
			// Two packets carry this id: the first send and the single resend caused by the
			// backdated timestamp.
			waitFor(() -> recorder.to("127.0.0.2").stream().filter(s -> s.startsWith("1:" + msg.messageId + ":")).count() == 2);
			// the fifth and last resend still waits its time for an answer
			com.tj.feige.app.host.AppHost.run(1200);
			assertEquals(1, service.unreadByIp.size());
			// Backdated again after its last try, the message is dropped instead of resent. The
			// count staying at two confirms this, and a failure toast names its text.
			msg.setTimestamp(System.currentTimeMillis() - 3000);
			waitFor(() -> service.unreadByIp.isEmpty());
			assertEquals(2, recorder.to("127.0.0.2").stream().filter(s -> s.startsWith("1:" + msg.messageId + ":")).count());
			// String.valueOf turns a missing toast into "null", so the wait keeps polling instead
			// of throwing.
			waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("lost words"));
			assertTrue(ShadowToast.getTextOfLatestToast().contains("发送失败"));
		}
	}

	@Test
	public void messageWithNoChatOpenNotifiesAndSoundsOnlyWhenSoundIsOn() throws Exception {
		try (Peer alice = new Peer("127.0.0.2", "alice", "team")) {
			join(alice);
			NotificationManager nm = service.getSystemService(NotificationManager.class);
			// With this flag set, the incoming message must produce a notification rather than go
			// only to an open chat.
			FeiGeChatUI.isInBackground = true;
			alice.send(288, "ping");
			// The notification id is the peer's IP as an int, so it is derived the same way here.
			int id = CommonUtils.ipToInt("127.0.0.2");
			waitFor(() -> shadowOf(nm).getNotification(id) != null);
			Intent open = shadowOf(shadowOf(nm).getNotification(id).contentIntent).getSavedIntent();
			assertEquals(FeiGeChatUI.class.getName(), open.getComponent().getClassName());
			assertNotNull(open.getSerializableExtra("message"));
			assertTrue(((ShadowSoundPool) shadowOf(getSoundPool())).wasResourcePlayed(R.raw.msg));

			shadowOf(getSoundPool()).clearPlayed();
			// setDebugEnabled(false) is the switch this test uses to turn the sound off. The wait
			// on chatRecords makes sure the message did arrive, so a missing sound is not just a
			// missing message.
			AppConfig.getInstance(service.getApplicationContext()).setDebugEnabled(false);
			alice.send(288, "quiet");
			waitFor(() -> shows((List) service.chatRecords.get("127.0.0.2"), "quiet"));
			assertFalse(shadowOf(getSoundPool()).wasResourcePlayed(R.raw.msg));
		}
	}

	/**
	 * Reaches the SoundPool through two private fields by reflection: notificationHelper on the
	 * service and mSoundPool on that field's type. Renaming either field makes the sound checks
	 * throw NoSuchFieldException.
	 */
	private android.media.SoundPool getSoundPool() throws Exception {
		java.lang.reflect.Field player = service.getClass().getDeclaredField("notificationHelper");
		player.setAccessible(true);
		java.lang.reflect.Field pool = player.getType().getDeclaredField("mSoundPool");
		pool.setAccessible(true);
		return (android.media.SoundPool) pool.get(player.get(service));
	}
}
