package com.tj.feige.app;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.net.Uri;

import com.bridebex.AppInstaller;
import com.tj.feige.app.core.model.FileRecord;
import com.tj.feige.app.core.model.PopupMenuItem;
import com.tj.feige.app.core.model.PeerAddress;
import com.tj.feige.app.utils.CommonUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReceiveFilesTest extends AppTestBase {

	private PeerAddress self() {
		return (PeerAddress) service.usersByIp.get("127.0.0.1");
	}

	private File saveDir() {
		return new File(AppConfig.getInstance(service.getApplicationContext()).getSavePath());
	}

	private static boolean same(File file, byte[] data) throws Exception {
		return file.exists() && java.util.Arrays.equals(Files.readAllBytes(file.toPath()), data);
	}

	/** The file offer notification, once the service has posted it. */
	private Notification offerNotification() throws Exception {
		NotificationManager nm = service.getSystemService(NotificationManager.class);
		waitFor(() -> shadowOf(nm).getAllNotifications().stream().anyMatch(n -> String.valueOf(n.tickerText).contains("个文件发送给您")));
		return shadowOf(nm).getAllNotifications().stream().filter(n -> String.valueOf(n.tickerText).contains("个文件发送给您")).findFirst().get();
	}

	private FeiGeChatUI openOffer() throws Exception {
		Intent intent = shadowOf(offerNotification().contentIntent).getSavedIntent();
		FeiGeChatUI chat = Robolectric.buildActivity(FeiGeChatUI.class, intent).setup().get();
		waitFor(() -> chat.confirmDialog != null);
		return chat;
	}

	private static void press(int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void acceptedOfferArrivesByteForByteInTheSavePath() throws Exception {
		byte[] data = SendFilesTest.bytes(50000);
		File source = SendFilesTest.write(new File(AppConfig.sdcardPath, "out/photo.jpg"), data, 1000000000000L);
		service.sendFileList(self(), new String[] { source.getAbsolutePath() }, null);
		FeiGeChatUI chat = openOffer();
		assertTrue(String.valueOf(offerNotification().tickerText).contains("有1个文件发送给您!"));
		((android.widget.Button) chat.confirmDialog.findViewById(R.id.button)).performClick();
		press(AlertDialog.BUTTON_POSITIVE);
		File received = new File(saveDir(), "photo.jpg");
		waitFor(() -> same(received, data));
		assertEquals(FeiGeFileListUI.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
		waitFor(() -> service.fileNodes.values().stream().anyMatch(r -> ((FileRecord) r).retries == 100 && received.getAbsolutePath().equals(((FileRecord) r).getLabel())));
	}

	@Test
	public void autoReceiveDownloadsAtOnceAndCancelDropsAnOffer() throws Exception {
		byte[] data = SendFilesTest.bytes(300);
		File source = SendFilesTest.write(new File(AppConfig.sdcardPath, "out/a.txt"), data, 1000000000000L);
		service.sendFileList(self(), new String[] { source.getAbsolutePath() }, null);
		openOffer();
		press(AlertDialog.BUTTON_NEGATIVE);
		com.tj.feige.app.host.AppHost.run(300);
		assertFalse(new File(saveDir(), "a.txt").exists());

		AppConfig.getInstance(service.getApplicationContext()).putValue("auto_receive", true);
		service.sendFileList(self(), new String[] { source.getAbsolutePath() }, null);
		waitFor(() -> same(new File(saveDir(), "a.txt"), data));
	}

	private void saveAs(String choice, byte[] data) throws Exception {
		File target = new File(AppConfig.sdcardPath, "keep");
		SendFilesTest.write(new File(target, "doc.txt"), "old".getBytes(), 1000000000000L);
		File source = SendFilesTest.write(new File(AppConfig.sdcardPath, "out/doc.txt"), data, 1000000000000L);
		service.sendFileList(self(), new String[] { source.getAbsolutePath() }, null);
		FeiGeChatUI chat = openOffer();
		((android.widget.Button) chat.confirmDialog.findViewById(R.id.button)).performClick();
		press(AlertDialog.BUTTON_NEUTRAL);
		Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
		FeiGeDirUI dir = Robolectric.buildActivity(FeiGeDirUI.class, pick).setup().get();
		waitFor(() -> dir.fileAdapter != null && dir.fileAdapter.getCount() > 0);
		for (int i = 0; i < dir.fileAdapter.getCount(); i++) {
			if (dir.fileAdapter.getEntry(i).getName().equals("keep")) {
				dir.onItemClick(dir.fileList, null, i, i);
			}
		}
		waitFor(() -> dir.currentPath.equals(target.getAbsolutePath()) && dir.pathAdapter.getCount() == 2);
		dir.findViewById(R.id.select_final).performClick();
		AlertDialog overwrite = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(shadowOf(overwrite).getMessage().toString().contains("doc.txt"));
		press(choice.equals("覆盖") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE);
		shadowOf(chat).receiveResult(pick, shadowOf(dir).getResultCode(), shadowOf(dir).getResultIntent());
	}

	@Test
	public void saveAsOverwritesOnlyWhenAsked() throws Exception {
		byte[] data = SendFilesTest.bytes(1000);
		saveAs("覆盖", data);
		File target = new File(AppConfig.sdcardPath, "keep");
		waitFor(() -> same(new File(target, "doc.txt"), data));
		assertFalse(new File(target, "doc(1).txt").exists());

		byte[] again = SendFilesTest.bytes(900);
		saveAs("不覆盖", again);
		waitFor(() -> same(new File(target, "doc(1).txt"), again));
		assertEquals("old", new String(Files.readAllBytes(new File(target, "doc.txt").toPath())));
	}

	@Test
	public void folderOfferIsReceivedAsTheSendersTree() throws Exception {
		File tree = new File(AppConfig.sdcardPath, "album");
		SendFilesTest.write(new File(tree, "one.jpg"), SendFilesTest.bytes(700), 1000000000000L);
		SendFilesTest.write(new File(tree, "sub/two.jpg"), SendFilesTest.bytes(1300), 1000000000000L);
		SendFilesTest.write(new File(tree, "sub/empty.txt"), new byte[0], 1000000000000L);
		AppConfig.getInstance(service.getApplicationContext()).putValue("auto_receive", true);
		service.sendFileList(self(), new String[] { tree.getAbsolutePath() }, null);
		File copy = new File(saveDir(), "album");
		waitFor(() -> same(new File(copy, "sub/two.jpg"), SendFilesTest.bytes(1300)));
		assertTrue(same(new File(copy, "one.jpg"), SendFilesTest.bytes(700)));
		assertTrue(same(new File(copy, "sub/empty.txt"), new byte[0]));
	}

	/**
	 * Stands in for the offering peer's file server on the app's port, once the app's own is
	 * stopped: answers one fetch with the given parts, pausing after each as a slow network does.
	 */
	private ServerSocket serve(String... parts) throws Exception {
		// the app's own server is listening before it is stopped
		waitFor(() -> {
			try (Socket probe = new Socket("127.0.0.1", 2425)) {
				return true;
			} catch (java.io.IOException e) {
				return false;
			}
		});
		java.lang.reflect.Field listener = service.getClass().getDeclaredField("socketListener");
		listener.setAccessible(true);
		((com.tj.feige.app.core.sender.FileSender) listener.get(service)).stop();
		ServerSocket server = new ServerSocket();
		// the port is free once the app's accepting thread has left the closed socket
		for (int i = 0; !server.isBound(); i++) {
			try {
				server.bind(new InetSocketAddress(2425));
			} catch (java.net.BindException e) {
				if (i == 100) {
					throw e;
				}
				Thread.sleep(10);
			}
		}
		server.setSoTimeout(5000);
		new Thread(() -> {
			try (Socket peer = server.accept()) {
				peer.getInputStream().read(new byte[512]);
				for (String part : parts) {
					peer.getOutputStream().write(part.getBytes("GBK"));
					Thread.sleep(100);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}).start();
		return server;
	}

	/** A folder stream entry: length prefix, then ":name:size:type:attributes:". */
	private static String entry(String name, int size, int type) {
		String header = ":" + name + ":" + Integer.toHexString(size) + ":" + Integer.toHexString(type) + ":14=0:";
		return String.format("%04X", header.length() + 4) + header;
	}

	@Test
	public void folderFromAPeerArrivesWholeThoughItsHeadersComeInPieces() throws Exception {
		AppConfig.getInstance(service.getApplicationContext()).putValue("auto_receive", true);
		String album = entry("album", 0, 2);
		try (Peer alice = new Peer("127.0.0.2", "alice", "team");
				ServerSocket server = serve(album.substring(0, 7), album.substring(7) + entry("a::b.txt", 5, 1) + "hello",
						entry("two.jpg", 3, 1) + "two" + entry(".", 0, 3))) {
			alice.send(2097440, "\0" + "0:album:0:0:2:");
			File two = new File(saveDir(), "album/two.jpg");
			waitFor(() -> same(two, "two".getBytes()));
		}
	}

	@Test
	public void fileCutOffBeforeItsEndIsNotReportedReceived() throws Exception {
		AppConfig.getInstance(service.getApplicationContext()).putValue("auto_receive", true);
		try (Peer alice = new Peer("127.0.0.2", "alice", "team"); ServerSocket server = serve("half")) {
			alice.send(2097440, "\0" + "0:clip.bin:a:0:1:");
			File clip = new File(saveDir(), "clip.bin");
			waitFor(() -> same(clip, "half".getBytes()));
			com.tj.feige.app.host.AppHost.run(500);
			FileRecord record = (FileRecord) service.fileNodes.values().iterator().next();
			assertEquals(clip.getAbsolutePath(), record.getLabel());
			assertTrue(record.retries != 100);
		}
	}

	@Test
	public void malformedOffersKeepOnlyTheEntriesBeforeTheFault() throws Exception {
		try (Peer alice = new Peer("127.0.0.2", "alice", "team")) {
			NotificationManager nm = service.getSystemService(NotificationManager.class);
			alice.send(2097440, "no file list");
			alice.send(2097440, "\0" + "0:a.txt:10:0:1:\u0007" + "1:b.txt:zz:0:1:\u0007" + "2:c.txt:10:0:1:");
			waitFor(() -> shadowOf(nm).getAllNotifications().size() >= 1);
			alice.send(2097440, "\0" + "0:..:10:0:1:\u0007" + "1:d.txt:10:0:x:\u0007" + "2:e.txt:10:0:1:");
			alice.send(2097440, "\0" + "3:dir/f.txt:10:0:1:");
			waitFor(() -> shadowOf(nm).getAllNotifications().size() >= 2);
			com.tj.feige.app.host.AppHost.run(300);
			java.util.Set<String> offers = new java.util.TreeSet<String>();
			for (Notification n : shadowOf(nm).getAllNotifications()) {
				Intent offer = shadowOf(n.contentIntent).getSavedIntent();
				StringBuilder sb = new StringBuilder();
				for (Object f : ((com.tj.feige.app.core.model.FileFolder) offer.getSerializableExtra("fileGroup")).getFiles()) {
					sb.append(((FileRecord) f).name).append("(").append(((FileRecord) f).size).append(")");
				}
				offers.add(sb.toString());
			}
			assertEquals("[a.txt(16), f.txt(16)]", offers.toString());
		}
	}

	@Test
	public void receivedFilesOpenWithTheirViewerAndApksGoToTheInstaller() throws Exception {
		File text = SendFilesTest.write(new File(AppConfig.sdcardPath, "notes.txt"), "hi".getBytes(), 1000000000000L);
		FileRecord record = new FileRecord(1, 0, "notes.txt", text.getAbsolutePath(), 2, 0);
		record.retries = 100;
		Intent open = new Intent(service, FeiGeOpenFileUI.class).putExtra("_open_file", record).putExtra("_open_id", 7);
		NotificationManager nm = service.getSystemService(NotificationManager.class);
		nm.notify(7, new Notification());
		ActivityController<FeiGeOpenFileUI> controller = Robolectric.buildActivity(FeiGeOpenFileUI.class, open).setup();
		com.tj.feige.app.host.AppHost.run(50);
		Intent view = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("text/plain", view.getType());
		assertEquals(Uri.fromFile(text), view.getData());
		assertNull(shadowOf(nm).getNotification(7));
		controller.pause().resume();
		assertTrue(controller.get().isFinishing());

		File apk = SendFilesTest.write(new File(AppConfig.sdcardPath, "game.apk"), SendFilesTest.bytes(64), 1000000000000L);
		CommonUtils.openFile(controller.get(), apk.getAbsolutePath());
		Intent install = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("content", install.getData().getScheme());
		assertTrue(install.getData().getPath().endsWith("/game.apk"));

		AppInstaller installer = Robolectric.buildActivity(AppInstaller.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(apk))).setup().get();
		PackageInstaller packages = installer.getPackageManager().getPackageInstaller();
		List<PackageInstaller.SessionInfo> sessions = packages.getAllSessions();
		assertEquals(1, sessions.size());
		shadowOf(packages).setSessionSucceeds(sessions.get(0).getSessionId());
		Intent status = shadowOf(installer).getNextStartedActivity();
		assertEquals("com.bridebex.Install_APK", status.getAction());
		assertEquals(AppInstaller.class.getName(), status.getComponent().getClassName());
	}
}
