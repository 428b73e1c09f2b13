/*
 * Exercises the main screen. It covers the tabbed news lists with their pull-to-refresh paging,
 * the ad gallery, header navigation, the offline cache in `NewsDB`, and choosing the area from a
 * located province. Most tests build `MainActivity` and wait until the first tab holds ten titles
 * before acting, because loading is asynchronous. `FIRST_PAGE` is the expected first page of menu
 * 1 in server order, and several tests compare against it. The location tests set the
 * `amap.province` system property and call `runStartedServices` to run what the activity started.
 * They then check the sent broadcasts, the area button and the area saved by
 * `SharePreferenceUtils`.
 */
package com.weltetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.weltetia.activity.LoginActivity;
import com.weltetia.activity.MainActivity;
import com.weltetia.activity.MyzoneActivity;
import com.weltetia.activity.SelectAreaActivity;
import com.weltetia.activity.SettingsActivity;
import com.weltetia.db.NewsDB;
import com.weltetia.model.NewsData;
import com.weltetia.tools.SharePreferenceUtils;
import com.weltetia.view.MyGallery;
import com.weltetia.view.NewsFragment;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class HomeTest extends AppTestCase {

	/**
	 * Compared as a list, so the order of the titles matters as well as their content.
	 */
	private static final List<String> FIRST_PAGE = Arrays.asList("华人社区防诈骗讲座", "意大利新移民法草案",
			"米兰华人足球赛落幕", "罗马华人书法展开幕", "托斯卡纳葡萄酒节华人参展", "意大利医保登记说明",
			"米兰华人舞龙队获奖", "罗马领事服务日安排", "华人子女中文夏令营报名", "意大利税务申报截止提醒");

	@Test
	public void showsTheMenusAndTheFirstTabsNews() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = firstTab(activity).getRefreshableView();
		waitUntil(() -> titles(list).size() == 10);

		ViewPager pager = activity.findViewById(R.id.vp_news);
		// Three menus, with the first and last page titles checked.
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals("要闻", pager.getAdapter().getPageTitle(0));
		assertEquals("体育", pager.getAdapter().getPageTitle(2));
		assertEquals(FIRST_PAGE, titles(list));
	}

	@Test
	public void pullUpAppendsTheNextTenAndPullDownReloadsTheFirstPage() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		PullToRefreshListView pull = firstTab(activity);
		ListView list = pull.getRefreshableView();
		waitUntil(() -> titles(list).size() == 10);

		// Pulling up appends page two: the count goes from 10 to 20, the first ten are unchanged,
		// and index 17 is the eighth title of the second page.
		pull(pull, true);
		waitUntil(() -> titles(list).size() == 20);
		assertEquals(FIRST_PAGE, titles(list).subList(0, 10));
		assertEquals("意大利居留续签流程简化", titles(list).get(17));

		// Pulling down reloads rather than appends, so the count drops back to 10 instead of
		// growing to 30.
		pull(pull, false);
		waitUntil(() -> titles(list).size() == 10);
		assertEquals(FIRST_PAGE, titles(list));
	}

	@Test
	public void adGalleryShowsADotPerAdAndTheTimerMovesOn() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = firstTab(activity).getRefreshableView();
		// The dots live in the list's header, which may not exist yet, so the wait checks for the
		// view before counting its three children, one per ad.
		waitUntil(() -> list.findViewById(R.id.ll_point) != null
				&& ((LinearLayout) list.findViewById(R.id.ll_point)).getChildCount() == 3);

		TextView title = list.findViewById(R.id.tv_adtitle);
		waitUntil(() -> title.getText().toString().equals("米兰新开中文学校"));

		((MyGallery) list.findViewById(R.id.gallery_adtop)).getAdapter().getView(0, null, null)
				.findViewById(R.id.iv_gallery).performClick();
		// Clicking the image of the view built for position 0 starts the detail screen with that
		// ad's news id, 1.
		assertEquals(1L, shadowOf(activity).getNextStartedActivity().getLongExtra("newsid", -1));
	}

	@Test
	public void pullUpAfterAFailedFirstPageLoadsTheFirstPage() throws Exception {
		// A null body breaks the first page. The test waits until that request is recorded, then
		// idles so the failure is handled before the path is repaired.
		server.broken.put("/weltetia/news/listPageForApp1", null);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		PullToRefreshListView pull = firstTab(activity);
		waitUntil(() -> server.requests.contains("/weltetia/news/listPageForApp1"));
		idle();

		server.broken.clear();
		// After a failed first page, pulling up must fetch page one (ten rows) rather than skip
		// ahead to page two.
		pull(pull, true);
		waitUntil(() -> titles(pull.getRefreshableView()).size() == 10);
	}

	@Test
	public void headerOpensLoginOrMyZoneAndSettings() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The back icon's target depends on the login state at click time: `LoginActivity` before
		// `logIn`, `MyzoneActivity` after it.
		open(activity, R.id.iv_header_back, LoginActivity.class);
		open(activity, R.id.iv_header_set, SettingsActivity.class);

		logIn();
		open(activity, R.id.iv_header_back, MyzoneActivity.class);
	}

	@Test
	public void offlineTheListComesFromTheCache() {
		ActivityController<MainActivity> online = Robolectric.buildActivity(MainActivity.class).setup();
		ListView list = firstTab(online.get()).getRefreshableView();
		waitUntil(() -> titles(list).size() == 10);
		// Destroying the online activity must leave ten rows cached under menu "1". It must also
		// unregister every receiver whose class name starts with `NewsFragment`'s, which covers
		// inner and anonymous classes too.
		online.pause().stop().destroy();
		waitUntil(() -> NewsDB.getInstance(online.get()).getAllByMenuId("1", -1).size() == 10);
		assertFalse(shadowOf(online.get().getApplication()).getRegisteredReceivers().stream()
				.anyMatch(w -> w.broadcastReceiver.getClass().getName().startsWith(NewsFragment.class.getName())));

		ConnectivityManager cm = (ConnectivityManager) online.get().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the device offline. The request count is taken first, so
		// only requests made by the new activity are inspected.
		shadowOf(cm).setActiveNetworkInfo(null);
		int requests = server.requests.size();
		MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView cached = firstTab(offline).getRefreshableView();
		waitUntil(() -> titles(cached).size() == 10);

		assertEquals(FIRST_PAGE, titles(cached));
		// Offline, the first page comes from the cache in the same order, and its path is never
		// requested.
		assertFalse(server.requests.subList(requests, server.requests.size())
				.contains("/weltetia/news/listPageForApp1"));
	}

	@Test
	public void updatingACachedNewsLeavesTheOthersAlone() {
		NewsDB db = NewsDB.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
		for (long id = 1; id <= 2; id++) {
			NewsData news = new NewsData();
			news.setId(id);
			news.setTitle("title " + id);
			// Two cached rows, with ids 1 and 2.
			db.saveCacheNews(news);
		}
		NewsData first = db.getAll().get(0);
		first.setTitle("changed");
		// Updating one row must touch only that row, so the other keeps "title 2".
		db.updateCacheNews(first);

		assertEquals("title 2", db.getAll().get(1).getTitle());
	}

	@Test
	public void locatedProvinceBecomesTheAreaWhenNoneIsSaved() {
		System.setProperty("amap.province", "伦巴第");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = firstTab(activity).getRefreshableView();
		waitUntil(() -> titles(list).size() == 10);
		// Services run only after the first page is loaded, so the later drop to eight titles
		// comes from the located area, not from the initial load.
		runStartedServices(activity);
		Button area = activity.findViewById(R.id.btn_area);
		waitUntil(() -> area.getText().toString().equals("伦巴第") && titles(list).size() == 8);

		// The located province is saved as area id 2, and the list is reloaded for that area.
		assertEquals(2, SharePreferenceUtils.getInstance(activity).getAreaData().getId());
		assertEquals("米兰华人足球赛落幕", titles(list).get(0));
		assertEquals("米兰新开中文学校", titles(list).get(7));
	}

	@Test
	public void locationLeavesASavedAreaAlone() {
		System.setProperty("amap.province", "伦巴第");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// An area is chosen by hand first: row 2 of the three rows, which is saved as area id 3.
		SelectAreaActivity select = open(activity, R.id.btn_area, SelectAreaActivity.class);
		ListView areas = select.findViewById(R.id.lv_area);
		waitUntil(() -> areas.getAdapter() != null && areas.getAdapter().getCount() == 3);
		areas.getAdapter().getView(2, null, areas).findViewById(R.id.cb_area).performClick();
		runStartedServices(activity);
		// The location broadcast still reports province 2, yet the saved area and the button keep
		// the user's choice.
		waitUntil(() -> broadcastSent(i -> i.getIntExtra("provinceid", -1) == 2));

		assertEquals(3, SharePreferenceUtils.getInstance(activity).getAreaData().getId());
		assertEquals("托斯卡纳", ((Button) activity.findViewById(R.id.btn_area)).getText().toString());
	}

	@Test
	public void withoutALocationTheFallbackAreaIsBroadcast() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		runStartedServices(activity);
		// The default of 0 in `getIntExtra` makes sure -1 was really put in the broadcast, not
		// merely missing.
		waitUntil(() -> broadcastSent(i -> "com.weltetia.action.BroadcastLocation".equals(i.getAction())
				&& i.getIntExtra("provinceid", 0) == -1));

		Button area = activity.findViewById(R.id.btn_area);
		assertEquals("意大利", area.getText().toString());
		assertEquals(-1, SharePreferenceUtils.getInstance(activity).getAreaData().getId());
	}
}
