/*
 * Shows a pull-to-refresh list of news items for one menu and area, with a sliding ad gallery as
 * the list header that advances on its own. onCreateView inflates the layouts, initView registers
 * a broadcast receiver and reads the saved area and the fragment arguments, and initListView wires
 * the pull callbacks and starts loading from the local database, the network, or both. Network
 * callbacks and local reads post coded messages to handler, which rebuilds the adapter, hides
 * progress views and closes the dialog on the main thread. A successful ad response builds the
 * indicator dots and starts a Timer whose Task posts the next gallery index to galleryHandler.
 * mNewsList is shared by refresh, load-more, the receiver and onStop, which writes its first ten
 * items back to the database cache.
 */
package com.weltetia.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.weltetia.R;
import com.weltetia.adapter.ImageGalleryAdapter;
import com.weltetia.adapter.NewsAdapter;
import com.weltetia.app.AppApplication;
import com.weltetia.db.NewsDB;
import com.weltetia.model.AreaData;
import com.weltetia.model.NewsData;
import com.weltetia.model.NewsEntity;
import com.weltetia.model.SetUpData;
import com.weltetia.tools.SharePreferenceUtils;
import com.weltetia.utils.WlConst;
import com.weltetia.utils.WlConst.LOAD_FROM;
import com.weltetia.utils.WlConst.LOAD_TYPE;
import com.weltetia.utils.WlUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * News list screen for one menu_id and areaid, backed by NewsDB for offline display and by paged
 * network requests of ten items each.
 */
public class NewsFragment extends Fragment {

	private MyGallery mAdGallery;
	private RelativeLayout mRelAdtitle;
	private LinearLayout mLlpoint;
	private TextView mTvAdtitle;
	private PullToRefreshListView mPullRefreshListView;
	private ListView mListView;
	private NewsAdapter mAdapter;
	private NewsDB mNewsDb;
	private ProgressBar mPb;
	private TrasDialog mLoadDialog;
	
	private ArrayList<NewsEntity> newsList = new ArrayList<NewsEntity>();
	
	/**
	 * Ad entries shown in the gallery; Task reads its size to wrap the index, and changePointView
	 * reads each entry's "title" value.
	 */
	public List<Map> mImageAdList=null;
	/**
	 * Items currently shown in the list; its size is the start offset for the next load-more
	 * request, and doRefresh replaces it.
	 */
	public List<NewsData> mNewsList=null;
	/**
	 * The most recent load-more page, held before it is appended to mNewsList.
	 */
	public List<NewsData> mNewsListNew=null;
	public int galleryPosition=0;
	private int index=0;
	
	/**
	 * Index taken from the "cur" extra of the gallery broadcast; it stays -100 until the first
	 * such broadcast arrives.
	 */
	private int cur=-100;
	
    private View view;
    private View viewmain;
	private View mGalleryView;
	private MyBroadcastReceiver receiver;
	private SetUpData setupdata = null;
	private ProgressBar top_progress;
	private ProgressBar main_progress;
	private TextView tv_init;
	private String menu_name_test="";
	private String menu_id;
	/**
	 * Sent as the area parameter of both requests and used for database lookups; it stays -1 when
	 * no area has been saved.
	 */
	private int areaid=-1;
	private String areaname = "";
	private Timer mTimer;
	private Task mTask;
	private Activity activity;
	
    public static final int SET_NEWSLIST =0;
	/**
	 * Single shared instance handed out by getInstance.
	 */
	private static NewsFragment newsInstance=null;
	public static boolean timeFlag = true;
	private Context mContext = null;
	
	private String menu_name;
	/**
	 * Fragment argument; when it is non-empty and not "norefresh", each network news request shows
	 * a TrasDialog until handler closes it.
	 */
	private String refresh;

	private TimerTask task=new TimerTask() {
		
		@Override
		public void run() {
			Message message=new Message();
			message.what=2;
			int index=mAdGallery.getSelectedItemPosition();
			index++;
			if (index>=mImageAdList.size()) {
				index=0;
			}
			message.arg1=index;
			galleryHandler.sendMessage(message);
			
		}
	};
	/**
	 * Created as a field when the fragment is constructed, so its messages run on that thread's
	 * looper; Task posts code 2 here from the timer thread. The selection is animated, then the
	 * dots and title are updated to match.
	 */
	private Handler galleryHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2:
				mAdGallery.setSelection(msg.arg1,true);
				changePointView();
				break;
			default:
				break;
			}
		}
	};
	
	/*
	 * 获取NewsFragment实例
	 * */
	public static NewsFragment getInstance() {
		if (newsInstance == null) {
			newsInstance = new NewsFragment();
		}
		return newsInstance;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppApplication.getInstance().addActivity(getActivity());
	}
	
	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
	}
	
	  @Override
	    public void setUserVisibleHint(boolean isVisibleToUser) {
	        super.setUserVisibleHint(isVisibleToUser);
	  }

	/**
	 * The three layouts are inflated without a parent: view is returned, mGalleryView becomes the
	 * list header, and viewmain only supplies top_progress. refresh is read before initView
	 * because initListView already calls getDataFromNet, which checks it.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view=LayoutInflater.from(getActivity()).inflate(R.layout.news_fragment, null);
		viewmain=LayoutInflater.from(getActivity()).inflate(R.layout.main, null);
		mGalleryView=LayoutInflater.from(getActivity()).inflate(R.layout.layout_news_gallery, null);
		Bundle bundle = getArguments();
		if(bundle!=null){
			refresh = bundle.getString("refresh");
		}
		initView();
		getAds(LOAD_FROM.NET);
		return view;
	}
	
	@Override
	public void onStop() {
		super.onStop();
		final Handler mHandler = new Handler();
		final Activity activity = getActivity();
		new Thread(new Runnable() {
			public void run() {
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						WlConst.REFRESH_RET = true;
						if (WlUtil.isNetworkAvailable(activity)) {
							NewsDB.getInstance(activity).deleteCacheNews(menu_id);
							if(mNewsList!=null){
								int size = mNewsList.size()<=10?mNewsList.size():10;
								for (int i = 0; i < size; i++) {
									NewsDB.getInstance(activity).saveCacheNews(mNewsList.get(i));
								}
							}
							mNewsList=NewsDB.getInstance(activity).getAllByMenuId(menu_id, areaid);
						}
					}
				});

				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}


	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getActivity().unregisterReceiver(receiver);
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	/**
	 * Must run after onCreateView has inflated mGalleryView, view and viewmain, because every
	 * lookup here uses them and initListView starts loads that touch these views.
	 */
	public void initView() {
		// 注册点击轮播图需要的广播
		receiver= new MyBroadcastReceiver();
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction("com.weltetia.action.BroadcastGallery");
		intentFilter.addAction("com.weltetia.action.BroadcastSetUp");
		intentFilter.addAction("com.weltetia.action.BroadcastClear");
		intentFilter.addAction("com.weltetia.action.BroadcastArea");
		// The receiver is registered on the hosting activity each time the view is created, and
		// unregistered when it is destroyed.
		getActivity().registerReceiver(receiver, intentFilter);
		mNewsDb = NewsDB.getInstance(getActivity());
		mPb = (ProgressBar) mGalleryView.findViewById(R.id.pb);
		mPb.setVisibility(View.VISIBLE);
		top_progress = (ProgressBar) viewmain.findViewById(R.id.top_progress);
		mAdGallery = (MyGallery) mGalleryView.findViewById(R.id.gallery_adtop);
		mRelAdtitle = (RelativeLayout) mGalleryView.findViewById(R.id.rel_adtitle);
		mLlpoint = (LinearLayout) mGalleryView.findViewById(R.id.ll_point);
		mTvAdtitle = (TextView) mGalleryView.findViewById(R.id.tv_adtitle);
		main_progress = (ProgressBar) view.findViewById(R.id.main_progress);
		tv_init = (TextView) view.findViewById(R.id.tv_init);
		// 从保存的setup数据中获取夜间模式的数据
		setupdata = WlUtil.getSetupData(getActivity());
		if (setupdata!=null) {
			// Any saved mode other than 1 gives the list a black background.
			if (setupdata.getMode()!=1) {
				view.setBackgroundColor(getResources().getColor(R.color.black));
			}
		}
		AreaData areadata = SharePreferenceUtils.getInstance(getActivity()).getAreaData();
		
		// Without saved area data, areaid stays -1 and areaname stays empty.
		if(areadata!=null){
			areaid = areadata.getId();
			areaname = areadata.getAreaname();
		}
		
		Bundle bundle = getArguments();
		// Without arguments both menu values are empty strings, which then go into the request
		// parameters and database lookups.
		menu_name = bundle!=null?bundle.getString("menu_name"):"";
		menu_id = bundle!=null?bundle.getString("menu_id"):"";

		initListView();

	}
		
	/**
	 * 构造列表
	 */
	public void initListView() {
		mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.xListView);
		mPullRefreshListView.setVisibility(View.VISIBLE);
		mPullRefreshListView.setMode(Mode.BOTH);
		mListView = mPullRefreshListView.getRefreshableView();
		mListView.setOnScrollListener(ScrollListener);
		
		// The gallery header is added only if a network is available when the list is built;
		// without one, the screen shows no ads.
		if (WlUtil.isNetworkAvailable(getActivity())) {
			mListView.addHeaderView(mGalleryView);
		}
		else {
			mListView.removeHeaderView(mGalleryView);
		}
		
		mListView.setVisibility(View.VISIBLE);
		registerForContextMenu(mListView);
		// 下拉刷新
		mPullRefreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				//如果网络已连接
				if (WlUtil.isNetworkAvailable(getActivity())) {
					String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

					//刷新广告与刷新列表
					getAds(LOAD_FROM.NET); 
					getData(LOAD_TYPE.REFREASH,LOAD_FROM.NET);
				}
				// 网络不可用时从本地加载
				else {
					getData(LOAD_TYPE.REFREASH,LOAD_FROM.NATIVE);
				}
			}
			//上拉加载
			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				if (WlUtil.isNetworkAvailable(getActivity())) {
					getData(LOAD_TYPE.LOAD,LOAD_FROM.NET);
				}else {
					// Offline, a pull-up reloads the whole local list instead of fetching the next
					// page.
					getData(LOAD_TYPE.REFREASH, LOAD_FROM.NATIVE);
					}
			}
		});
		// 	判断网络是否可用，本地与网络共存，用网络刷新本地
		if (WlUtil.isNetworkAvailable(getActivity())) {
			// With a network and no list held yet, cached items are shown first and then replaced
			// by the network page; when the shared instance already holds a list, only the network
			// request is made.
			if (mNewsList == null) {
				getData(LOAD_TYPE.REFREASH, LOAD_FROM.NATIVE);
				getData(LOAD_TYPE.REFREASH, LOAD_FROM.NET);
			}else {
				getData(LOAD_TYPE.REFREASH, LOAD_FROM.NET);
			}
		}
		else {
			getData(LOAD_TYPE.REFREASH, LOAD_FROM.NATIVE);
			}
		}
		
		
	/**
	 * Posts the current mNewsList as code 21, which handler displays the same way as code 20.
	 */
	private void getDataFromCache(){
		Message message =Message.obtain();
		message.obj=mNewsList;
		message.what=21;
		handler.sendMessage(message);
	}
	/**
	 * 构造数据元，分别用来初始化本地与网络数据
	 * @param load_type
	 * @param load_from
	 */
	private void getData(LOAD_TYPE load_type,LOAD_FROM load_from) {
		switch (load_from) {
			case NET:
				getDataFromNet(load_type);
				break;
			case NATIVE:
				getDataFromNative();
				break;
			}
	}
	
	/**
	 * 从网络获取数据
	 * @param type
	 */
	public void getDataFromNet(final LOAD_TYPE type) {
		top_progress.setVisibility(View.VISIBLE);
		if (WlUtil.isNotEmpty(refresh) && !refresh.equals("norefresh")) {
			mLoadDialog = new TrasDialog(getActivity());
			mLoadDialog.show();
		}
		int start = 0;
		// 如果是上拉加载，start=mNewsList.size的值
		switch (type) {
		case LOAD:
			// Load-more pages on from the items already held, from 0 when none are held yet.
			// With 20 items shown the request asks for start=20 with limit=10, the next ten rows.
			start = mNewsList == null ? 0 : mNewsList.size();
			break;
		}
		// 网络请求参数
		String url = "http://www.news.example/weltetia/news/listPageForApp1?start=" + start + "&limit=10&menuid="
				+ menu_id + "&areaid=" + areaid;
		
		// 新闻数据请求
		FinalHttp fh = new FinalHttp();
		fh.get(url, new AjaxCallBack<Object>() {
			// 下载进度
			@Override
			public void onLoading(long count, long current) {
			}
			// 下载成功之后，处理返回数据
			@Override
			public void onSuccess(Object t) {
				handleNewsPageResponse(t.toString(), type);
			}
			// 下载开始
			@Override
			public void onStart() {
			}
			// 下载失败，结束刷新
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {

				handler.sendEmptyMessage(4);
			}
		});
	}

	/**
	 * 从本地获取数据
	 */
	private void getDataFromNative() {
		// 	判断本地文件是否为空，不为空取得本地文件所有数据
		if (mNewsDb.length() == 0) {
			getDataFromNet(LOAD_TYPE.REFREASH);
		}
		else {
			mNewsList = mNewsDb.getAllByMenuId(menu_id,areaid);
			Message msg = Message.obtain();
			msg.what = 20;
			msg.obj = mNewsList;
			handler.sendMessage(msg);
		}
	}

	
	/**
	 * 网络请求广告样式数据
	 */
	public void getAds(LOAD_FROM load_from) {
		// 	本地加载时不请求广告数据
		if (load_from != LOAD_FROM.NATIVE) {
			FinalHttp fh = new FinalHttp();
			fh.get("http://www.news.example/weltetia/news/ad1?menu_id=" + menu_id
					+ "&area_id=" + areaid, new AjaxCallBack<Object>() {
				@Override
				public void onLoading(long count, long current) {
				}

				@Override
				public void onSuccess(Object t) {
					Message msg = Message.obtain();
					msg.what = 1;
					msg.obj = t;
					handler.sendMessage(msg);
				}

				@Override
				public void onStart() {
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					handler.sendEmptyMessage(22);
				}
			});
		}
	}

	/**
	 * 显示数据与更新视图
	 * @param list 广告数组
	 */
	public void initAds(List<Map> list) {
		initPoint(list);
	}

	/**
	 * 绘图白点
	 * @param list
	 */
	public void initPoint(List<Map> list) {
		mRelAdtitle.setVisibility(View.VISIBLE);
		mRelAdtitle.getBackground().setAlpha(230); //透明背景
		if (list!= null && list.size() > 0) {
			ImageGalleryAdapter imageAdapter = new ImageGalleryAdapter(getActivity(), list,Integer.parseInt(menu_id));
			mAdGallery.setAdapter(imageAdapter);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.CENTER;
			// Old dots are removed first so repeated ad refreshes do not add a second set; one dot
			// is added per ad, and only the first starts white.
			mLlpoint.removeAllViews();
			for (int i = 0; i < list.size(); i++) {
				ImageView pointImageView = new ImageView(getActivity());
				pointImageView.setLayoutParams(lp);
				if (i == 0) {
					// 白色
					pointImageView.setBackgroundResource(R.drawable.white);
				} else {
					// 黑色
					pointImageView.setBackgroundResource(R.drawable.black);
				}
				mLlpoint.addView(pointImageView);
			}
			// The timer is created the first time a non-empty ad list arrives for this view. Later ad
			// refreshes reuse it, and it advances the gallery every 3000 ms after a 3000 ms delay.
			if (mTimer==null) {
				mTimer = new Timer();
				mTask = new Task();
				mTimer.schedule(mTask,3000, 3000);
			}
		}
	}

	Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			// Message codes: 1 is an ad response, 4 a failed news request, 19 an unsuccessful ad
			// response, 20 and 21 a local list, 22 a failed ad request, 100 and 101 a refresh or
			// load-more page, and 102 and 103 an empty or unsuccessful refresh or load-more. A reply
			// that comes after the fragment has left its activity is dropped.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case 1:
				{
					String response = (String) msg.obj;
					handleAdResponse(response);
					break;
				}
			case 4:
				mPullRefreshListView.onRefreshComplete();
				break;
			case 19:
				{
					
					// The ad service answered without success, so the gallery header is taken off
					// the list.
					mListView.removeHeaderView(mGalleryView);
					break;
				}
			case 20:
				{
					List<NewsData> list = (List<NewsData>) msg.obj;
					final NewsAdapter adapter = new NewsAdapter(getActivity(), list,menu_id,areaid);
					mListView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					mPullRefreshListView.onRefreshComplete();
					main_progress.setVisibility(View.INVISIBLE);
					tv_init.setVisibility(View.INVISIBLE);
					break;
				}
			case 21:
				{
					List<NewsData> list = (List<NewsData>) msg.obj;
					final NewsAdapter adapter = new NewsAdapter(getActivity(), list,menu_id,areaid);
					mListView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					mPullRefreshListView.onRefreshComplete();
					main_progress.setVisibility(View.INVISIBLE);
					tv_init.setVisibility(View.INVISIBLE);
					break;
				}
			case 22:
				mPullRefreshListView.onRefreshComplete();
				break;
			// Only a successful refresh sets WlConst.REFRESH_RET to true; code 101 for load-more
			// leaves it as it is.
			case 100:
				JSONArray jsonarrayRefresh=(JSONArray)msg.obj;
				doRefresh(jsonarrayRefresh);
				mPb.setVisibility(View.GONE);
				top_progress.setVisibility(View.INVISIBLE);
				WlConst.REFRESH_RET = true;
				dismissDialog();
				break;
			case 101:
				JSONArray jsonarrayLoad=(JSONArray)msg.obj;
				doLoadMore(jsonarrayLoad);
				mPb.setVisibility(View.GONE);
				top_progress.setVisibility(View.INVISIBLE);
				dismissDialog();
				break;
			case 102:
				mPb.setVisibility(View.GONE);
				mPullRefreshListView.onRefreshComplete();
				top_progress.setVisibility(View.INVISIBLE);
				dismissDialog();
				main_progress.setVisibility(View.INVISIBLE);
				tv_init.setVisibility(View.INVISIBLE);
				break;
			case 103:
				mPb.setVisibility(View.GONE);
				mPullRefreshListView.onRefreshComplete();
				WlUtil.showToast(getActivity(), "没有更多");
				top_progress.setVisibility(View.INVISIBLE);
				dismissDialog();
				main_progress.setVisibility(View.INVISIBLE);
				tv_init.setVisibility(View.INVISIBLE);
				break;
			default:
				break;
			}	
			super.handleMessage(msg);
		}
	};
	
	/**
	 * 	添加，处理广告结果
	 * @param response 传回的广告数据
	 */
	public void handleAdResponse(String response) {
		if (WlUtil.isNotEmpty(response)) {
			try {
				JSONObject obj = new JSONObject(response);
				boolean success = obj.optBoolean("success");
				if (success) {
					JSONArray jsonarray = obj.optJSONArray("ret");
					// list集合不为空，清空所有数据
					if (mImageAdList != null && mImageAdList.size() > 0) {
						mImageAdList.removeAll(mImageAdList);
					}
					mImageAdList = WlUtil.parseImageAds(jsonarray,areaid, menu_id);
					// The dots and timer are set up only when WlUtil.isNotEmpty returns true for the
					// parsed list.
					if (WlUtil.isNotEmpty(mImageAdList)) {
						initAds(mImageAdList);
					}
				} else {
					handler.sendEmptyMessage(19);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 处理回调数据
	 * @param response
	 * @param load_type
	 */
	public void handleNewsPageResponse(String response, LOAD_TYPE load_type) {
		boolean notEmpty =WlUtil.isNotEmpty(response);
		try {
			if (notEmpty) {
				JSONObject obj = new JSONObject(response);
				boolean success = obj.optBoolean("success");
				if (success) {
					JSONArray jsonarray = obj.optJSONArray("ret");
					if (jsonarray != null && jsonarray.length() > 0) {
						Message msg = Message.obtain();
						// Every outcome is passed to handler, so the refresh indicator is always
						// stopped. A non-empty array goes out as 100 or 101. An empty array or
						// success=false goes out as 102 or 103, and a JSON error or a response
						// rejected by WlUtil.isNotEmpty as 4, like a failed request.
						if ( load_type == LOAD_TYPE.REFREASH) {
							msg.what = 100;
							msg.obj = jsonarray;
						}
						else{
							msg.what = 101;
							msg.obj = jsonarray;
						}
						handler.sendMessage(msg);
					} else {
						int what ;
						if (load_type == LOAD_TYPE.REFREASH ) {
							what = 102;
						}
						else {
							what = 103;
						}
						handler.sendEmptyMessage(what);
					}
				} else {
					int what ;
					if (load_type == LOAD_TYPE.REFREASH ) {
						what = 102;
					}
					else {
						what = 103;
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

	/**
	 * 刷新最新数据
	 * @param jsonarray
	 */
	public void doRefresh(JSONArray jsonarray) {

		mNewsList = WlUtil.parseNewsPage(jsonarray, menu_id,areaid);
		if (mNewsList != null && mNewsList.size() > 0) {
				NewsAdapter adapter = new NewsAdapter(getActivity(), mNewsList,menu_id,areaid);
				mListView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
				main_progress.setVisibility(View.INVISIBLE);
				tv_init.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Position one past the first visible row, counting the header, saved when scrolling stops:
	 * with row 7 at the top, ListPos becomes 8.
	 */
	private int ListPos = 0;
	private OnScrollListener ScrollListener = new OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// 停止滚动时记录下一项的位置，加载更多后恢复
			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
				ListPos = mListView.getFirstVisiblePosition() + 1;
			}
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	};
	/**
	 * 加载更多数据
	 * @param jsonarray
	 */
	public void doLoadMore(JSONArray jsonarray) {
		mNewsListNew = WlUtil.parseNewsPage(jsonarray, menu_id,areaid);
		if (mNewsList == null) {
			mNewsList = new ArrayList<NewsData>();
		}
		mNewsList.addAll(mNewsListNew);
		NewsAdapter adapter=new NewsAdapter(getActivity(), mNewsList,menu_id,areaid);
		mListView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		mListView.setOnScrollListener(ScrollListener);
		// setAdapter above resets the list to the top, so the position saved by ScrollListener is
		// restored here. Before any idle scroll ListPos is still 0.
		mListView.setSelection(ListPos);
		mPullRefreshListView.onRefreshComplete();
		main_progress.setVisibility(View.INVISIBLE);
		tv_init.setVisibility(View.INVISIBLE);
	}

	/**
	 * 广播接收者类，处理轮播图、设置、清除缓存与地区变更
	 */
	private class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action=intent.getAction();
			//如果是轮播图的广播，记录当前位置
			if (action.equals("com.weltetia.action.BroadcastGallery")) {
				String curString=intent.getStringExtra("cur");
				String cidString=intent.getStringExtra("cid");
				cur = Integer.parseInt(curString);
				if (cidString.equals(menu_id)) {
					
				}
			}
			//如果是设置变更的广播，则刷新列表
			if (action.equals("com.weltetia.action.BroadcastSetUp")) {
				final NewsAdapter adapter = new NewsAdapter(getActivity(), mNewsList,menu_id,areaid);
				mListView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
			}
			//如果是清除缓存的广播，吐司
			if (action.equals("com.weltetia.action.BroadcastClear")) {
				WlUtil.showToast(getActivity(), "清除");
			}
			//如果是城市变更的广播，刷新列表
			if (action.equals("com.weltetia.action.BroadcastArea")) {
				areaid = SharePreferenceUtils.getInstance(getActivity()).getAreaData().getId();
				getData(LOAD_TYPE.REFREASH,LOAD_FROM.NET);
			}
		}
	}
	
	/**
	 * 改变未选中的轮播图样式
	 */
	public void changePointView(){
		for (int i = 0; i < mLlpoint.getChildCount(); i++) {
			mLlpoint.getChildAt(i).setBackgroundResource(R.drawable.black);
		if (i==mAdGallery.getSelectedItemPosition()) {
			mLlpoint.getChildAt(mAdGallery.getSelectedItemPosition()).setBackgroundResource(R.drawable.white);
			// 更改标题文字,如果字数大于20，截取前15位
			String titleString = mImageAdList.get(i).get("title").toString();

			mTvAdtitle.setText(titleString.length()>20?titleString.substring(0,15):titleString);
		}
	  }
  }
	
	/**
	 * Same as the other overload but for a given index, and long titles keep 20 characters: a
	 * 21-character title shows its first 20.
	 */
	public void changePointView(int cur){
		for (int i = 0; i < mLlpoint.getChildCount(); i++) {
			mLlpoint.getChildAt(i).setBackgroundResource(R.drawable.black);
			if (i==cur) {
				mLlpoint.getChildAt(cur).setBackgroundResource(R.drawable.white);
				// 更改标题文字,如果字数大于20，截取前20位
				String titleString = mImageAdList.get(i).get("title").toString();
				mTvAdtitle.setText(titleString.length()>20?titleString.substring(0,20):titleString);
			}
			
		}
	}
	
	/*
	 * 定时器
	 * */
	class Task extends TimerTask{

		@Override
		public void run() {
			// This runs on the timer thread, so it only computes the next index and lets galleryHandler
			// move the gallery on the main thread. The index wraps to the start: with 4 ads,
			// position 3 becomes 0.
			Message message=new Message();
			message.what=2;
			int index=mAdGallery.getSelectedItemPosition();
			index++;
			if (index>=mImageAdList.size()) {
				index=0;
			}
			message.arg1=index;
			galleryHandler.sendMessage(message);
		}
		
	}
	
	/**
	 * 关闭进度条
	 */
	public void dismissDialog(){
		if (mLoadDialog!=null&&mLoadDialog.isShowing()) {
			mLoadDialog.dismiss();
		}
	}
}
