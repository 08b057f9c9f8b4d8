/*
 * The host of the app: Robolectric stands in for the Android device. This is the device's part
 * only: it creates MessageService and answers the screens' start and bind requests with it, as
 * Android would, and gives the device's Wi-Fi connection the address 127.0.0.1. Run as a program
 * (README), it launches MainUI, waits for the service's login and prints what the main screen shows.
 */
package com.tj.feige.app.host;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.tj.feige.app.MainUI;
import com.tj.feige.app.R;
import com.tj.feige.app.core.MessageService;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppHost {

	/** Creates the service and lets every screen bind to it; the device's Wi-Fi address is 127.0.0.1. */
	public static MessageService startService() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
		shadowOf(wifiInfo).setInetAddress(InetAddress.getByName("127.0.0.1"));
		shadowOf((WifiManager) app.getSystemService(Application.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
		// create() runs onCreate only, so onStartCommand is never called; get() hands back the
		// live instance.
		MessageService service = Robolectric.buildService(MessageService.class).create().get();
		// Screens that call bindService with this action and this package get the binder onBind
		// returned here, under MessageService's component name, instead of Android starting the
		// service.
		Intent intent = new Intent("com.tj.feige.app.core.MessageService").setPackage(app.getPackageName());
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(app, MessageService.class), service.onBind(intent));
		return service;
	}

	/**
	 * Runs the main thread's queue while the service's threads work, for the given time; the main
	 * thread's clock moves on with it, so delayed work comes due.
	 */
	public static void run(long millis) throws InterruptedException {
		// The loop body runs at least once, so even run(0) idles the main looper for 20 ms;
		// run(2000) gives about 100 rounds and moves the main clock on by about two seconds.
		long end = System.currentTimeMillis() + millis;
		do {
			// idleFor advances the main looper's clock by 20 ms and runs whatever came due,
			// including work posted by the service's threads; the sleep then gives those threads
			// real time to work.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
		// A last idle runs anything posted during the final sleep, without moving the clock
		// further.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void showMainScreen() throws Exception {
		startService();
		// setup() takes the activity through create, start and resume.
		MainUI main = Robolectric.buildActivity(MainUI.class).setup().get();
		run(2000);
		System.out.println("== " + ((TextView) main.findViewById(R.id.main_title)).getText());
		ExpandableListView list = (ExpandableListView) main.findViewById(R.id.user_list);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		// Group and child views are built with a null convertView only to read their texts; the
		// list itself is never laid out or scrolled.
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			View group = adapter.getGroupView(g, true, null, list);
			System.out.println(((TextView) group.findViewById(R.id.lv_main_row_title)).getText());
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				View child = adapter.getChildView(g, c, false, null, list);
				System.out.println("    " + ((TextView) child.findViewById(R.id.lv_rowlayout_name)).getText()
						+ ((TextView) child.findViewById(R.id.lv_rowlayout_ip)).getText());
			}
		}
	}

	public static void main(String[] args) {
		// The exit status is 0 when the test passes and 1 otherwise, and System.exit also ends any
		// threads still running.
		Result result = JUnitCore.runClasses(AppHost.class);
		for (org.junit.runner.notification.Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
