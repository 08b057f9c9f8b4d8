/*
 * A Robolectric base class. Before each test it clears shared static state, lets a subclass adjust
 * the device, starts the service and waits until the service knows a user. After each test it
 * destroys the service unless the test already did so.
 */
package com.tj.feige.app;

import android.os.Environment;

import com.tj.feige.app.core.MessageService;
import com.tj.feige.app.host.AppHost;
import com.tj.feige.app.utils.WifiApManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.security.Permission;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;

/**
 * Starts the app's service as the host does before each test and shuts it down after, so the next
 * test gets the ports back. The shutdown's System.exit is caught instead of ending the test JVM.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected MessageService service;
	/** The status System.exit was called with while exits were caught, or null. */
	protected static Integer exitStatus;

	@Before
	public void startApp() throws Exception {
		// statics outlive a test: the next one starts from a new device
		setStatic(WifiApManager.class, "sInstance", null);
		WifiApManager.sForceWifiOff = false;
		AppConfig.sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		prepareDevice();
		service = AppHost.startService();
		// The service counts as ready once its usersByIp map holds at least one entry.
		waitFor(() -> !service.usersByIp.isEmpty());
	}

	private boolean stopped;

	/** Changes to the device before the app's service starts. */
	protected void prepareDevice() throws Exception {
	}

	@After
	public void stopApp() throws Exception {
		if (!stopped) {
			stopService();
		}
	}

	/** Destroys the service as Android does once it is stopped. */
	protected void stopService() throws Exception {
		stopped = true;
		catchingExit(() -> service.onDestroy());
	}

	/** Work that may throw, run by catchingExit. */
	protected interface Action {
		void run() throws Exception;
	}

	/** Runs the action with System.exit caught; exitStatus tells whether and how it was called. */
	protected static void catchingExit(Action action) throws Exception {
		exitStatus = null;
		SecurityManager before = System.getSecurityManager();
		// Allowing every other permission keeps the rest of the code running under this manager;
		// only exit is refused.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkPermission(Permission perm, Object context) {
			}

			@Override
			public void checkExit(int status) {
				exitStatus = status;
				// The exception stops System.exit and unwinds through the action, and out of
				// catchingExit too unless the action catches it. exitStatus is set before the
				// throw.
				throw new SecurityException("exit " + status);
			}
		});
		try {
			action.run();
		} finally {
			// The finally puts the previous manager back even when the action throws.
			System.setSecurityManager(before);
		}
	}

	/** Runs the main thread's queue until the condition holds, failing after five seconds. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		// The condition is checked before any waiting, so one that already holds returns at once.
		while (!condition.call()) {
			assertTrue("condition not reached", System.currentTimeMillis() < end);
			AppHost.run(20);
		}
	}

	static void setStatic(Class type, String name, Object value) throws Exception {
		// getDeclaredField finds fields of that class only, not of its superclasses, and
		// setAccessible allows writing a private field.
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
