package com.weltetia;

import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.ListView;

import com.weltetia.activity.MainActivity;
import com.weltetia.model.NewsData;
import com.weltetia.view.NewsFragment;

import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start (README): Robolectric hosts the app. The stub backend is up on 127.0.0.1 (see
 * AppTestCase); this builds MainActivity, runs the services it started, lets the main looper run
 * until the backend has answered and the first tab shows the located area's news, and prints what
 * the screen shows. Not part of the test run.
 */
public class StartApp extends AppTestCase {

	@Test
	public void start() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		runStartedServices(activity);
		ListView list = firstTab(activity).getRefreshableView();
		NewsFragment tab = firstNewsFragment(activity);
		// Shown once located, and once the tab shows the list of the located area (-1: all areas).
		waitUntil(() -> broadcastSent(i -> "com.weltetia.action.BroadcastLocation".equals(i.getAction())
				&& tab.mNewsList != null && !tab.mNewsList.isEmpty()
				&& tab.mNewsList.get(0).getArea_id() == i.getIntExtra("provinceid", -1)
				&& titles(list).equals(tab.mNewsList.stream().map(NewsData::getTitle)
						.collect(Collectors.toList()))));

		ViewPager pager = activity.findViewById(R.id.vp_news);
		System.out.println("backend: http://127.0.0.1:" + server.port());
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			System.out.println("menu " + (i + 1) + ": " + pager.getAdapter().getPageTitle(i));
		}
		for (String title : titles(list)) {
			System.out.println(pager.getAdapter().getPageTitle(0) + " | " + title);
		}
		System.out.println("area: " + ((Button) activity.findViewById(R.id.btn_area)).getText());
	}
}
