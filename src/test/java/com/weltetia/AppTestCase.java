package com.weltetia;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.NewsServer;

/** Shared by the tests: the stub backend, waiting on the main looper, and the app's singletons. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected NewsServer server;

	@Before
	public void startBackend() throws Exception {
		for (String name : new String[] { "db.MenuDB", "db.NewsDB", "db.SetupInfoDb", "db.UserInfoDb" }) {
			clearStatic("com.weltetia." + name, "s_intance");
		}
		clearStatic("com.weltetia.tools.SharePreferenceUtils", "sharePreferenceUtils");
		server = NewsServer.start(0);
		System.setProperty("weltetia.server", "http://127.0.0.1:" + server.port());
	}

	@After
	public void stopBackend() {
		System.clearProperty("weltetia.server");
		server.stop();
	}

	private static void clearStatic(String className, String field) throws Exception {
		Field f = Class.forName(className).getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, null);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, as the app's requests answer on it. */
	protected static void waitUntil(BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out");
			}
			idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** What the latest toast says, whether made with makeText or with the app's own toast view. */
	protected static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null) {
			return null;
		}
		View tv = toast.getView() == null ? null : toast.getView().findViewById(R.id.toastTv);
		return tv != null ? ((TextView) tv).getText().toString() : ShadowToast.getTextOfLatestToast();
	}

	/** Releases a pull on the list as the library does when the user lets go. */
	protected static void pull(PullToRefreshBase<?> view, boolean up) throws Exception {
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		PullToRefreshBase.OnRefreshListener2 listener = (PullToRefreshBase.OnRefreshListener2) f.get(view);
		if (up) {
			listener.onPullUpToRefresh(view);
		} else {
			listener.onPullDownToRefresh(view);
		}
	}
}
