package com.weltetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.weltetia.activity.TestActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class TestScreenTest extends AppTestCase {

	@Test
	public void showsTwentyRowsAndPullUpAddsTwenty() throws Exception {
		TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
		PullToRefreshListView pull = activity.findViewById(R.id.pullListView);
		ListView list = pull.getRefreshableView();
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
		assertEquals(20, adapter.getWrappedAdapter().getCount());

		long start = System.currentTimeMillis();
		pull(pull, true);
		assertTrue(System.currentTimeMillis() - start < 1000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(40, adapter.getWrappedAdapter().getCount());
		assertEquals("data-->39", adapter.getWrappedAdapter().getItem(39));
	}
}
