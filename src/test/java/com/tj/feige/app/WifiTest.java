/*
 * Runs the app's Wi-Fi hotspot screens end to end under Robolectric, with a HotspotWifiManager
 * registered as the application's Wi-Fi system service so that scans, joined networks and
 * access-point state can be set and read directly. Small helpers build scan results, open
 * FeiGeTelnetUI and wait for its list, render that list as text, check the last enabled network
 * and press dialog buttons. The tests cover searching for and joining a hotspot, an empty search,
 * creating a hotspot that serves the app's own apk and then closing it, a failed creation, and
 * shutting down while the hotspot is on. They rely on service, waitFor, catchingExit, stopService
 * and exitStatus inherited from AppTestBase.
 */
package com.tj.feige.app;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tj.feige.app.core.model.Friend;
import com.tj.feige.app.host.AppHost;
import com.tj.feige.app.utils.WifiApManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.io.InputStream;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WifiTest extends AppTestBase {
	/**
	 * The fake Wi-Fi manager, shared by every helper and test, which read its added, apState,
	 * apConfig and failing fields directly.
	 */
	private HotspotWifiManager device;

	@Override
	protected void prepareDevice() {
		android.app.Application app = RuntimeEnvironment.getApplication();
		// Registering it on the base context makes the app's WIFI_SERVICE lookups return this fake
		// instead of the default shadow.
		device = new HotspotWifiManager(app);
		((ShadowContextImpl) Shadow.extract(app.getBaseContext())).setSystemService(android.content.Context.WIFI_SERVICE, device);
	}

	private static ScanResult network(String ssid, String capabilities) {
		ScanResult result = new ScanResult();
		result.SSID = ssid;
		// The last octet follows the SSID length, so "FG_bob" (6) gives 02:00:00:00:00:06 and
		// "FG_carol" (8) gives ...:08, keeping these test networks apart.
		result.BSSID = "02:00:00:00:00:0" + ssid.length();
		result.capabilities = capabilities;
		return result;
	}

	private FeiGeTelnetUI openTelnet(Intent intent) throws Exception {
		FeiGeTelnetUI telnet = Robolectric.buildActivity(FeiGeTelnetUI.class, intent).setup().get();
		// The adapter is not filled by setup alone, so the helper polls until wifiAdapter is
		// non-null before handing the activity back.
		waitFor(() -> telnet.wifiAdapter != null);
		return telnet;
	}

	private static String listed(FeiGeTelnetUI telnet) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < telnet.wifiAdapter.getCount(); i++) {
			Friend f = telnet.wifiAdapter.getEntry(i);
			// A "*" marks the selected entry, so "FG_bob;FG_carol*;" means both are listed and
			// carol is selected.
			sb.append(f.getNickname()).append(f.getSelected() ? "*" : "").append(";");
		}
		return sb.toString();
	}

	private boolean joined(String ssid) {
		android.util.Pair<Integer, Boolean> last = shadowOf((WifiManager) device).getLastEnabledNetwork();
		// getLastEnabledNetwork gives (network id, disable others); the id is looked up in
		// device.added and compared with the SSID wrapped in double quotes.
		return last != null && ("\"" + ssid + "\"").equals(device.added.get(last.first));
	}

	private static void press(int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		// Idling the main looper runs whatever the click posted, so dialog and toast state is
		// settled before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void searchListsOnlyThisAppsHotspotsAndJoinsOne() throws Exception {
		// Wi-Fi starts off, so the assertion after the search shows that searching turns it on.
		device.setWifiEnabled(false);
		shadowOf((WifiManager) device).setScanResults(Arrays.asList(network("FG_bob", "[ESS]"),
				network("HomeNet", "[WPA2-PSK-CCMP][ESS]"), network("FG_carol", "[WPA2-PSK-CCMP][ESS]")));
		MainUI main = Robolectric.buildActivity(MainUI.class).setup().get();
		waitFor(() -> main.userAdapter != null);
		main.onMenuOpened(0, null);
		android.widget.GridView grid = main.menuGrid;
		grid.performItemClick(null, 5, 5);
		Intent start = shadowOf(main).getNextStartedActivityForResult().intent;
		FeiGeTelnetUI telnet = openTelnet(start);
		// Of the three scanned networks, only the two FG_ names may appear; HomeNet must be
		// dropped.
		waitFor(() -> listed(telnet).equals("FG_bob;FG_carol*;"));
		assertTrue(device.isWifiEnabled());
		assertEquals("连接好友", ((TextView) telnet.findViewById(R.id.main_title)).getText().toString());

		// Position 1 is FG_carol, the WPA2 network, which asks for a password.
		telnet.onItemClick(null, null, 1, 1);
		AlertDialog password = (AlertDialog) ShadowDialog.getLatestDialog();
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("连接密码不能为空!", ShadowToast.getTextOfLatestToast());
		// An empty password only raises a toast; the dialog must stay open for a second try.
		assertTrue(password.isShowing());
		((EditText) password.findViewById(R.id.editText)).setText("12345678");
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(joined("FG_carol"));
		// Result code 10000 carries the joined entry under "wifiUser".
		assertEquals(10000, shadowOf(telnet).getResultCode());
		assertEquals("FG_carol", ((Friend) shadowOf(telnet).getResultIntent().getSerializableExtra("wifiUser")).getNickname());
		assertTrue(telnet.isFinishing());

		Peer.Recorder recorder = Peer.record(service);
		shadowOf(main).receiveResult(start, 10000, shadowOf(telnet).getResultIntent());
		waitFor(() -> recorder.to("255.255.255.255").stream().anyMatch(s -> s.matches("1:\\d+:[^:]*:127\\.0\\.0\\.1:1:.*")));
	}

	@Test
	public void noHotspotOfThisAppShowsTheEmptyText() throws Exception {
		shadowOf((WifiManager) device).setScanResults(Arrays.asList(network("HomeNet", "[ESS]")));
		FeiGeTelnetUI telnet = openTelnet(new Intent());
		waitFor(() -> telnet.emptyText.getVisibility() == android.view.View.VISIBLE);
		assertEquals(0, telnet.wifiAdapter.getCount());
	}

	private FeiGeTelnetUI createHotspot() throws Exception {
		// Setting the password first lets the hotspot test check that it becomes the preSharedKey
		// and appears in the dialog.
		AppConfig.getInstance(service.getApplicationContext()).setConnectPassword("0123456789");
		FeiGeTelnetUI telnet = openTelnet(new Intent());
		assertEquals("创建连接", telnet.connectButton.getText().toString());
		telnet.connectButton.performClick();
		return telnet;
	}

	private static byte[] download() throws Exception {
		Socket socket = new Socket("127.0.0.1", 10086);
		socket.getOutputStream().write("GET / HTTP/1.1\r\nHost: 127.0.0.1:10086\r\n\r\n".getBytes("US-ASCII"));
		byte[] all = socket.getInputStream().readAllBytes();
		socket.close();
		String text = new String(all, "ISO-8859-1");
		assertTrue(text, text.startsWith("HTTP/1.0 200 OK\r\n"));
		// ISO-8859-1 maps each byte to one char, so the index found in text is also the byte
		// offset; the body starts 4 bytes past the first blank line.
		return Arrays.copyOfRange(all, text.indexOf("\r\n\r\n") + 4, all.length);
	}

	@Test
	public void hotspotIsCreatedNamedAfterTheUserServesTheApkAndCloses() throws Exception {
		byte[] apkBytes = SendFilesTest.bytes(4096);
		File apk = SendFilesTest.write(new File(AppConfig.sdcardPath, "base.apk"), apkBytes, 1000000000000L);
		PackageInfo self = shadowOf(service.getPackageManager()).getInternalMutablePackageInfo(service.getPackageName());
		// Pointing sourceDir at a 4096-byte file lets the served download be compared byte for
		// byte.
		self.applicationInfo.sourceDir = apk.getAbsolutePath();
		String name = AppConfig.getInstance(service.getApplicationContext()).getUserName();

		FeiGeTelnetUI telnet = createHotspot();
		waitFor(() -> shadowOf(ShadowDialog.getLatestDialog()).getTitle() != null
				&& "创建连接成功".equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString()));
		assertEquals(WifiManager.WIFI_AP_STATE_ENABLED, device.apState);
		assertEquals("FG_" + name, device.apConfig.SSID);
		assertEquals("0123456789", device.apConfig.preSharedKey);
		assertFalse(device.isWifiEnabled());
		// While the hotspot is up, station Wi-Fi must be off and sForceWifiOff set.
		assertTrue(WifiApManager.sForceWifiOff);
		String message = shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
		assertTrue(message, message.contains("FG_" + name) && message.contains("0123456789"));
		assertArrayEquals(apkBytes, download());
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(10001, shadowOf(telnet).getResultCode());

		Intent invite = new Intent().putExtra("sZoreYqUserKey", "sZoreYqUserVal");
		FeiGeTelnetUI inviting = openTelnet(invite);
		String hint = ((TextView) inviting.findViewById(R.id.successHint)).getText().toString();
		// Opening with this extra must show a hint with the SSID, the password and the port 10086.
		assertTrue(hint, hint.contains("FG_" + name) && hint.contains("0123456789") && hint.contains(":10086\""));
		assertEquals("断开连接", inviting.connectButton.getText().toString());

		inviting.connectButton.performClick();
		waitFor(() -> inviting.isFinishing());
		assertEquals(10002, shadowOf(inviting).getResultCode());
		assertEquals(WifiManager.WIFI_AP_STATE_DISABLED, device.apState);
		assertFalse(WifiApManager.sForceWifiOff);
		// Wi-Fi comes back asynchronously after the hotspot closes, so it is polled for.
		waitFor(() -> device.isWifiEnabled());
		try {
			new Socket("127.0.0.1", 10086).close();
			// A successful connect means the download server on 10086 outlived the hotspot.
			throw new AssertionError("download server still running");
		} catch (java.net.ConnectException expected) {
		}
	}

	@Test
	public void failingHotspotIsReported() throws Exception {
		// With failing set, creation must end in the failure toast and leave sForceWifiOff
		// cleared.
		device.failing = true;
		createHotspot();
		waitFor(() -> "创建连接失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(WifiApManager.sForceWifiOff);
	}

	@Test
	public void shutdownWithTheHotspotOnClosesItFirst() throws Exception {
		createHotspot();
		waitFor(() -> device.apState == WifiManager.WIFI_AP_STATE_ENABLED && WifiApManager.sForceWifiOff);
		// the process ends once the hotspot is off and Wi-Fi is back on; the pollers call the exit
		catchingExit(() -> {
			// The wait includes exitStatus, so the block returns only once the exit was seen.
			stopService();
			waitFor(() -> device.apState == WifiManager.WIFI_AP_STATE_DISABLED && device.isWifiEnabled()
					&& exitStatus != null);
		});
		assertEquals(Integer.valueOf(0), exitStatus);
		assertFalse(WifiApManager.sForceWifiOff);
	}
}
