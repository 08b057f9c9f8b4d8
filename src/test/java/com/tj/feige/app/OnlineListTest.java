/*
 * Robolectric tests of the online user list and the peer discovery behind it. Peers on loopback
 * addresses send entry packets: command 1 joins, 2 leaves and 3 answers, as these tests use them.
 * shown() reads MainUI's expandable list back as one string, group by group. Other tests follow
 * item clicks and context menu picks to the activities they start. They also check that the
 * service answers an entry but not an answer, and that refresh and exit broadcast to
 * 255.255.255.255.
 */
package com.tj.feige.app;

import android.content.Intent;
import android.widget.ExpandableListAdapter;

import com.tj.feige.app.core.model.PeerAddress;
import com.tj.feige.app.core.model.PeerGroup;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OnlineListTest extends AppTestBase {

	private static String shown(MainUI main) {
		ExpandableListAdapter adapter = main.userListView.getExpandableListAdapter();
		StringBuilder sb = new StringBuilder();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			PeerGroup group = (PeerGroup) adapter.getGroup(g);
			sb.append(group.getName()).append("[").append(group.size2()).append("]");
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				PeerAddress user = (PeerAddress) adapter.getChild(g, c);
				sb.append(" ").append(user.getName()).append("(").append(user.getIp()).append(")");
			}
			sb.append(";");
		}
		return sb.toString();
	}

	@Test
	public void peerEntryShowsItAndExitRemovesIt() throws Exception {
		MainUI main = Robolectric.buildActivity(MainUI.class).setup().get();
		// userAdapter stays null until the list has first loaded.
		waitFor(() -> main.userAdapter != null);
		try (Peer alice = new Peer("127.0.0.2", "alice", "team")) {
			alice.entry(1);
			waitFor(() -> shown(main).contains("team[1] alice(127.0.0.2);"));
			// Command 2 takes the peer out of the list.
			alice.entry(2);
			waitFor(() -> !shown(main).contains("alice"));
		}
	}

	@Test
	public void aUserOpensTheChatAndUsersOrGroupsGetFiles() throws Exception {
		MainUI main = Robolectric.buildActivity(MainUI.class).setup().get();
		waitFor(() -> main.userAdapter != null);
		try (Peer alice = new Peer("127.0.0.2", "alice", "team")) {
			alice.entry(1);
			waitFor(() -> shown(main).startsWith("team[1] alice(127.0.0.2);"));
			// The child position is packed, then turned into the flat position that
			// performItemClick expects. Clicking the first user of the first group opens the chat
			// with that user.
			long child = android.widget.ExpandableListView.getPackedPositionForChild(0, 0);
			main.userListView.performItemClick(null, main.userListView.getFlatListPosition(child), 0);
			Intent chat = shadowOf(main).getNextStartedActivity();
			assertEquals(FeiGeChatUI.class.getName(), chat.getComponent().getClassName());
			assertEquals("127.0.0.2", ((PeerAddress) chat.getSerializableExtra("user")).getIp());

			// Item id 1 on a user starts FeiGeDirUI for a result with that one user. The same id
			// on a group header passes the group's users as a list.
			main.onContextItemSelected(menuItem(1, child));
			Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
			assertEquals(FeiGeDirUI.class.getName(), pick.getComponent().getClassName());
			assertEquals("alice", ((PeerAddress) pick.getSerializableExtra("user")).getName());
			main.onContextItemSelected(menuItem(1, android.widget.ExpandableListView.getPackedPositionForGroup(0)));
			List users = (List) shadowOf(main).getNextStartedActivityForResult().intent.getSerializableExtra("users");
			assertEquals(1, users.size());
		}
	}

	/**
	 * The menu info normally comes from a long press. This item returns one holding the packed
	 * position, so onContextItemSelected can be called directly.
	 */
	private static android.view.MenuItem menuItem(int id, long packedPosition) {
		return new org.robolectric.fakes.RoboMenuItem(id) {
			@Override
			public android.view.ContextMenu.ContextMenuInfo getMenuInfo() {
				return new android.widget.ExpandableListView.ExpandableListContextMenuInfo(null, packedPosition, 0);
			}
		};
	}

	@Test
	public void peersOfOneGroupShareOneHeaderAndSelfComesLast() throws Exception {
		try (Peer alice = new Peer("127.0.0.2", "alice", "team"); Peer bob = new Peer("127.0.0.3", "bob", "team");
				Peer carol = new Peer("127.0.0.4", "carol", "")) {
			alice.entry(1);
			// bob joins with command 3, the answer form, and is still added.
			bob.entry(3);
			carol.entry(1);
			// There are four users: three peers plus the app itself.
			waitFor(() -> service.usersByIp.size() == 4);
			List<PeerGroup> groups = service.getUserGroups();
			assertEquals(3, groups.size());
			PeerGroup team = groups.get(groups.indexOf(new PeerGroup(0, "team")));
			assertEquals(2, team.size2());
			// carol's empty group name puts her in the group named here, so there are three
			// groups: team, this one, and the app's own.
			assertTrue(groups.contains(new PeerGroup(0, "我的好友")));
			// The app's own entry sits in a separate group at the end of the list.
			PeerGroup self = groups.get(2);
			assertEquals("自已", self.getName());
			assertEquals("127.0.0.1", ((PeerAddress) self.getMembers().get(0)).getIp());
		}
	}

	@Test
	public void entryIsAnsweredWithAnsEntryButAnAnswerIsNot() throws Exception {
		Peer.Recorder recorder = Peer.record(service);
		try (Peer alice = new Peer("127.0.0.2", "alice", "team"); Peer bob = new Peer("127.0.0.3", "bob", "team")) {
			alice.entry(1);
			bob.entry(3);
			waitFor(() -> service.usersByIp.containsKey("127.0.0.3") && !recorder.to("127.0.0.2").isEmpty());
			String answer = recorder.to("127.0.0.2").get(0);
			String name = AppConfig.getInstance(service).getLocalName();
			assertTrue(answer, answer.matches("1:\\d+:" + name + ":127\\.0\\.0\\.1:3:" + name + "\0.*"));
			assertTrue(recorder.to("127.0.0.3").isEmpty());
		}
	}

	@Test
	public void refreshClearsPeersAndLogsInAgain() throws Exception {
		MainUI main = Robolectric.buildActivity(MainUI.class).setup().get();
		waitFor(() -> main.userAdapter != null);
		Peer.Recorder recorder = Peer.record(service);
		try (Peer alice = new Peer("127.0.0.2", "alice", "team")) {
			alice.entry(1);
			waitFor(() -> shown(main).contains("alice"));
			// Peers never reply, so after refresh broadcasts command 1 again, alice drops out of
			// the list.
			main.refresh();
			waitFor(() -> recorder.to("255.255.255.255").stream().anyMatch(s -> s.matches("1:\\d+:[^:]*:127\\.0\\.0\\.1:1:.*")));
			waitFor(() -> !shown(main).contains("alice"));
		}
	}

	@Test
	public void ongoingNotificationLeadsBackToMainUI() throws Exception {
		MainUI main = Robolectric.buildActivity(MainUI.class).setup().get();
		waitFor(() -> main.userAdapter != null);
		android.app.Notification notification = shadowOf(main.getSystemService(android.app.NotificationManager.class)).getNotification(2131099657);
		Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(MainUI.class.getName(), intent.getComponent().getClassName());
	}

	@Test
	public void exitClosesScreensAndTheServiceSaysGoodbye() throws Exception {
		MainUI main = Robolectric.buildActivity(MainUI.class).setup().get();
		FeiGeSetingUI settings = Robolectric.buildActivity(FeiGeSetingUI.class).setup().get();
		waitFor(() -> main.userAdapter != null);
		main.showExitDialog();
		android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		// Confirming the exit must finish every open screen, including settings, and stop
		// MessageService by its action.
		dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		com.tj.feige.app.host.AppHost.run(100);
		assertTrue(main.isFinishing() && settings.isFinishing());
		Intent stopped = shadowOf(main).getNextStoppedService();
		assertNotNull(stopped);
		assertEquals("com.tj.feige.app.core.MessageService", stopped.getAction());
		// Android then destroys the stopped service
		Peer.Recorder recorder = Peer.record(service);
		// Destroying the service must give exit status 0, broadcast command 2 as its first
		// recorded packet, and set the socket to null.
		stopService();
		assertEquals(Integer.valueOf(0), exitStatus);
		assertTrue(recorder.to("255.255.255.255").get(0).matches("1:\\d+:[^:]*:127\\.0\\.0\\.1:2:.*"));
		assertNull(service.socket);
	}
}
