/*
 * Drives the settings, other-subnet IP, upgrade and about screens under Robolectric and checks
 * what each input stores in AppConfig, shows on screen and sends over the network. openSettings
 * builds the settings screen, and enter clicks a row, types into the dialog's editText and presses
 * OK. refused builds on enter and asserts the toast and an open dialog, then dismisses it so the
 * next row's dialog becomes the latest one. The service from AppTestBase and the AppConfig
 * singleton are shared by all steps, and Peer.Recorder captures the packets that startRefreshTask
 * sends.
 */
package com.tj.feige.app;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tj.feige.app.core.model.PeerAddress;
import com.tj.feige.app.core.model.Tag;
import com.tj.feige.app.utils.StringUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTestBase {

	/**
	 * Reads the singleton through the application context on each call, so it always reflects what
	 * the screens have just stored.
	 */
	private AppConfig config() {
		return AppConfig.getInstance(service.getApplicationContext());
	}

	private FeiGeSetingUI openSettings() throws Exception {
		FeiGeSetingUI settings = Robolectric.buildActivity(FeiGeSetingUI.class).setup().get();
		// The name field may still be empty right after setup, so waitFor polls until it has text
		// before a test reads or changes values.
		waitFor(() -> settings.userNameValue.getText().length() > 0);
		return settings;
	}

	/** Opens the row's dialog, types the text and presses OK; returns the dialog. */
	private static AlertDialog enter(View row, String text) {
		row.performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.editText)).setText(text);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs whatever the OK handler posted, so the toast, stored value
		// and dialog state are settled before assertions.
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	private static void refused(View row, String text, String toast) {
		AlertDialog dialog = enter(row, text);
		// The typed text is the assertion message, so a failing case names the input that was
		// wrongly accepted.
		assertEquals(text, toast, ShadowToast.getTextOfLatestToast());
		assertTrue(text, dialog.isShowing());
		// Without this dismiss, the refused dialog would stay open behind the next row's dialog.
		dialog.dismiss();
	}

	@Test
	public void validUserNameIsStoredShownAndSentAsTheLocalUser() throws Exception {
		FeiGeSetingUI settings = openSettings();
		AlertDialog dialog = enter(settings.userNameRow, "小明abc");
		assertFalse(dialog.isShowing());
		assertEquals("小明abc", config().getUserName());
		assertEquals("小明abc", settings.userNameValue.getText().toString());
		assertEquals("小明abc", ((PeerAddress) service.usersByIp.get("127.0.0.1")).getName());
		Peer.Recorder recorder = Peer.record(service);
		service.startRefreshTask();
		waitFor(() -> recorder.to("255.255.255.255").stream().anyMatch(s -> s.matches("1:\\d+:小明abc:127\\.0\\.0\\.1:1:小明abc\0.*")));
	}

	@Test
	public void dialogsRefuseBadInputAndStayOpen() throws Exception {
		FeiGeSetingUI settings = openSettings();
		refused(settings.userNameRow, "", "用户名称不能为空");
		refused(settings.userNameRow, "一二三四五六", "用户名称只能为5个汉字或10个英文字母");
		refused(settings.userNameRow, "abcdefghijk", "用户名称只能为5个汉字或10个英文字母");
		// Three characters and five letters together are refused although each count alone is
		// under its own limit, so both kinds are limited jointly.
		refused(settings.userNameRow, "一二三abcde", "用户名称只能为5个汉字或10个英文字母");
		refused(settings.groupNameRow, "一二三abcde", "组名称只能为5个汉字或10个英文字母");
		refused(settings.portRow, "24x5", "端口只能为数字!");
		refused(settings.portRow, "", "端口不能为空!");
		refused(settings.portRow, "65536", "端口号不能小于0或大于65535");
		refused(settings.defaultPathRow, "", "默认保存路径不能为空!");
		refused(settings.passwordRow, "12345", "密码长度必须为10位!");
		// Still the default 2425 after three refused port inputs, which shows that refused input
		// is never stored.
		assertEquals(2425, config().getPort());

		// Unlike the user name, an empty group name is accepted and stored as an empty string.
		enter(settings.groupNameRow, "");
		assertEquals("", config().getGroupName());
		enter(settings.portRow, "2426");
		// The new port is stored immediately even though the toast says it applies only after a
		// restart.
		assertEquals("重启后生效", ShadowToast.getTextOfLatestToast());
		assertEquals(2426, config().getPort());
		enter(settings.passwordRow, "0123456789");
		assertEquals("0123456789", settings.passwordValue.getText().toString());
		enter(settings.passwordRow, "");
		// An empty password is accepted and shown as "无" rather than as blank text.
		assertEquals("无", settings.passwordValue.getText().toString());
	}

	@Test
	public void checkBoxesAreStoredAtOnceAndClearCacheEmptiesFilesAndCache() throws Exception {
		FeiGeSetingUI settings = openSettings();
		assertTrue(config().isSoundEnabled());
		settings.soundRow.performClick();
		// Check-box rows have no dialog; a single click flips the stored flag.
		assertFalse(config().isSoundEnabled());
		settings.autoStartRow.performClick();
		// Clicking autoStartRow is what sets isAutoUpdateEnabled here.
		assertTrue(config().isAutoUpdateEnabled());

		// Uses SendFilesTest.write to put 2048-byte files into both the files and the cache
		// directories, so clearing must empty both to reach 0KB.
		SendFilesTest.write(new File(settings.getFilesDir(), "thumb.png"), new byte[2048], 1000L);
		SendFilesTest.write(new File(settings.getCacheDir(), "shared.jpg"), new byte[2048], 1000L);
		settings.clearCacheRow.performClick();
		assertEquals("0KB", settings.cacheSizeValue.getText().toString());
		assertFalse(new File(settings.getFilesDir(), "thumb.png").exists());
		assertFalse(new File(settings.getCacheDir(), "shared.jpg").exists());
	}

	@Test
	public void otherSubnetIpsAreCheckedStoredAndLoggedInTo() throws Exception {
		assertTrue(StringUtils.isIpAddress("192.168.1.5") && StringUtils.isIpAddress("192.168.1"));
		// A trailing dot, an octet above 255, an empty part, letters or only two parts are
		// refused, while the three-part prefix above passes.
		assertFalse(StringUtils.isIpAddress("192.168.1.") || StringUtils.isIpAddress("256.1.1.1")
				|| StringUtils.isIpAddress("1..2.3") || StringUtils.isIpAddress("a.b.c.d") || StringUtils.isIpAddress("1.2"));

		FeiGeOtherIP ips = Robolectric.buildActivity(FeiGeOtherIP.class).setup().get();
		waitFor(() -> ips.ipAdapter != null);
		assertEquals(View.VISIBLE, ips.emptyView.getVisibility());
		refused(ips.addIpButton, "", "IP地址不能为空");
		refused(ips.addIpButton, "10.0.0.256", "请输入一个正确的IP地址");
		enter(ips.addIpButton, "127.0.0.5");
		// Adding the same address twice leaves a single entry, as the count of 1 below shows.
		enter(ips.addIpButton, "127.0.0.5");
		assertEquals(1, ips.ipAdapter.getCount());
		assertEquals(View.GONE, ips.emptyView.getVisibility());

		// No long press is simulated, so the position is set directly; menu item 0 edits the entry
		// and item 1 deletes it.
		ips.selectedPosition = 0;
		ips.onContextItemSelected(new org.robolectric.fakes.RoboMenuItem(0));
		AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) edit.findViewById(R.id.editText)).setText("127.0.0.6");
		edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The edit is persisted, not only shown, because the service's saved list holds the
		// replaced value.
		List<Tag> stored = service.getSavedIps();
		assertEquals(1, stored.size());
		assertEquals("127.0.0.6", stored.get(0).getValue());

		Peer.Recorder recorder = Peer.record(service);
		service.startRefreshTask();
		waitFor(() -> recorder.to("127.0.0.6").stream().anyMatch(s -> s.matches("1:\\d+:[^:]*:127\\.0\\.0\\.1:1:.*")));

		ips.onContextItemSelected(new org.robolectric.fakes.RoboMenuItem(1));
		assertEquals(0, ips.ipAdapter.getCount());
		assertEquals(View.VISIBLE, ips.emptyView.getVisibility());
		assertTrue(service.getSavedIps().isEmpty());
	}

	@Test
	public void versionRowChecksForUpdatesAndOtherRowsOpenTheirScreens() throws Exception {
		// Stored before the screen is built, so the screen reads it during setup.
		config().putValue("dev_mode", true);
		FeiGeSetingUI settings = openSettings();
		settings.versionRow.performClick();
		assertEquals("当前已经是最新版本", ShadowToast.getTextOfLatestToast());
		// After the check, no update dialog is left showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		settings.telnetRow.performClick();
		Intent invite = shadowOf(settings).getNextStartedActivity();
		assertEquals(FeiGeTelnetUI.class.getName(), invite.getComponent().getClassName());
		assertEquals("sZoreYqUserVal", invite.getStringExtra("sZoreYqUserKey"));
		// The update row is visible only after dev_mode is set at the start of this test.
		assertEquals(View.VISIBLE, settings.updateCheckRow.getVisibility());
		settings.updateCheckRow.performClick();
		assertEquals(FeiGeAdManagerUI.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		settings.otherIpRow.performClick();
		assertEquals(FeiGeOtherIP.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void upgradeIsRefusedWithoutEnoughPoints() throws Exception {
		FeiGeAdManagerUI upgrade = Robolectric.buildActivity(FeiGeAdManagerUI.class).setup().get();
		assertEquals("当前积分:0", ((TextView) upgrade.findViewById(R.id.my_points)).getText().toString());
		assertTrue(((TextView) upgrade.findViewById(R.id.remain)).getText().toString().contains("500"));
		upgrade.findViewById(R.id.upgrade).performClick();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// With 0 points against the 500 shown as needed, confirming the upgrade only shows this
		// toast.
		assertEquals("你的积分不够.", ShadowToast.getTextOfLatestToast());
		assertFalse(AppConfig.adRemoved);
		// The refusal neither removes ads nor closes the screen.
		assertFalse(upgrade.isFinishing());

		upgrade.findViewById(R.id.ym_help).performClick();
		AlertDialog help = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(shadowOf(help).getMessage().toString().contains("积分"));
	}

	@Test
	public void aboutShowsTheVersionAndReachesFeedback() throws Exception {
		FeiGeAboutUI about = Robolectric.buildActivity(FeiGeAboutUI.class).setup().get();
		// The about text begins with the version, here "版本:1.0".
		assertTrue(((TextView) about.findViewById(R.id.about_text)).getText().toString().startsWith("版本:1.0"));
		about.findViewById(R.id.about_close).performClick();
		assertEquals("意见反馈服务暂不可用", ShadowToast.getTextOfLatestToast());
	}
}
