package com.tj.feige.app;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.tj.feige.app.core.adapter.IconListAdapter;
import com.tj.feige.app.core.model.FileEntry;
import com.tj.feige.app.core.model.FileFolder;
import com.tj.feige.app.core.model.FileRecord;
import com.tj.feige.app.core.model.PeerAddress;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SendFilesTest extends AppTestBase {

	static File write(File file, byte[] data, long modified) throws Exception {
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(data);
		out.close();
		file.setLastModified(modified);
		return file;
	}

	static byte[] bytes(int size) {
		byte[] data = new byte[size];
		for (int i = 0; i < size; i++) {
			data[i] = (byte) (i * 31 + 7);
		}
		return data;
	}

	/** A TCP request to the app's port from the given address, as IP Messenger peers make it. */
	static byte[] fetch(String from, String request) throws Exception {
		Socket socket = new Socket();
		socket.bind(new InetSocketAddress(from, 0));
		socket.connect(new InetSocketAddress("127.0.0.1", 2425), 2000);
		socket.setSoTimeout(5000);
		OutputStream out = socket.getOutputStream();
		out.write(request.getBytes("GBK"));
		out.flush();
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		InputStream in = socket.getInputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			data.write(buffer, 0, n);
		}
		socket.close();
		return data.toByteArray();
	}

	private FeiGeDirUI openPicker(Intent intent) throws Exception {
		FeiGeDirUI dir = Robolectric.buildActivity(FeiGeDirUI.class, intent).setup().get();
		waitFor(() -> dir.fileAdapter != null);
		return dir;
	}

	private static int position(FeiGeDirUI dir, String name) {
		for (int i = 0; i < dir.fileAdapter.getCount(); i++) {
			if (name.equals(dir.fileAdapter.getEntry(i).getName())) {
				return i;
			}
		}
		throw new AssertionError(name + " not listed");
	}

	private static String names(FeiGeDirUI dir) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < dir.fileAdapter.getCount(); i++) {
			sb.append(dir.fileAdapter.getEntry(i).getName()).append(";");
		}
		return sb.toString();
	}

	private static String crumbs(FeiGeDirUI dir) {
		ListView list = (ListView) dir.findViewById(R.id.path_list);
		IconListAdapter adapter = (IconListAdapter) list.getAdapter();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			sb.append(adapter.getEntry(i).getName()).append("/");
		}
		return sb.toString();
	}

	private static void tap(FeiGeDirUI dir, String name) throws Exception {
		int i = position(dir, name);
		dir.onItemClick(dir.fileList, null, i, i);
	}

	@Test
	public void pickedFileIsOfferedAndThePeerFetchesItsBytes() throws Exception {
		byte[] data = bytes(70000);
		File file = write(new File(AppConfig.sdcardPath, "docs/report.bin"), data, 1000000000000L);
		try (Peer alice = new Peer("127.0.0.2", "alice", "team")) {
			alice.entry(1);
			waitFor(() -> service.usersByIp.containsKey("127.0.0.2"));
			PeerAddress user = (PeerAddress) service.usersByIp.get("127.0.0.2");
			Peer.Recorder recorder = Peer.record(service);

			MainUI main = Robolectric.buildActivity(MainUI.class).setup().get();
			waitFor(() -> main.userAdapter != null);
			main.openDirWithUser(user);
			Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
			FeiGeDirUI dir = openPicker(pick);
			tap(dir, "docs");
			waitFor(() -> names(dir).equals("report.bin;"));
			tap(dir, "report.bin");
			dir.findViewById(R.id.select_final).performClick();
			shadowOf(main).receiveResult(pick, shadowOf(dir).getResultCode(), shadowOf(dir).getResultIntent());

			waitFor(() -> recorder.to("127.0.0.2").stream().anyMatch(s -> s.contains(":2097440:")));
			String offer = recorder.to("127.0.0.2").stream().filter(s -> s.contains(":2097440:")).findFirst().get();
			String folderId = offer.split(":")[1];
			assertTrue(offer, offer.endsWith(":2097440:\0" + "0:report.bin:" + Long.toHexString(70000) + ":" + Long.toHexString(1000000000000L) + ":1:\u0007\0"));
			FileRecord record = ((FileFolder) service.fileGroups.get(folderId)).findFileById(0);
			assertEquals(FeiGeFileListUI.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

			byte[] fetched = fetch("127.0.0.2", "1:5:alice:host:96:" + Integer.toHexString(Integer.parseInt(folderId)) + ":0:0:");
			assertArrayEquals(data, fetched);
			waitFor(() -> record.retries == 100 && !service.fileGroups.containsKey(folderId));
		}
	}

	private Peer.Recorder joinAndRecord(Peer peer) throws Exception {
		peer.entry(1);
		waitFor(() -> service.usersByIp.containsKey(peer.ip));
		return Peer.record(service);
	}

	/** Ticks the user of that ip in the open recipients dialog and confirms. */
	private static void chooseRecipient(String ip) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView users = dialog.getListView();
		for (int i = 0; i < users.getCount(); i++) {
			if (users.getItemAtPosition(i).toString().contains(ip)) {
				users.performItemClick(users.getChildAt(i), i, i);
			}
		}
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static boolean offered(Peer.Recorder recorder, String ip, String name) {
		return recorder.to(ip).stream().anyMatch(s -> s.contains(":2097440:") && s.contains(":" + name + ":"));
	}

	@Test
	public void transferListSendsMoreFilesToChosenUsers() throws Exception {
		write(new File(AppConfig.sdcardPath, "more.txt"), bytes(5), 1000000000000L);
		try (Peer alice = new Peer("127.0.0.2", "alice", "team")) {
			Peer.Recorder recorder = joinAndRecord(alice);
			FeiGeFileListUI list = Robolectric.buildActivity(FeiGeFileListUI.class).setup().get();
			waitFor(() -> list.fileAdapter != null);
			list.findViewById(R.id.sendButton).performClick();
			Intent pick = shadowOf(list).getNextStartedActivityForResult().intent;
			FeiGeDirUI dir = openPicker(pick);
			tap(dir, "more.txt");
			dir.findViewById(R.id.select_final).performClick();
			chooseRecipient("127.0.0.2");
			shadowOf(list).receiveResult(pick, shadowOf(dir).getResultCode(), shadowOf(dir).getResultIntent());
			waitFor(() -> offered(recorder, "127.0.0.2", "more.txt"));
			waitFor(() -> list.fileAdapter.getCount() == 1);
		}
	}

	@Test
	public void cancellingARowRemovesItAndStopsItsTransfer() throws Exception {
		File file = write(new File(AppConfig.sdcardPath, "big.bin"), bytes(1000), 1000000000000L);
		try (Peer alice = new Peer("127.0.0.2", "alice", "team")) {
			Peer.Recorder recorder = joinAndRecord(alice);
			service.sendFileList((PeerAddress) service.usersByIp.get("127.0.0.2"), new String[] { file.getAbsolutePath() }, null);
			waitFor(() -> offered(recorder, "127.0.0.2", "big.bin"));
			String folderId = (String) service.fileGroups.keySet().iterator().next();
			FeiGeFileListUI list = Robolectric.buildActivity(FeiGeFileListUI.class).setup().get();
			waitFor(() -> list.fileAdapter != null && list.fileAdapter.getCount() == 1);
			ListView rows = (ListView) list.findViewById(R.id.fileSendList);
			list.fileAdapter.onItemClick(rows, rows, 0, 0);
			list.fileAdapter.onItemSelected(new com.tj.feige.app.core.model.PopupMenuItem("取消", 2));
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			com.tj.feige.app.host.AppHost.run(50);
			assertEquals(0, list.fileAdapter.getCount());
			assertEquals(0, fetch("127.0.0.2", "1:5:alice:host:96:" + Integer.toHexString(Integer.parseInt(folderId)) + ":0:0:").length);
		}
	}

	@Test
	public void fileSharedIntoTheAppGoesToTheChosenUser() throws Exception {
		File file = write(new File(AppConfig.sdcardPath, "shared.jpg"), bytes(20), 1000000000000L);
		try (Peer alice = new Peer("127.0.0.2", "alice", "team")) {
			Peer.Recorder recorder = joinAndRecord(alice);
			Intent share = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
			MainUI main = Robolectric.buildActivity(MainUI.class, share).setup().get();
			waitFor(() -> main.userAdapter != null);
			chooseRecipient("127.0.0.2");
			waitFor(() -> offered(recorder, "127.0.0.2", "shared.jpg"));
		}
	}

	/** A provider's cursor without the file path column, so the app copies the shared stream. */
	static class NoPathCursor extends org.robolectric.fakes.BaseCursor {
		@Override
		public int getColumnIndexOrThrow(String columnName) {
			throw new IllegalArgumentException(columnName);
		}
	}

	@Test
	public void severalSharedStreamsAreAllCopiedAndOffered() throws Exception {
		try (Peer alice = new Peer("127.0.0.2", "alice", "team")) {
			Peer.Recorder recorder = joinAndRecord(alice);
			ArrayList<Uri> uris = new ArrayList<Uri>();
			for (String name : new String[] { "one.jpg", "two.jpg" }) {
				Uri uri = Uri.parse("content://gallery/" + name);
				shadowOf(service.getContentResolver()).setCursor(uri, new NoPathCursor());
				shadowOf(service.getContentResolver()).registerInputStream(uri, new java.io.ByteArrayInputStream(name.getBytes()));
				uris.add(uri);
			}
			Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
			MainUI main = Robolectric.buildActivity(MainUI.class, share).setup().get();
			waitFor(() -> main.userAdapter != null);
			chooseRecipient("127.0.0.2");
			waitFor(() -> offered(recorder, "127.0.0.2", "one.jpg") && offered(recorder, "127.0.0.2", "two.jpg"));
			for (String name : new String[] { "one.jpg", "two.jpg" }) {
				assertEquals(name, new String(java.nio.file.Files.readAllBytes(new File(main.getCacheDir(), name).toPath())));
			}
		}
	}

	@Test
	public void pickerRefusesNoneAndMoreThanTen() throws Exception {
		for (int i = 0; i < 11; i++) {
			write(new File(AppConfig.sdcardPath, "f" + i + ".txt"), bytes(10), 1000000000000L + i);
		}
		FeiGeDirUI dir = openPicker(new Intent(service, FeiGeDirUI.class).putExtra("opt", 19));
		dir.findViewById(R.id.select_final).performClick();
		assertEquals("请选择要传送的文件", ShadowToast.getTextOfLatestToast());
		dir.findViewById(R.id.select_all).performClick();
		assertEquals(11, dir.fileAdapter.getCheckedItems().size());
		dir.findViewById(R.id.select_final).performClick();
		assertEquals("每次最多只能发送10个文件!", ShadowToast.getTextOfLatestToast());
		assertTrue(!dir.isFinishing());
	}

	@Test
	public void foldersOpenWithCrumbsAndBackOrACrumbGoesUp() throws Exception {
		write(new File(AppConfig.sdcardPath, "a/b/c.txt"), bytes(3), 1000000000000L);
		FeiGeDirUI dir = openPicker(new Intent(service, FeiGeDirUI.class).putExtra("opt", 19));
		assertEquals("SDCARD/", crumbs(dir));
		tap(dir, "a");
		waitFor(() -> names(dir).equals("b;"));
		tap(dir, "b");
		waitFor(() -> names(dir).equals("c.txt;"));
		assertEquals("SDCARD/a/b/", crumbs(dir));
		dir.onBackPressed();
		waitFor(() -> names(dir).equals("b;"));
		assertEquals("SDCARD/a/", crumbs(dir));
		tap(dir, "b");
		waitFor(() -> crumbs(dir).equals("SDCARD/a/b/"));
		ListView path = (ListView) dir.findViewById(R.id.path_list);
		dir.onItemClick(path, null, 0, 0);
		waitFor(() -> names(dir).equals("a;"));
		assertEquals("SDCARD/", crumbs(dir));
	}

	@Test
	public void plusMenuSwitchesToPhoneMemoryAndInstalledApps() throws Exception {
		// the folder of the last send is remembered and opens with all its crumbs
		File last = new File(AppConfig.sdcardPath, "a/b");
		last.mkdirs();
		((AppContext) service.getApplication()).putCurrentValue(1, last.getAbsolutePath());
		FeiGeDirUI dir = openPicker(new Intent(service, FeiGeDirUI.class).putExtra("opt", 19));
		assertEquals("SDCARD/a/b/", crumbs(dir));
		dir.plusButton.performClick();
		ListView menu = (ListView) shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals("切换手机内存卡", menu.getItemAtPosition(0));
		menu.performItemClick(null, 0, 0);
		waitFor(() -> crumbs(dir).equals("手机/") && "/".equals(dir.currentPath) && names(dir).contains("proc;"));
		dir.plusButton.performClick();
		menu = (ListView) shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals("应用", menu.getItemAtPosition(2));
		menu.performItemClick(null, 2, 2);
		waitFor(() -> crumbs(dir).equals("应用/") && names(dir).equals(dir.getString(R.string.app_name) + ".apk;"));
	}

	@Test
	public void listIsNewestFirstAndTheSortMenuSwitchesToNames() throws Exception {
		write(new File(AppConfig.sdcardPath, "b.txt"), bytes(1), 1000000000000L);
		write(new File(AppConfig.sdcardPath, "a.txt"), bytes(1), 1000000001000L);
		write(new File(AppConfig.sdcardPath, "c.txt"), bytes(1), 1000000002000L);
		FeiGeDirUI dir = openPicker(new Intent(service, FeiGeDirUI.class).putExtra("opt", 19));
		assertEquals("c.txt;a.txt;b.txt;", names(dir));
		dir.onMenuOpened(0, null);
		android.widget.GridView grid = (android.widget.GridView) dir.menuGrid;
		assertEquals("按文件名排序", ((java.util.Map) grid.getAdapter().getItem(0)).get("ItemText"));
		grid.performItemClick(null, 0, 0);
		waitFor(() -> names(dir).equals("a.txt;b.txt;c.txt;"));
		dir.onMenuOpened(0, null);
		assertEquals("按修改时间排序", ((java.util.Map) grid.getAdapter().getItem(0)).get("ItemText"));
	}

	/** Offers the file to alice at 127.0.0.2 without her joining; returns the folder id. */
	private String offerToAlice(File file) throws Exception {
		PeerAddress alice = new PeerAddress();
		alice.setIp("127.0.0.2");
		alice.setName("alice");
		service.sendFileList(alice, new String[] { file.getAbsolutePath() }, null);
		waitFor(() -> !service.fileGroups.isEmpty());
		return (String) service.fileGroups.keySet().iterator().next();
	}

	@Test
	public void aFetchCutOffMidwayIsNotReportedSent() throws Exception {
		// larger than what the loopback connection buffers, so the send is still under way
		File file = write(new File(AppConfig.sdcardPath, "film.bin"), new byte[32 << 20], 1000000000000L);
		String folderId = offerToAlice(file);
		FileRecord record = ((FileFolder) service.fileGroups.get(folderId)).findFileById(0);
		Socket socket = new Socket();
		socket.bind(new InetSocketAddress("127.0.0.2", 0));
		socket.connect(new InetSocketAddress("127.0.0.1", 2425), 2000);
		socket.getOutputStream().write(("1:5:alice:host:96:" + Integer.toHexString(Integer.parseInt(folderId)) + ":0:0:").getBytes("GBK"));
		socket.getInputStream().read(new byte[4096]);
		socket.close();
		com.tj.feige.app.host.AppHost.run(500);
		assertTrue(record.retries != 100);
	}

	@Test
	public void fetchesFromAnotherAddressOrForUnknownFilesGetNothing() throws Exception {
		File file = write(new File(AppConfig.sdcardPath, "secret.bin"), bytes(100), 1000000000000L);
		String folderId = offerToAlice(file);
		String folder = Integer.toHexString(Integer.parseInt(folderId));
		assertEquals(0, fetch("127.0.0.3", "1:5:eve:host:96:" + folder + ":0:0:").length);
		assertEquals(0, fetch("127.0.0.2", "1:5:alice:host:96:" + Integer.toHexString(Integer.parseInt(folderId) + 1) + ":0:0:").length);
		assertEquals(0, fetch("127.0.0.2", "1:5:alice:host:96:" + folder + ":1:0:").length);
		assertEquals(0, fetch("127.0.0.2", "1:5:alice:host:98:" + folder + ":0:").length);
		assertEquals(100, fetch("127.0.0.2", "1:5:alice:host:96:" + folder + ":0:0:").length);
	}
}
