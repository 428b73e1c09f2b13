/*
 * Runs a news search screen with two separate request paths that share the text in atv_search.
 * Typing in or focusing the box fetches suggestion titles, handleResponse builds list from them,
 * and mHandler shows them as a dropdown; tapping a suggestion opens that news item. The search
 * button or a pull gesture calls getData with a load type to fetch a page of ten, and
 * handleNewsPageResponse turns the reply into a message code that handler maps to replacing or
 * appending mNewsList. Network replies reach the views only through these two handlers, and the
 * size of mNewsList is the offset for the next page.
 */
package com.weltetia.activity;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.weltetia.R;
import com.weltetia.adapter.AutoTextAdapter;
import com.weltetia.adapter.NewsAdapter;
import com.weltetia.adapter.NewsOnClickListener;
import com.weltetia.app.AppApplication;
import com.weltetia.model.AreaData;
import com.weltetia.model.NewsData;
import com.weltetia.tools.SharePreferenceUtils;
import com.weltetia.utils.WlConst;
import com.weltetia.utils.WlUtil;
import com.weltetia.view.TrasDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends BaseActivity {
	
	private ListView mListView;
	private PullToRefreshListView mPullRefreshListView;
	private ImageButton mIvSearchCancle;
	private ImageButton ibn_search;
	private ProgressBar mPb;
	private TrasDialog mLoadDialog;
	/**
	 * Every news row loaded so far; its size is the start offset of the next LOAD request, and
	 * doRefresh replaces it outright.
	 */
	private List<NewsData> mNewsList;
	/**
	 * Holds only the page most recently parsed by doLoadMore, before it is appended to mNewsList.
	 */
	private List<NewsData> mNewsListNew;
	private AreaData areadata;
	/**
	 * Area id passed to WlUtil.parseNewsPage; stays -1 when no AreaData is stored in preferences.
	 */
	private int areaid = -1;
	
	private AutoCompleteTextView atv_search;
	/**
	 * Suggestion rows as maps with keys text and id, or null when the last reply had no rows;
	 * refreshSuggestions hands it to AutoTextAdapter as it stands.
	 */
	private List list = null;

	/**
	 * Codes 3 and 4 both rebuild the dropdown from list, so an empty reply replaces old
	 * suggestions with none; 6 is a failed request. The Handler is created with the activity, so
	 * it runs on the main thread.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3:// 数据成功
				refreshSuggestions();
				break;
			case 4:// 失败
				refreshSuggestions();
				break;
			case 6:// 连接失败
				showToast("连接失败!");
				break;
			}
		}

	};
	/**
	 * 处理新闻列表结果
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Codes 100 and 101 replace or append rows; 102 and 103 mean an empty or unsuccessful
			// reply to a refresh or a load; 4 means a failed request or unreadable reply. Each
			// branch ends the pull indicator, directly or inside doRefresh and doLoadMore, and
			// closes the loading dialog.
			switch (msg.what) {
			case 4:
				mPullRefreshListView.onRefreshComplete();
				WlUtil.showToast(SearchActivity.this, "连接失败");
				dismissDialog();
				break;
			case 100: // 刷新
				JSONArray jsonarrayRefresh = (JSONArray) msg.obj;
				doRefresh(jsonarrayRefresh);
				dismissDialog();
				break;

			case 101: // 加载
				JSONArray jsonarrayLoad = (JSONArray) msg.obj;
				doLoadMore(jsonarrayLoad);
				dismissDialog();
				break;

			case 102: // 没有更新
				mPullRefreshListView.onRefreshComplete();
				WlUtil.showToast(SearchActivity.this, "请等待更新");
				dismissDialog();
				break;

			case 103: // 没有更多
				mPullRefreshListView.onRefreshComplete();
				WlUtil.showToast(SearchActivity.this, "没有更多");
				dismissDialog();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Row restored after a page is appended: one past the first visible row at the last scroll
	 * stop, so resting with row 5 at the top stores 6.
	 */
	private int ListPos = 0;
	private AbsListView.OnScrollListener ScrollListener = new AbsListView.OnScrollListener() {

		public void onScrollStateChanged(AbsListView view, int scrollState) {

			// The position is saved only once scrolling has stopped.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				ListPos = mListView.getFirstVisiblePosition() + 1;
			}
		}

		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppApplication.getInstance().addActivity(SearchActivity.this);
		// Must come before initView and initListView, which look up their views in this layout.
		setContentView(R.layout.layout_search);


		initView();
		initListView();
	}

	public void initView() {
		setHeader(0, "搜索", -1);

		areadata = SharePreferenceUtils.getInstance(this).getAreaData();
		if (areadata != null) {
			areaid = areadata.getId();
		}

		mIvSearchCancle = (ImageButton) findViewById(R.id.ibn_searchcancle);
		ibn_search = (ImageButton) findViewById(R.id.ibn_search);
		atv_search = (AutoCompleteTextView) findViewById(R.id.atv_search);
		atv_search.setFocusable(true);
		atv_search.setFocusableInTouchMode(true);
		atv_search.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if (hasFocus == true) {
					String keys = atv_search.getText().toString();
					// Text containing { or } sends no request and only clears the dropdown
					// selection; afterTextChanged applies the same rule.
					if(keys.indexOf("{") != -1 || keys.indexOf("}") != -1) {
						
						atv_search.clearListSelection();
					}else{
						getData(keys);
					}
				}
			}
		});
		
		atv_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Each item is a map built in handleResponse; its string id is parsed back to a
				// long and passed under newsid to NewsOnClickListener.
				AutoTextAdapter adapter = (AutoTextAdapter) parent.getAdapter();
				Bundle bundle = new Bundle();
				bundle.putLong("newsid", Long.parseLong(adapter.getItem(position).get("id").toString()));
				new NewsOnClickListener(SearchActivity.this, bundle).onClick(view);
				
			}
		});

		atv_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every edit, including setText(null) from the cancel button, so each
				// keystroke starts its own suggestion request.
				String keys = atv_search.getText().toString();
				if(keys.indexOf("{") != -1 || keys.indexOf("}") != -1) {
					
					atv_search.clearListSelection();
				}else{
					getData(keys);
				}
			}

		});

		// One listener class serves all three views and branches on the view id.
		mIvSearchCancle.setOnClickListener(new MyOnClickListener());
		ibn_search.setOnClickListener(new MyOnClickListener());
		atv_search.setOnClickListener(new MyOnClickListener());

	}

	public void initListView() {// 新闻列表布局
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.ListViewSearch);

		mPullRefreshListView.setVisibility(View.VISIBLE);
		// BOTH enables pull-down, which refreshes from offset 0, and pull-up, which requests the
		// next page.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView = mPullRefreshListView.getRefreshableView();
		mListView.setOnScrollListener(ScrollListener);
		mListView.setVisibility(View.VISIBLE);

		// 列表项上下文菜单
		this.registerForContextMenu(mListView);

		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				if (WlUtil.isNetworkAvailable(SearchActivity.this)) {
					String label = DateUtils.formatDateTime(SearchActivity.this, System.currentTimeMillis(),
							DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					// 设置下拉刷新的时间
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
					// The indicator stays visible until handler processes the reply.
					getData(WlConst.LOAD_TYPE.REFREASH);

				} else {
					WlUtil.showToast(SearchActivity.this, "无网络");
					mPullRefreshListView.onRefreshComplete();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				if (WlUtil.isNetworkAvailable(SearchActivity.this)) {
					getData(WlConst.LOAD_TYPE.LOAD);
				} else {
					// Without a network a pull-up only ends the indicator, with no toast unlike
					// pull-down.
					mPullRefreshListView.onRefreshComplete();

				}
			}
		});

	}

	// 网络访问新闻列表
	public void getData(final WlConst.LOAD_TYPE type) {

		// A new dialog is created on every call, and dismissDialog closes the one held here.
		mLoadDialog = new TrasDialog(SearchActivity.this);
		mLoadDialog.show();

		int start = 0;

		switch (type) {
		case LOAD:
			// With 20 rows loaded, start is 20 and limit 10 asks for rows 20 to 29; a refresh
			// keeps start at 0.
			start = mNewsList == null ? 0 : mNewsList.size();
			break;
		case REFREASH:

			break;
		}

		String keys = atv_search.getText().toString();
		// Uri.encode percent-encodes the keys so spaces and non-ASCII text keep their meaning in
		// the query.
		String url = "http://www.news-portal.example/weltetia/news/searchForAppList?start=" + start + "&limit=10&keys=" + Uri.encode(keys);
		FinalHttp fh = new FinalHttp();
		fh.get(url, new AjaxCallBack() {

			@Override
			public void onLoading(long count, long current) {
			}

			@Override
			public void onSuccess(Object t) {
				handleNewsPageResponse(t.toString(), type);

			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// Code 4 lets the main thread end the pull indicator and close the dialog.
				handler.sendEmptyMessage(4);
			}
		});

	}

	// 处理新闻列表响应
	public void handleNewsPageResponse(String response, final WlConst.LOAD_TYPE type) {
		boolean notEmpty = WlUtil.isNotEmpty(response);
		try {
			// Parsing runs only when WlUtil.isNotEmpty(response) returns true. If it does not, or the
			// JSON fails to parse, the failure message is sent.
			if (notEmpty) {
				JSONObject obj = new JSONObject(response);
				boolean success = obj.optBoolean("success");
				if (success) {
					JSONArray jsonarray = obj.optJSONArray("ret");
					if (jsonarray != null && jsonarray.length() > 0) {
						Message msg = Message.obtain();
						// A refresh maps to 100 and any other type to 101, with the array carried
						// in msg.obj.
						if (type == WlConst.LOAD_TYPE.REFREASH) {
							msg.what = 100;
							msg.obj = jsonarray;
						} else {
							msg.what = 101;
							msg.obj = jsonarray;
						}
						handler.sendMessage(msg);
					} else {
						// An empty ret array gives 102 for a refresh or 103 for a load, the same
						// as a false success below.
						int what = 103;
						if (type == WlConst.LOAD_TYPE.REFREASH) {
							what = 102;
						}
						handler.sendEmptyMessage(what);
					}
				} else {
					int what = 103;
					if (type == WlConst.LOAD_TYPE.REFREASH) {
						what = 102;
					}
					handler.sendEmptyMessage(what);

				}

			} else {
				handler.sendEmptyMessage(4);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(4);
		}
	}

	// 填充新闻列表数据
	public void doRefresh(JSONArray jsonarray) {
		// Replaces the whole list, so the next LOAD offset starts from this page's size.
		mNewsList = WlUtil.parseNewsPage(jsonarray, null, areaid);
		NewsAdapter adapter = new NewsAdapter(SearchActivity.this, mNewsList);
		mListView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		mPullRefreshListView.onRefreshComplete();

	}

	// 加载更多
	public void doLoadMore(JSONArray jsonarray) {

		// Reads areadata again into a local instead of using the areaid field; both give -1 when
		// no area is stored.
		int areaid = -1;
		if (areadata != null) {
			areaid = areadata.getId();
		}
		mNewsListNew = WlUtil.parseNewsPage(jsonarray, null, areaid);
		if (mNewsList == null) {
			mNewsList = new ArrayList<NewsData>();
		}
		// After the append a new adapter is set, and setSelection(ListPos) moves the list back to
		// where scrolling last stopped.
		mNewsList.addAll(mNewsListNew);
		NewsAdapter adapter = new NewsAdapter(SearchActivity.this, mNewsList);
		mListView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		mListView.setOnScrollListener(ScrollListener);
		mListView.setSelection(ListPos);

		mPullRefreshListView.onRefreshComplete();
	}

	public void getData(String keys) {
		// Suggestion request: a separate endpoint from the paged list, taking only the keys.
		String url = "http://www.news-portal.example/weltetia/news/search?keys=" + Uri.encode(keys);
		FinalHttp fh = new FinalHttp();
		fh.get(url, new AjaxCallBack() {

			@Override
			public void onLoading(long count, long current) {
			}

			@Override
			public void onSuccess(Object t) {
				handleResponse(t.toString());

			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {

				mHandler.sendEmptyMessage(6);
			}
		});

	}

	public void handleResponse(String result) {
		boolean notEmpty = WlUtil.isNotEmpty(result);
		if (notEmpty) {
			// A fresh list is built for each reply, so rows never pile up across keystrokes.
			list = new ArrayList<Map<String, String>>();
			try {
				JSONObject jsonobject = new JSONObject(result);
				if (jsonobject != null) {
					boolean success = jsonobject.optBoolean("success");
					if (success) {
						JSONArray array = jsonobject.optJSONArray("ret");
						if (array != null && array.length() > 0) {
							// Each row keeps title under text and id under id, both as strings
							// from optString.
							for (int i = 0; i < array.length(); i++) {
								JSONObject o = array.getJSONObject(i);
								String text = o.optString("title");
								String id = o.optString("id");
								Map map = new HashMap<String, String>();
								map.put("text", text);
								map.put("id", id);
								list.add(map);
							}

							mHandler.sendEmptyMessage(3);
						} else {
							// Set to null, so refreshSuggestions builds the adapter with no data.
							list = null;
							mHandler.sendEmptyMessage(4);
						}
					} else {
						list = null;
						mHandler.sendEmptyMessage(4);
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public void refreshSuggestions() {
		// Builds a new adapter for each reply, and showDropDown opens the popup at once.
		AutoTextAdapter adapter = new AutoTextAdapter(SearchActivity.this, list);
		atv_search.setAdapter(adapter);

		atv_search.showDropDown();
	}

	class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ibn_searchcancle:
				// Clearing the text fires afterTextChanged, which requests suggestions for the
				// empty string.
				atv_search.setText(null);
				break;
			case R.id.ibn_search:
				// Starts a new paged search from offset 0 with the current text.
				getData(WlConst.LOAD_TYPE.REFREASH);
				break;
			case R.id.atv_search:
				String keys = atv_search.getText().toString();

				getData(keys);
				break;

			default:
				break;
			}
		}

	}

	@Override
	protected void handleHeaderLeftEvent(View v) {
		// The left header button goes back; the other three header hooks below do nothing.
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

	// 取消LoadDialog
	public void dismissDialog() {
		// The isShowing check makes this a no-op when the dialog is already closed or none was
		// created.
		if (mLoadDialog != null && mLoadDialog.isShowing()) {
			mLoadDialog.dismiss();
		}
	}
}
