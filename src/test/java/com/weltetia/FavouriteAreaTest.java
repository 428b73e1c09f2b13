/*
 * Tests the favourites and area screens against the stub server. Favourites need a login, load ten
 * at a time with the next page on a pull up, and end their wait when a reply fails or cannot be
 * parsed. Choosing an area saves it, closes the picker and reloads the news for that area, and the
 * picker closes on an area broadcast even while it is stopped.
 */
package com.weltetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.weltetia.activity.MainActivity;
import com.weltetia.activity.MyFavouriteActivity;
import com.weltetia.activity.SelectAreaActivity;
import com.weltetia.tools.SharePreferenceUtils;

import java.io.InputStream;
import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class FavouriteAreaTest extends AppTestCase {

	private MainActivity main() {
		// Each call builds a fresh home screen, so its menus and first tab load again.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void favouritesNeedALogin() {
		MyFavouriteActivity activity = open(main(), R.id.btn_favourite, MyFavouriteActivity.class);
		idle();

		assertEquals("请先登录", toast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void favouritesAreListedPagedOrSaidToBeNone() throws Exception {
		logIn();
		open(main(), R.id.btn_favourite, MyFavouriteActivity.class);
		// Before any favourites are seeded, the list reports that there are none.
		waitUntil(() -> "没有收藏的新闻".equals(toast()));

		// Seeds twelve favourites for user 1 straight through the server's add-favourite path, two
		// more than one page holds.
		for (int id = 1; id <= 12; id++) {
			try (InputStream in = new URL("http://127.0.0.1:" + server.port()
					+ "/weltetia/reply/addFavor?newsid=" + id + "&userid=1").openStream()) {
				in.readAllBytes();
			}
		}
		MyFavouriteActivity activity = open(main(), R.id.btn_favourite, MyFavouriteActivity.class);
		PullToRefreshListView pull = activity.findViewById(R.id.ListViewFavourite);
		waitUntil(() -> titles(pull.getRefreshableView()).size() == 10);
		assertEquals("华人留学生奖学金公布", titles(pull.getRefreshableView()).get(0));

		ListView list = pull.getRefreshableView();
		// Moving near the end, letting the scroll come to rest and then pulling up requests the
		// second page. The list should then hold all twelve rows, with row 7 first visible.
		list.setSelection(6);
		idle();
		scrolled(list);
		pull(pull, true);
		waitUntil(() -> titles(list).size() == 12);
		assertEquals("罗马华人春节联欢会举行", titles(list).get(11));
		idle();
		assertEquals(7, list.getFirstVisiblePosition());
	}

	@Test
	public void aFailedOrBrokenReplyEndsTheWait() throws Exception {
		logIn();
		// A null entry makes this request fail, as the connection-failed toast shows; the HTML
		// body set later gives a reply that is not JSON.
		server.broken.put("/weltetia/news/MyFavorlistPageForApp", null);
		MyFavouriteActivity activity = open(main(), R.id.btn_favourite, MyFavouriteActivity.class);
		waitUntil(() -> "连接失败".equals(toast()));

		server.broken.put("/weltetia/news/MyFavorlistPageForApp", "<html>error</html>");
		pull(activity.findViewById(R.id.ListViewFavourite), false);
		// The wait dialog must close after the unparsable reply as well.
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void checkedAreaIsSavedAndTheNewsListReloadsForIt() {
		MainActivity main = main();
		ListView news = firstTab(main).getRefreshableView();
		waitUntil(() -> titles(news).size() == 10);
		SelectAreaActivity select = open(main, R.id.btn_area, SelectAreaActivity.class);
		ListView areas = select.findViewById(R.id.lv_area);
		waitUntil(() -> areas.getAdapter() != null && areas.getAdapter().getCount() == 3);

		// Checking the second of the three areas, which has id 2, should save it, close the picker
		// and reload the first tab with that area's eight items.
		areas.getAdapter().getView(1, null, areas).findViewById(R.id.cb_area).performClick();
		waitUntil(() -> titles(news).size() == 8);

		assertEquals(2, SharePreferenceUtils.getInstance(main).getAreaData().getId());
		assertTrue(select.isFinishing());
		assertEquals("米兰华人足球赛落幕", titles(news).get(0));
		assertEquals("米兰新开中文学校", titles(news).get(7));

		SelectAreaActivity again = open(main, R.id.btn_area, SelectAreaActivity.class);
		ListView shown = again.findViewById(R.id.lv_area);
		waitUntil(() -> shown.getAdapter() != null && shown.getAdapter().getCount() == 3);
		// Reopening the picker shows the saved area checked.
		assertTrue(((CheckBox) shown.getAdapter().getView(1, null, shown).findViewById(R.id.cb_area)).isChecked());
	}

	@Test
	public void selectAreaClosesOnTheAreaBroadcastWhileStopped() {
		ActivityController<SelectAreaActivity> select = Robolectric.buildActivity(SelectAreaActivity.class).setup();
		// The screen is stopped before the broadcast, so its receiver has to stay registered past
		// onStop.
		select.pause().stop();
		select.get().sendBroadcast(new Intent("com.weltetia.action.BroadcastArea"));
		idle();

		assertTrue(select.get().isFinishing());
	}
}
