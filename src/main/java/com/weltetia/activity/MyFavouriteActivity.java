/*
 * Shows the signed-in user's favourited news in a pull-to-refresh list, loaded ten items at a time
 * from the server. getData shows a loading dialog and issues an HTTP GET. Its callback passes the
 * body to handleNewsPageResponse, which turns it into a numbered message for handler.
 * handleMessage then runs doRefresh, doLoadMore or an error toast, and dismisses the dialog.
 * mNewsList holds every item loaded so far, and its size is the offset of the next page.
 */
package com.weltetia.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.weltetia.R;
import com.weltetia.adapter.NewsAdapter;
import com.weltetia.app.AppApplication;
import com.weltetia.model.AreaData;
import com.weltetia.model.NewsData;
import com.weltetia.model.UserData;
import com.weltetia.tools.SharePreferenceUtils;
import com.weltetia.utils.WlConst;
import com.weltetia.utils.WlUtil;
import com.weltetia.view.TrasDialog;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFavouriteActivity extends BaseActivity {
	private PullToRefreshListView mPullRefreshListView;
	private ListView mListView;
	private AreaData areadata;
	private ProgressBar mPb;
	private int areaid = -1;
	private TrasDialog mLoadDialog;
	private List<NewsData> mNewsList;
	private List<NewsData> mNewsListNew;
	/**
	 * Result codes: 18 means no logged-in user, and 4 a network or parse failure. 100 and 101
	 * carry a non-empty page for refresh or load-more. 102 and 103 mean an empty or unsuccessful
	 * page for refresh or load-more. Every branch that ends a request dismisses mLoadDialog.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Leaves the screen because no user id is available to build the request.
			case 18:
				dismissDialog();
				showToast("请先登录");
				onBackPressed();
				break;
			case 4:
				mPb.setVisibility(View.GONE);
				mPullRefreshListView.onRefreshComplete();
				WlUtil.showToast(MyFavouriteActivity.this, "连接失败");
				dismissDialog();
				break;
			// doRefresh ends the pull gesture itself, so only the progress bar and dialog are
			// cleared here.
			case 100:
				JSONArray jsonarrayRefresh = (JSONArray) msg.obj;
				doRefresh(jsonarrayRefresh);
				mPb.setVisibility(View.GONE);
				dismissDialog();
				break;
			case 101:
				JSONArray jsonarrayLoad = (JSONArray) msg.obj;
				doLoadMore(jsonarrayLoad);
				dismissDialog();
				break;
			// Sent both when a refresh returns an empty ret array and when the server reports
			// success as false.
			case 102:
				mPb.setVisibility(View.GONE);
				mPullRefreshListView.onRefreshComplete();
				WlUtil.showToast(MyFavouriteActivity.this, "没有收藏的新闻");
				dismissDialog();
				break;
			case 103:
				// 没有更多
				mPb.setVisibility(View.GONE);
				mPullRefreshListView.onRefreshComplete();
				WlUtil.showToast(MyFavouriteActivity.this, "没有更多");
				dismissDialog();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppApplication.getInstance().addActivity(this);
		setContentView(R.layout.layout_myfavourite);
		initView();
		initListView();
	}

	/**
	 * 
	 * 初始化view
	 */
	public void initView() {
		// 设置返回头
		setHeader(0, "我的收藏", -1);
		mPb = (ProgressBar) findViewById(R.id.pb);
		// areaid stays -1 when no area has been saved; it is passed to parseNewsPage either way.
		areadata = SharePreferenceUtils.getInstance(this).getAreaData();
		if (areadata != null) {
			areaid = areadata.getId();
		}
	}

	/**
	 * 
	 * 初始化listview控件
	 */
	public void initListView() {
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.ListViewFavourite);
		// The first page is requested before the refresh listener below is attached, so the first
		// load needs no pull gesture.
		getData(WlConst.LOAD_TYPE.REFREASH);
		mPullRefreshListView.setVisibility(View.VISIBLE);
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView = mPullRefreshListView.getRefreshableView();
		mListView.setOnScrollListener(ScrollListener);
		mListView.setVisibility(View.VISIBLE);
		registerForContextMenu(mListView);
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase refreshView) {
						if (WlUtil
								.isNetworkAvailable(MyFavouriteActivity.this)) {
							String label = DateUtils.formatDateTime(
									MyFavouriteActivity.this,
									System.currentTimeMillis(),
									DateUtils.FORMAT_SHOW_TIME
											| DateUtils.FORMAT_SHOW_DATE
											| DateUtils.FORMAT_ABBREV_ALL);
							refreshView.getLoadingLayoutProxy()
									.setLastUpdatedLabel(label);
							getData(WlConst.LOAD_TYPE.REFREASH);
						} else {
							WlUtil.showToast(MyFavouriteActivity.this, "无网络");
							// Ends the pull animation, which would otherwise keep spinning since
							// no request is made.
							mPullRefreshListView.onRefreshComplete();
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase refreshView) {
						if (WlUtil
								.isNetworkAvailable(MyFavouriteActivity.this)) {
							getData(WlConst.LOAD_TYPE.LOAD);
						} else {
							mPullRefreshListView.onRefreshComplete();
						}
					}
				});
	}

	/**
	 * 
	 * @param type
	 *            请求类型：刷新和加载
	 */
	public void getData(WlConst.LOAD_TYPE type) {
		UserData userdata = WlUtil.getUser(this);
		int userid = -1;
		if (userdata != null) {
			userid = userdata.getUser_id();
		}
		// A new dialog is created for each request and stored in mLoadDialog, so dismissDialog
		// closes only the latest one.
		mLoadDialog = new TrasDialog(this);
		mLoadDialog.show();
		int start = 0;
		switch (type) {
		case LOAD:
			// The next page starts after the items already held: with 20 loaded, start is 20. A
			// refresh keeps start at 0.
			start = mNewsList != null ? mNewsList.size() : 0;
			break;

		default:
			break;
		}
		// The dialog is already showing, so message 18 is what dismisses it when no user is
		// stored.
		if (userid == -1) {
			handler.sendEmptyMessage(18);
		} else {
			String url = "http://www.news-portal.example/weltetia"
					+ "/news/MyFavorlistPageForApp?start=" + start
					+ "&limit=" + 10 + "&userid=" + userid;
			FinalHttp fh = new FinalHttp();
			fh.get(url, new AjaxCallBack() {

				@Override
				public void onLoading(long count, long current) {
				}

				@Override
				public void onSuccess(Object t) {
					// The load type captured from getData decides whether the page replaces or
					// extends the list.
					handleNewsPageResponse(t.toString(), type);
				}

				@Override
				public void onStart() {
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					handler.sendEmptyMessage(4);
				}
			});
		}

	}

	/**
	 * 
	 * @param response
	 *            返回结果handler处理;
	 */
	public void handleNewsPageResponse(String response, WlConst.LOAD_TYPE type) {
		// Touches no views; it only picks a message code, so handleMessage does all UI work on the
		// handler's thread.
		boolean notEmpty = WlUtil.isNotEmpty(response);
		try {
			if (notEmpty) {
				JSONObject obj = new JSONObject(response);
				boolean success = obj.optBoolean("success");
				if (success) {
					JSONArray jsonarray = obj.optJSONArray("ret");
					// A null or empty ret array is treated the same as a false success flag: 102
					// on refresh, 103 on load-more.
					if (jsonarray != null && jsonarray.length() > 0) {
						Message msg = Message.obtain();
						if (type == WlConst.LOAD_TYPE.REFREASH) {
							msg.what = 100;
							msg.obj = jsonarray;

						} else {
							msg.what = 101;
							msg.obj = jsonarray;
						}
						handler.sendMessage(msg);
					} else {
						int what;
						if (type == WlConst.LOAD_TYPE.REFREASH) {
							what = 102;
						} else {
							what = 103;
						}
						handler.sendEmptyMessage(what);
					}
				} else {
					int what;
					if (type == WlConst.LOAD_TYPE.REFREASH) {
						what = 102;
					} else {
						what = 103;
					}
					handler.sendEmptyMessage(what);
				}
			} else {
				// An empty body counts as a connection failure, as does JSON that fails to parse
				// below.
				handler.sendEmptyMessage(4);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(4);
		}
	}

	/**
	 * 
	 * @param jsonarray
	 *            更新
	 */
	public void doRefresh(JSONArray jsonarray) {
		// Replaces the whole list with the parsed page and attaches a fresh adapter, so earlier
		// pages are dropped.
		mNewsList = WlUtil.parseNewsPage(jsonarray, null, areaid);
		NewsAdapter adapter = new NewsAdapter(this, mNewsList);
		mListView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		mPullRefreshListView.onRefreshComplete();
	}

	/**
	 * 
	 * @param jsonarray
	 *            加载更多
	 */
	public void doLoadMore(JSONArray jsonarray) {
		// mNewsList is still null here if no refresh has succeeded yet, hence the fallback to an
		// empty list.
		mNewsListNew = WlUtil.parseNewsPage(jsonarray, null, areaid);
		if (mNewsList == null) {
			mNewsList = new ArrayList<NewsData>();
		}
		mNewsList.addAll(mNewsListNew);
		NewsAdapter adapter = new NewsAdapter(this, mNewsList);
		// Setting a new adapter sends the list back to the top, which is why the saved ListPos is
		// applied right after.
		mListView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		mListView.setOnScrollListener(ScrollListener);
		// 更新完后定位
		mListView.setSelection(ListPos);
		mPullRefreshListView.onRefreshComplete();
	}

	private int ListPos = 0;

	/**
	 * 
	 * 定位到listview的某个点上
	 */
	private AbsListView.OnScrollListener ScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				// Stores one past the first visible row: if row 7 is first on screen when
				// scrolling stops, ListPos becomes 8.
				ListPos = mListView.getFirstVisiblePosition() + 1;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
	};

	@Override
	protected void handleHeaderLeftEvent(View v) {
		this.onBackPressed();
	}

	@Override
	protected void handleHeaderRightEvent(View v) {

	}

	@Override
	protected void handleHeaderRefreshEvent(View v) {

	}

	@Override
	protected void handleHeaderLoginEvent(View v) {

	}

	/**
	 * Does nothing when no dialog was created or it is already closed, so every handler branch can
	 * call it unconditionally.
	 */
	public void dismissDialog() {
		if (mLoadDialog != null && mLoadDialog.isShowing()) {
			mLoadDialog.dismiss();
		}
	}
}
