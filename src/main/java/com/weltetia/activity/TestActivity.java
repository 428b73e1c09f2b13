/*
 * Shows a banner ViewPager that scrolls without end, used as the header of a pull-to-refresh list
 * of generated strings. A background thread advances the shared counter what every five seconds
 * and posts it to viewHandler, which moves the pager. Touches pause that thread through
 * isContinue, and manual swipes reset what in the page listener. Pulling down only refreshes the
 * list after a delay, while pulling up first appends twenty more items. onDestroy clears isRunning
 * so the thread's loop ends.
 */
package com.weltetia.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.weltetia.R;
import com.weltetia.adapter.ImageAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@SuppressLint("HandlerLeak")
public class TestActivity extends Activity {

	private static final String tag = "TestActivity";

	private ImageView[] imageViews = null;
	private ImageView imageView = null;
	private ViewPager advPager = null;
	/**
	 * The page index that the auto-scroll thread writes and the page listener resets. It starts at
	 * 4000, the pager's first item, and 4000 % 4 = 0 puts the first image and first dot together.
	 * It is atomic because both the timer thread and the main thread use it.
	 */
	private AtomicInteger what = new AtomicInteger(4000);
	/**
	 * These flags are volatile because the main thread writes them in listeners and onDestroy
	 * while the timer thread reads them.
	 */
	private volatile boolean isContinue = true;
	private volatile boolean isRunning = true;
	PullToRefreshListView pullListView;
	ListView listView;
	/**
	 * The next number for getData; each call advances it by 20.
	 */
	int currentIndex = 0;
	ArrayList<String> datas = new ArrayList<String>();
	ImageAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_test);
		initViewPager();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isRunning = false;
	}

	private void initViewPager() {
		// 导入ViewPager布局
		View view = LayoutInflater.from(this).inflate(R.layout.layout_viewflow, null);
		// 获取viewPager
		advPager = (ViewPager) view.findViewById(R.id.adv_pager);
		// 获取viewGroup
		LinearLayout group = (LinearLayout) view.findViewById(R.id.viewGroup);
		List<View> advPics = new ArrayList<View>();
		// 设置viewPager图片
		ImageView img1 = new ImageView(this);
		img1.setBackgroundResource(R.drawable.a1);
		advPics.add(img1);
		ImageView img2 = new ImageView(this);
		img2.setBackgroundResource(R.drawable.a2);
		advPics.add(img2);
		ImageView img3 = new ImageView(this);
		img3.setBackgroundResource(R.drawable.a3);
		advPics.add(img3);
		ImageView img4 = new ImageView(this);
		img4.setBackgroundResource(R.drawable.a4);
		advPics.add(img4);
		imageViews = new ImageView[advPics.size()];
		// One indicator dot is made per banner image, 20x20 pixels with 5 px padding. Only dot 0
		// starts highlighted.
		for (int i = 0; i < advPics.size(); i++) {
			imageView = new ImageView(this);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(20, 20));
			imageView.setPadding(5, 5, 5, 5);
			imageViews[i] = imageView;
			if (i == 0) {
				// 默认选中第一张图片
				imageViews[i].setBackgroundResource(R.drawable.qz_icon_point_sitecover_blue);
			} else {
				imageViews[i].setBackgroundResource(R.drawable.qz_icon_point_sitecover);
			}
			group.addView(imageViews[i]);
		}
		// 设置Adapter
		advPager.setAdapter(new AdvAdapter(advPics));
		// 设置初始位置
		advPager.setCurrentItem(4000);
		pullListView = (PullToRefreshListView) findViewById(R.id.pullListView);
		// 设置支持上下拉
		pullListView.setMode(PullToRefreshBase.Mode.BOTH);
		// The banner layout becomes the list's first header, so the rows from the list adapter
		// appear below it.
		listView = pullListView.getRefreshableView();
		// 设置首页顶视图
		listView.addHeaderView(view);
		// 实现上下拉刷新监听
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				Log.i(tag, "onPullDownToRefresh");
				// Pull-down waits two seconds and sends message 1, which only calls
				// notifyDataSetChanged. The refresh indicator is stopped by onRefreshComplete in
				// viewHandler on the next page change.
				pullListView.setRefreshing();
				handler.sendEmptyMessageDelayed(1, 2000);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				Log.i(tag, "onPullUpToRefresh");
				pullListView.setRefreshing();
				// After two seconds this runs on the handler's looper, appending twenty rows and
				// then sending the same notify message.
				handler.postDelayed(new Runnable() {
					public void run() {
						getData();
						handler.sendEmptyMessage(1);
					}
				}, 2000);
			}
		});

		// Fills the first twenty rows, data-->0 to data-->19, before the adapter is built on the
		// shared list.
		getData();
		adapter = new ImageAdapter(this, datas);
		listView.setAdapter(adapter);

		advPager.setOnPageChangeListener(new GuidePageChangeListener());
		// Down and move pause auto-scrolling; up and any other action resume it. Returning false
		// leaves the event to the pager so swiping still works.
		advPager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					isContinue = false;
					break;
				case MotionEvent.ACTION_UP:
					isContinue = true;
					break;
				case MotionEvent.ACTION_MOVE:
					isContinue = false;
					break;
				default:
					isContinue = true;
					break;
				}
				return false;
			}
		});
		// Each five-second tick increments what and posts it as the message code; for example,
		// with what at 4003 the pager is sent to 4004. isRunning is checked only between passes of
		// the loop.
		new Thread() {
			public void run() {
				while (isRunning) {
					if (isContinue) {
						try {
							sleep(5 * 1000);
							what.incrementAndGet();
							viewHandler.sendEmptyMessage(what.get());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}.start();
	}

	/**
	 * Appends twenty labels in sequence, starting at currentIndex. For example, with currentIndex
	 * 20 it adds data-->20 to data-->39 and leaves currentIndex at 40.
	 */
	public void getData() {
		for (int i = currentIndex; i < currentIndex + 20; i++) {
			datas.add("data-->" + i);
		}
		currentIndex += 20;
	}

	private final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			adapter.notifyDataSetChanged();
		}
	};

	private final Handler viewHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The message code is the target page, so one handler serves both the timer thread and
			// the page listener.
			advPager.setCurrentItem(msg.what);
			pullListView.onRefreshComplete();
		}
	};

	/**
	 * Reports Integer.MAX_VALUE pages and maps every position onto the four image views with
	 * position % size. Starting at 4000, this gives a loop that scrolls in both directions without
	 * end.
	 */
	private final class AdvAdapter extends PagerAdapter {

		private List<View> views = new ArrayList<View>();

		public AdvAdapter(List<View> views) {
			this.views = views;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position
					% views.size()));
		}

		@Override
		public void finishUpdate(View container) {

		}

		@Override
		public int getCount() {
			return Integer.MAX_VALUE;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// The view itself is returned as the page key, which isViewFromObject compares by
			// identity.
			int index = position % views.size();
			((ViewPager) container).addView(views.get(index), 0);
			return views.get(index);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable p, ClassLoader loader) {

		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {

		}
	}

	/**
	 * 指引页面更改事件监听器
	 */
	private final class GuidePageChangeListener extends
			ViewPager.SimpleOnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			// Sets the counter to a page chosen by hand, so the next tick continues from there
			// instead of jumping back.
			what.getAndSet(position);
			viewHandler.sendEmptyMessage(position);
			// Reduces the page to a dot index; for example, 4005 % 4 = 1 highlights the second dot
			// and resets the others.
			position = position % imageViews.length;
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[position]
						.setBackgroundResource(R.drawable.qz_icon_point_sitecover_blue);
				if (position != i) {
					imageViews[i]
							.setBackgroundResource(R.drawable.qz_icon_point_sitecover);
				}
			}
		}
	}
}
