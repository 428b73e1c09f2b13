/*
 * Tests the news detail screen opened from the home list. It covers the URL loaded into the
 * `WebView`, the replies list, favourites, swiping between news, sharing and writing replies.
 * `openFirstNews` goes through the real home row, so the detail gets exactly the intent the row
 * builds. It returns the controller so tests can pause and resume the screen. The helpers read
 * state through Robolectric shadows: the last loaded URL, the resource a background drawable was
 * made from, and the intents started for the chooser.
 */
package com.weltetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.weltetia.activity.LoadWebViewActivity;
import com.weltetia.activity.LoginActivity;
import com.weltetia.activity.MainActivity;
import com.weltetia.activity.WriteReplyActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class NewsDetailTest extends AppTestCase {

	/** Taps the first news row of the home screen and opens what it starts. */
	private ActivityController<LoadWebViewActivity> openFirstNews() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = firstTab(main).getRefreshableView();
		waitUntil(() -> titles(list).size() == 10);
		((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(0, null, list)
				.findViewById(R.id.ll_news).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		ActivityController<LoadWebViewActivity> detail = Robolectric.buildActivity(LoadWebViewActivity.class,
				intent).setup();
		// Runs the main-looper work queued while the detail screen was set up.
		idle();
		return detail;
	}

	private static ListView replies(LoadWebViewActivity detail) {
		return detail.findViewById(R.id.lv_reply);
	}

	private static String lastUrl(LoadWebViewActivity detail) {
		return shadowOf((WebView) detail.findViewById(R.id.webview_news)).getLastLoadedUrl();
	}

	private static int favourIcon(LoadWebViewActivity detail) {
		// Yields the drawable resource id, so it can be compared directly with `R.drawable`
		// constants.
		return shadowOf(detail.findViewById(R.id.iv_addfavor).getBackground()).getCreatedFromResId();
	}

	/** Taps share and returns the text handed to the chooser. */
	private static String sharedText(LoadWebViewActivity detail) {
		detail.findViewById(R.id.iv_share).performClick();
		Intent chooser = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the send intent, so the text is read from the inner intent in
		// `EXTRA_INTENT`.
		return chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
	}

	private static void swipe(LoadWebViewActivity detail, float fromX, float toX) {
		// A horizontal swipe at a fixed height of 100.
		swipe(detail, fromX, 100, toX, 100);
	}

	private static void swipe(LoadWebViewActivity detail, float fromX, float fromY, float toX, float toY) {
		WebView web = detail.findViewById(R.id.webview_news);
		// Down, move and up share the down time `t`, 10 ms apart, with the move halfway along.
		// Idling for one second afterwards lets any delayed main-thread work from the gesture run.
		long t = SystemClock.uptimeMillis();
		web.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
		web.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2,
				(fromY + toY) / 2, 0));
		web.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, toY, 0));
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void tappingARowOpensItsPageWithItsReplies() {
		LoadWebViewActivity detail = openFirstNews().get();
		waitUntil(() -> replies(detail).getAdapter() != null);

		// The first row is news 24.
		assertTrue(lastUrl(detail).endsWith("/weltetia/news/viewNew.action?id=24"));
		TextView content = replies(detail).getAdapter().getView(0, null, replies(detail))
				.findViewById(R.id.tv_replycontent);
		assertEquals("讲座很有用", content.getText().toString());
	}

	@Test
	public void favouriteNeedsALoginAndIsAddedOnceLoggedIn() throws Exception {
		LoadWebViewActivity anonymous = openFirstNews().get();
		anonymous.findViewById(R.id.iv_addfavor).performClick();
		// Without a login, the favourite tap starts `LoginActivity` instead of adding anything.
		assertEquals(LoginActivity.class.getName(),
				shadowOf(anonymous).getNextStartedActivity().getComponent().getClassName());

		logIn();
		LoadWebViewActivity detail = openFirstNews().get();
		// The page's own favour check answers first, so it can't undo the added favour's icon.
		waitUntil(() -> server.requests.stream().filter("/weltetia/reply/isFavor"::equals).count() == 2);
		// The pause and idle let the last favour check's callback run before the icon is read.
		Thread.sleep(200);
		idle();
		assertEquals(R.drawable.addfavor, favourIcon(detail));
		detail.findViewById(R.id.iv_addfavor).performClick();
		waitUntil(() -> favourIcon(detail) == R.drawable.addfavor_yes);

		// A fresh detail screen shows the favourite as already added, so the state comes back from
		// the server.
		LoadWebViewActivity again = openFirstNews().get();
		waitUntil(() -> favourIcon(again) == R.drawable.addfavor_yes);
	}

	@Test
	public void swipingLoadsTheNextNewsAndSaysWhenThereIsNone() {
		LoadWebViewActivity detail = openFirstNews().get();
		// The swipe is mostly vertical, from y 400 to 20 with only 10 px sideways, so it must not
		// ask for another news.
		swipe(detail, 100, 400, 110, 20);
		assertFalse(server.requests.contains("/weltetia/news/getNewsId"));

		// Swiping right to left from news 24 finds nothing and shows a toast. Swiping left to
		// right then loads news 23.
		swipe(detail, 300, 20);
		waitUntil(() -> "没有了".equals(toast()));

		swipe(detail, 20, 300);
		waitUntil(() -> lastUrl(detail).endsWith("/weltetia/news/viewNew.action?id=23"));
		// Sharing follows the news now shown, not the one the screen was opened with. The shared
		// link uses `viewNew`, without `.action`.
		assertTrue(sharedText(detail).endsWith("/weltetia/news/viewNew?id=23"));
	}

	@Test
	public void shareHandsTheTitleAndLinkToTheChooser() {
		LoadWebViewActivity detail = openFirstNews().get();
		String text = sharedText(detail);
		assertTrue(text.contains("华人社区防诈骗讲座"));
		assertTrue(text.endsWith("/weltetia/news/viewNew?id=24"));
	}

	@Test
	public void writtenReplyIsStoredAndShownOnReturn() {
		logIn();
		ActivityController<LoadWebViewActivity> detail = openFirstNews();
		detail.get().findViewById(R.id.iv_write).performClick();
		Intent write = shadowOf(detail.get()).getNextStartedActivity();
		// Pausing the detail while the reply screen runs lets the later `resume` trigger a fresh
		// reply load.
		detail.pause();
		WriteReplyActivity reply = Robolectric.buildActivity(WriteReplyActivity.class, write).setup().get();

		reply.findViewById(R.id.btn_reply).performClick();
		assertEquals("内容不能为空", toast());
		// Recorded just before the valid submit, so the next recorded path must be the add-reply
		// call.
		int requests = server.requests.size();
		((EditText) reply.findViewById(R.id.edt_reply)).setText("写得好");
		reply.findViewById(R.id.btn_reply).performClick();
		waitUntil(reply::isFinishing);
		assertEquals("/weltetia/reply/addReply", server.requests.get(requests));

		// An empty reply body makes the second attempt fail, so only one reply is stored.
		server.broken.put("/weltetia/reply/addReply", "");
		reply = Robolectric.buildActivity(WriteReplyActivity.class, write).setup().get();
		((EditText) reply.findViewById(R.id.edt_reply)).setText("写得好");
		reply.findViewById(R.id.btn_reply).performClick();
		waitUntil(() -> "评论失败!".equals(toast()));

		detail.resume();
		ListView list = replies(detail.get());
		// Two replies after resuming: the existing one and the new one at index 1, signed with the
		// logged-in user's alias.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		TextView alias = list.getAdapter().getView(1, null, list).findViewById(R.id.tv_reply_comfrom);
		assertEquals("张三", alias.getText().toString());
	}
}
