/*
 * Tests the search screen opened from the main screen's search button. It covers autocomplete
 * suggestions, the result list with pull-up paging, and the toast shown when nothing matches.
 * Suggestions and results both arrive asynchronously, so every check polls until the adapter or
 * the toast is in place.
 */
package com.weltetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.weltetia.activity.LoadWebViewActivity;
import com.weltetia.activity.MainActivity;
import com.weltetia.activity.SearchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SearchTest extends AppTestCase {

	private SearchActivity search() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		return open(main, R.id.btn_search, SearchActivity.class);
	}

	@Test
	public void choosingASuggestionOpensItsNews() {
		SearchActivity activity = search();
		AutoCompleteTextView box = activity.findViewById(R.id.atv_search);
		box.setText("签证");
		// Only one news matches this text, so the suggestion adapter holds a single row.
		waitUntil(() -> box.getAdapter() != null && box.getAdapter().getCount() == 1);

		ListAdapter suggestions = box.getAdapter();
		// The item listener is called directly, with a `ListView` on the suggestions adapter as
		// its parent, so the tap does not depend on the popup being shown.
		ListView dropDown = new ListView(activity);
		dropDown.setAdapter(suggestions);
		box.getOnItemClickListener().onItemClick(dropDown, suggestions.getView(0, null, dropDown), 0, 0);

		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(LoadWebViewActivity.class.getName(), next.getComponent().getClassName());
		// The single suggestion opens news 3.
		assertEquals(3L, next.getLongExtra("newsid", -1));
	}

	@Test
	public void searchListsMatchesAndPullUpLoadsMore() throws Exception {
		SearchActivity activity = search();
		((AutoCompleteTextView) activity.findViewById(R.id.atv_search)).setText("华人");
		activity.findViewById(R.id.ibn_search).performClick();
		PullToRefreshListView pull = activity.findViewById(R.id.ListViewSearch);
		// The first page holds ten results, and each title contains the query.
		waitUntil(() -> titles(pull.getRefreshableView()).size() == 10);
		assertTrue(titles(pull.getRefreshableView()).stream().allMatch(t -> t.contains("华人")));

		pull(pull, true);
		// Pulling up adds the remaining five matches, for 15 in all.
		waitUntil(() -> titles(pull.getRefreshableView()).size() == 15);
	}

	@Test
	public void noMatchAsksToWaitForUpdates() {
		SearchActivity activity = search();
		((AutoCompleteTextView) activity.findViewById(R.id.atv_search)).setText("签证&居留");
		activity.findViewById(R.id.ibn_search).performClick();

		waitUntil(() -> "请等待更新".equals(toast()));
	}
}
