/*
 * Base class for the Robolectric tests. Before each test it drops the app's cached singletons,
 * starts a stub news server on a free port and publishes its address in the weltetia.server
 * property. After each test it clears the properties and stops the server. The helpers drive the
 * app the way a user and the platform would: they run the main looper until a condition holds,
 * start recorded services, open screens by tapping, log in, play the camera's or gallery's side of
 * a picture pick, and reach into private listeners to fake scrolls and pulls.
 */
package com.weltetia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import android.support.v4.view.ViewPager;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.weltetia.activity.LoginActivity;
import com.weltetia.activity.MainActivity;
import com.weltetia.utils.WlUtil;
import com.weltetia.view.NewsFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import net.tsz.afinal.FinalDb;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.NewsServer;

/** Shared by the tests: the stub backend, waiting on the main looper, and the app's singletons. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	/**
	 * Started fresh for every test; tests use its broken map and its port directly.
	 */
	protected NewsServer server;

	@Before
	public void startBackend() throws Exception {
		// Each test gets a new Application, so database and preference singletons left from the
		// last test would still point at the old one.
		for (String name : new String[] { "db.MenuDB", "db.NewsDB", "db.SetupInfoDb", "db.UserInfoDb" }) {
			clearStatic("com.weltetia." + name, "s_instance");
		}
		clearStatic("com.weltetia.tools.SharePreferenceUtils", "sharePreferenceUtils");
		// Port 0 lets the system pick a free port, which is read back through port().
		server = NewsServer.start(0);
		System.setProperty("weltetia.server", "http://127.0.0.1:" + server.port());
	}

	@After
	public void stopBackend() {
		System.clearProperty("weltetia.server");
		// Cleared as well, in case a test has set it.
		System.clearProperty("amap.province");
		server.stop();
	}

	/** Drops a singleton of the app, closing the database it holds, as each test has a new app. */
	private static void clearStatic(String className, String field) throws Exception {
		Field f = Class.forName(className).getDeclaredField(field);
		f.setAccessible(true);
		Object old = f.get(null);
		// Any FinalDb field of the old singleton has its SQLiteDatabase closed through FinalDb's
		// private db field before the static is nulled. A null static is skipped.
		for (Field held : old == null ? new Field[0] : old.getClass().getDeclaredFields()) {
			if (held.getType() == FinalDb.class) {
				held.setAccessible(true);
				Field db = FinalDb.class.getDeclaredField("db");
				db.setAccessible(true);
				((SQLiteDatabase) db.get(held.get(old))).close();
			}
		}
		f.set(null, null);
	}

	protected static void idle() {
		// Runs the tasks queued on the main looper that are due now.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, as the app's requests answer on it. */
	protected static void waitUntil(BooleanSupplier condition) {
		// Gives up after ten seconds, sleeping 10 ms between looper runs so that server threads
		// can answer.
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

	/** Whether the app has sent a broadcast that matches. */
	protected static boolean broadcastSent(Predicate<Intent> matches) {
		// Checks every broadcast sent through the application so far, not just the new ones.
		return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().anyMatch(matches);
	}

	/** Runs the services the activity started, as Android would; Robolectric only records them. */
	protected static void runStartedServices(Activity activity) {
		Intent intent;
		// Drains the shadow's queue of started services, creating each one and giving it one start
		// command with flags 0 and start id 1.
		while ((intent = shadowOf(activity).getNextStartedService()) != null) {
			try {
				Class<? extends Service> type = Class.forName(intent.getComponent().getClassName())
						.asSubclass(Service.class);
				Robolectric.buildService(type, intent).create().startCommand(0, 1);
			} catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The first tab's news list, once the menus have come. */
	protected static PullToRefreshListView firstTab(MainActivity activity) {
		// Waits through firstNewsFragment, then looks the list up in that fragment's view.
		return firstNewsFragment(activity).getView().findViewById(R.id.xListView);
	}

	/** The first tab, once the menus have come. */
	protected static NewsFragment firstNewsFragment(MainActivity activity) {
		ViewPager pager = activity.findViewById(R.id.vp_news);
		// FragmentPagerAdapter tags each fragment as "android:switcher:" plus the pager id, a
		// colon and the position, so this tag finds position 0.
		String tag = "android:switcher:" + R.id.vp_news + ":0";
		// Both conditions are needed: the adapter is set only once the menus load, and the
		// fragment is added later on the looper.
		waitUntil(() -> pager.getAdapter() != null
				&& activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
		return (NewsFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
	}

	/** Taps the trigger and opens the screen it starts. */
	protected static <T extends Activity> T open(Activity from, int trigger, Class<T> type) {
		// The click only records the start. Other started activities are skipped until one targets
		// the wanted class, and the screen is then built from that same intent so that its extras
		// arrive.
		from.findViewById(trigger).performClick();
		Intent intent = nextStarted(from, i -> type.getName().equals(i.getComponent().getClassName()));
		// setup() takes the new screen through create, start and resume.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Logs the seed user in through the login screen. */
	protected static void logIn() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.editText_login_userName)).setText("zhangsan");
		((EditText) login.findViewById(R.id.editText_login_password)).setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		// Login is complete once the user is stored.
		waitUntil(() -> WlUtil.getUser(login) != null);
	}

	/** The first activity the given one has started, since the last look, that matches. */
	private static Intent nextStarted(Activity activity, Predicate<Intent> matches) {
		Intent intent;
		do {
			// Each call takes the next recorded start, so starts already looked at are used up and
			// won't match again.
			intent = shadowOf(activity).getNextStartedActivity();
		} while (!matches.test(intent));
		return intent;
	}

	/** Taps the trigger, then the picker's button, and returns the request that button starts. */
	private static Intent choosePicture(Activity activity, View trigger, int button, Predicate<Intent> matches) {
		// Storage is reported as mounted, so any storage check the app makes sees it as available.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		trigger.performClick();
		// The picker is the latest dialog, and its button starts the camera or gallery request.
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		return nextStarted(activity, matches);
	}

	/** Takes a head picture: the trigger opens the picker, whose camera button is chosen; the camera's
	 * part (a picture saved where asked, then RESULT_OK) is played here. */
	protected static File takePhoto(Activity activity, View trigger) throws Exception {
		Intent camera = choosePicture(activity, trigger, R.id.btn_fromcamera,
				i -> MediaStore.ACTION_IMAGE_CAPTURE.equals(i.getAction()));
		// The photo is written to the path the request's EXTRA_OUTPUT asks for.
		File photo = new File(camera.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getPath());
		try (OutputStream out = new FileOutputStream(photo)) {
			// An 8×8 PNG is written so the app has a real image to decode.
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The result reaches the screen with null data, so the screen has to read the photo from
		// the file it asked for.
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
		return photo;
	}

	/** Picks a head picture from the gallery: the trigger opens the picker, whose local button is
	 * chosen; the gallery's part (a content URI whose DATA column names a small file) is played here. */
	protected static void pickFromGallery(Activity activity, View trigger) throws Exception {
		Intent pick = choosePicture(activity, trigger, R.id.btn_fromlocal,
				i -> Intent.ACTION_GET_CONTENT.equals(i.getAction()));
		// Three bytes give a file that exists; its content is not an image.
		File picture = File.createTempFile("gallery", ".jpg");
		Files.write(picture.toPath(), new byte[] { 1, 2, 3 });
		// Static because Robolectric creates the provider itself, and the query reads the path
		// from there.
		Gallery.path = picture.getPath();
		// Registers the provider under authority "gallery", matching the content URI returned
		// next.
		Robolectric.setupContentProvider(Gallery.class, "gallery");
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/1")));
	}

	public static class Gallery extends ContentProvider {
		static String path;

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Returns one row holding the saved path as its first value, under whatever column the
			// caller asked for first.
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] { path });
			return cursor;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** The news titles a list shows, in order; its own header and footer rows left out. */
	protected static List<String> titles(ListView list) {
		ListAdapter adapter = list.getAdapter();
		// The pull list wraps its adapter to add header and footer rows, and unwrapping leaves
		// only the news rows.
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		List<String> titles = new ArrayList<>();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			// Rows are built fresh from the adapter, so titles come from the data even for rows
			// that are off screen.
			titles.add(((TextView) row.findViewById(R.id.tv_news_title)).getText().toString());
		}
		return titles;
	}

	/** What the latest toast says, whether made with makeText or with the app's own toast view. */
	protected static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null) {
			return null;
		}
		// Custom toasts keep their text in toastTv, and plain toasts fall back to the shadow's
		// recorded text.
		View tv = toast.getView() == null ? null : toast.getView().findViewById(R.id.toastTv);
		return tv != null ? ((TextView) tv).getText().toString() : ShadowToast.getTextOfLatestToast();
	}

	/** Tells the list's scroll listener that a scroll came to rest, as the framework does. */
	protected static void scrolled(AbsListView list) throws Exception {
		// Reads the private listener field because there is no public getter for it.
		Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
		f.setAccessible(true);
		((AbsListView.OnScrollListener) f.get(list)).onScrollStateChanged(list,
				AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Releases a pull on the list as the library does when the user lets go. */
	protected static void pull(PullToRefreshBase<?> view, boolean up) throws Exception {
		// The library keeps its two-way refresh listener in this private field.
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
