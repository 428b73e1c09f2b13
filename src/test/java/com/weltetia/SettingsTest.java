package com.weltetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.weltetia.activity.LoadAboutUsActivity;
import com.weltetia.activity.MainActivity;
import com.weltetia.activity.SettingsActivity;
import com.weltetia.db.NewsDB;
import com.weltetia.db.SetupInfoDb;
import com.weltetia.model.NewsData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class SettingsTest extends AppTestCase {

	private SettingsActivity settings() {
		return Robolectric.buildActivity(SettingsActivity.class).setup().get();
	}

	private static NewsData news(String title) {
		NewsData news = new NewsData();
		news.setTitle(title);
		news.setMenu_id("1");
		return news;
	}

	@Test
	public void smallFontIsStoredAndTheNewsListFollowsIt() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = firstTab(main).getRefreshableView();
		waitUntil(() -> titles(list).size() == 10);
		SettingsActivity activity = open(main, R.id.iv_header_set, SettingsActivity.class);
		activity.findViewById(R.id.setting_font_size).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		idle();

		assertEquals(2, SetupInfoDb.getInstance(activity).getOne().getFontsize());
		View row = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(0, null, list);
		TextView small = new TextView(activity);
		small.setTextAppearance(activity, R.style.small_news_title);
		assertEquals(small.getTextSize(), ((TextView) row.findViewById(R.id.tv_news_title)).getTextSize(), 0.01f);
	}

	@Test
	public void confirmingClearCacheEmptiesNewsDb() {
		SettingsActivity activity = settings();
		NewsDB.getInstance(activity).saveCacheNews(news("缓存的新闻"));
		activity.findViewById(R.id.ll_clear).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();

		assertEquals(0, NewsDB.getInstance(activity).length());
	}

	@Test
	public void aboutAndContactOpenTheirPagesAndBackLeaves() {
		SettingsActivity activity = settings();
		int[] items = { R.id.ll_aboutus, R.id.ll_contactus };
		String[] pages = { "/weltetia/html/about_us.html", "/weltetia/html/contact_us.html" };
		for (int i = 0; i < items.length; i++) {
			activity.findViewById(items[i]).performClick();
			Intent next = shadowOf(activity).getNextStartedActivity();
			assertEquals(LoadAboutUsActivity.class.getName(), next.getComponent().getClassName());
			LoadAboutUsActivity page = Robolectric.buildActivity(LoadAboutUsActivity.class, next).setup().get();
			WebView web = page.findViewById(R.id.webview_aboutus);
			assertTrue(shadowOf(web).getLastLoadedUrl().endsWith(pages[i]));
		}

		activity.findViewById(R.id.back).performClick();
		assertTrue(activity.isFinishing());
	}
}
