/*
 * Shows one news article in a WebView, with its reply list below it in a pull-to-refresh scroll
 * view and bottom buttons to jump to replies, write a reply, favorite the article and share it.
 * Each server call (replies, favorite state, adding a favorite, finding a neighbouring article)
 * goes through FinalHttp. Its callback parses the JSON and posts a numbered message to mHandler,
 * and mHandler makes every resulting UI change. A horizontal fling on the WebView plays a slide
 * animation and then asks the server for the next or previous article id. On success, message 23
 * reloads the page, replies and favorite state for that id. initView must run before isFavor,
 * getData and toBelow, because it sets mNewsId and, through initListView, mScrollView.
 */
package com.weltetia.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.weltetia.R;
import com.weltetia.adapter.ReplyAdapter;
import com.weltetia.app.AppApplication;
import com.weltetia.model.ReplyData;
import com.weltetia.model.UserData;
import com.weltetia.utils.WlConst;
import com.weltetia.utils.WlUtil;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;

import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadWebViewActivity extends BaseActivity implements View.OnTouchListener, GestureDetector.OnGestureListener{
	private WebView mWebView;
	private PullToRefreshScrollView mPullRefreshScrollView;
	private ImageButton iv_reply,iv_write,iv_addfavor,iv_share;
	/**
	 * Article id from the launch intent, or from a fling; -1 means the article was opened by a
	 * relative URL instead. Replies, favorites and share text all use this value.
	 */
	private long mNewsId;
	private String mNewsUrl;
	private ListView lv_reply;
	private ReplyAdapter adapter;
	private List<ReplyData> list=null;
	private ScrollView mScrollView;
	private ProgressBar pb_web;
	private View view;
	private GestureDetector gd;//定义手势检测器实例
	private Animation load_anima;//定义手势动画
	/**
	 * Id used as the start point for fling navigation. It is assigned only when the intent gives a
	 * real id, so an article opened by URL starts from the default 0.
	 */
	private long tempId;
	private LinearLayout ll_loadingwebview;
	private Animation animation;
	private UMSocialService mController=null;
	private String appID =WlConst.appID;
	private String appSecret =WlConst.appSecret;
	private String newstitle;
	private String newsimage;
	private UserData userdata;
	/**
	 * Optional list filters from the intent. They stay null when absent and are sent as empty
	 * strings by getNewsId.
	 */
	private String areaid=null;
	private String menu_id =null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//使用实现将此activity存在于栈中
		AppApplication.getInstance().addActivity(this);
		view=View.inflate(this, R.layout.layout_loadwebview, null);
		setContentView(view);
		initView();
		// Runs after initView, because the favorite query needs mNewsId read from the intent.
		isFavor();
		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(this,appID,appSecret);
		wxHandler.addToSocialSDK();
		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(this,appID,appSecret);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
		// The share controller configured here is the one openShareBoard later fills and opens.
		mController = UMServiceFactory.getUMSocialService("com.weltetia");
		mController.getConfig().enableSIMCheck(false); 
		// 设置短信分享内容
		mController.getConfig().setShareSms(true);
		// 设置邮件分享内容
		mController.getConfig().setShareMail(true);
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
	}
	@Override 
	protected void onStop() { 
		super.onStop(); 
	}
	
	@Override
	    protected void onResume() {
	        super.onResume();
	        // Reloads replies every time the activity returns to the foreground, for example after
	        // WriteReplyActivity closes, then scrolls down to the reply area.
	        getData();
	      //评论滑到下边
            toBelow();
	    }

	 
	@SuppressLint("ResourceAsColor")
	public void initView(){
		setHeader(0, "华人头条", -1);
		iv_write=(ImageButton) view.findViewById(R.id.iv_write);
		lv_reply=(ListView) view.findViewById(R.id.lv_reply);
		iv_reply=(ImageButton) view.findViewById(R.id.iv_reply);
		iv_addfavor=(ImageButton) view.findViewById(R.id.iv_addfavor);
		iv_share=(ImageButton)view.findViewById(R.id.iv_share);
		pb_web=(ProgressBar) view.findViewById(R.id.pb_web);
		ll_loadingwebview=(LinearLayout) view.findViewById(R.id.ll_loadingwebview);
		// The intent must carry extras. A missing newsid key reads as 0 and takes the id branch
		// below.
		Bundle bundle=this.getIntent().getExtras();
		mNewsId = bundle.getLong("newsid");
		String news_url = bundle.getString("newsurl");
		newstitle=bundle.getString("newstitle");
		newsimage=bundle.getString("newsimage");
		menu_id=bundle.getString("menu_id");
		areaid=bundle.getString("areaid");
		// -1 selects the relative-URL form; any other value, including 0, builds the article-view
		// URL from the id.
		if(mNewsId!=-1){
			mNewsUrl = "http://www.headlines.example/weltetia/news/viewNew.action?id="+mNewsId;
			tempId=mNewsId;
		}else {
			mNewsUrl = "http://www.headlines.example/weltetia/"+news_url;
		}
		mWebView = (WebView) view.findViewById(R.id.webview_news);
		WebSettings settings = mWebView.getSettings();
		
		//设置WEBview支持放大、缩小
		settings.setSupportZoom(true);
	    settings.setJavaScriptEnabled(true);
	    //显示加载进度
	    mWebView.setWebChromeClient(new ProgressChromeClient());
		mWebView.loadUrl(mNewsUrl);
		mWebView.requestFocus();
		iv_write.setOnClickListener(new MyOnClickListener());
		iv_reply.setOnClickListener(new MyOnClickListener());
		iv_addfavor.setOnClickListener(new MyOnClickListener());
		iv_share.setOnClickListener(new MyOnClickListener());
		// Must come after lv_reply is found, and it assigns mScrollView, which toBelow uses.
		initListView();
		gd = new GestureDetector(this);//创建手势检测器
	    // Touch events on the WebView go to the gesture detector, whose listener is this activity.
	    mWebView.setOnTouchListener(this);
	}
	/**
	 * Mirrors WebView load progress (0–100) on pb_web. At exactly 100 it plays the web animation
	 * on the bar and removes the loading layout.
	 */
	private class ProgressChromeClient extends WebChromeClient{
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			pb_web.setProgress(newProgress);	
			if(newProgress==100){
				 animation = AnimationUtils.loadAnimation(LoadWebViewActivity.this, R.anim.webanim);
				pb_web.startAnimation(animation);
				ll_loadingwebview.setVisibility(View.GONE);
			}
			super.onProgressChanged(view, newProgress);
		}
    }
	
	/**
	 * 此方法为方便使用到的需要分享的内容
	 */
	private void openShareBoard(){
	    // The share text uses the current mNewsId, so it follows fling navigation, while newstitle
	    // and newsimage come only from the launch intent.
	    mController.setShareContent("（"+newstitle+"）华人头条-属于华人的头条资讯-http://www.headlines.example/weltetia/news/viewNew?id="+mNewsId);
	    showToast(newstitle+"");
	   
	    CircleShareContent circleMedia = new CircleShareContent();
	    circleMedia.setShareContent("（"+newstitle+"）华人头条-属于华人的头条资讯-http://www.headlines.example/weltetia/news/viewNew?id="+mNewsId);
	    // 设置朋友圈title
	    circleMedia.setTitle("（"+newstitle+"）华人头条-属于华人的头条资讯");
	    // The image URL is the site root followed by the newsimage path taken from the intent.
	    circleMedia.setShareImage(new UMImage(LoadWebViewActivity.this,"http://www.headlines.example"+newsimage));
	    circleMedia.setTargetUrl("http://www.headlines.example/weltetia/news/viewNew?id="+mNewsId);
	    mController.setShareMedia(circleMedia);
	    mController.openShare(this, false);
	}

	//初始化评论列表
	public void initListView() {
		getData();
		mPullRefreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.pull_refresh_scrollview);
		// Both pull directions reload the whole reply list; nothing is paged or appended.
		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {// 配置刷新事件

					@Override
					public void onPullDownToRefresh(PullToRefreshBase refreshView) {// 下拉刷新
						if (WlUtil.isNetworkAvailable(LoadWebViewActivity.this)) {
							// Shows the current date and time as the last-updated label before
							// reloading.
							String label = DateUtils.formatDateTime(
									LoadWebViewActivity.this, System
											.currentTimeMillis(),
									DateUtils.FORMAT_SHOW_TIME
											| DateUtils.FORMAT_SHOW_DATE
											| DateUtils.FORMAT_ABBREV_ALL);
							// 设置下拉刷新文本
							refreshView.getLoadingLayoutProxy()
									.setLastUpdatedLabel(label);
							getData();
						} else {
							// With no network the refresh is ended at once, so the pull indicator
							// does not stay spinning.
							mPullRefreshScrollView.onRefreshComplete();
						}
					}

					@Override
					public void onPullUpToRefresh(PullToRefreshBase refreshView) {// 上拉重新加载
						if (WlUtil.isNetworkAvailable(LoadWebViewActivity.this)) {
							getData();
						} else {
							mPullRefreshScrollView.onRefreshComplete();
						}
					}
				});
		mScrollView=mPullRefreshScrollView.getRefreshableView();
	}
	
	
	public void getData(){
		// Fetches all replies for the current mNewsId. Success goes to handleResponse, and any
		// HTTP failure becomes message 6.
		String url ="http://www.headlines.example/weltetia/reply/getReplysByNewsid?newsid="+mNewsId;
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
	
	/**
	 * Expects {"success": bool, "ret": [...]}. A non-empty array posts 100 with the array; an
	 * empty or missing array posts 102; success false posts 4; unparsable JSON posts 6. An empty
	 * response posts nothing.
	 */
	public void handleResponse(String response) {
		if (WlUtil.isNotEmpty(response)) {
			try {
				JSONObject obj = new JSONObject(response);
				boolean success = obj.optBoolean("success");
				if (success) {
					JSONArray jsonarray = obj.optJSONArray("ret");
					if (jsonarray != null && jsonarray.length() > 0) {
						Message msg = Message.obtain();
						msg.what = 100;
						msg.obj = jsonarray;
						mHandler.sendMessage(msg);
					} else {
						mHandler.sendEmptyMessage(102);
					}
				} else {
					mHandler.sendEmptyMessage(4);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(6);
			}
		}
	}
	//配置listview
	private void doFreshList(JSONArray array) {
		// Builds a new adapter from the parsed replies on each refresh instead of updating the old
		// one.
		list = WlUtil.parseReply(array);
		if (list.size()>0&&list!=null) {
			adapter = new ReplyAdapter(this, list);
			adapter.notifyDataSetChanged();
			lv_reply.setAdapter(adapter);
			// Sizes the ListView to the height of all its rows so it can sit inside the scroll
			// view.
			WlUtil.setListViewHeightBasedOnChildren(lv_reply);
			mPullRefreshScrollView.onRefreshComplete();
		} else {
			doNoFresh();
		}
	}
	protected void doNoFresh() {
		mPullRefreshScrollView.onRefreshComplete();
	}
	
	/**
	 * Message codes: 100 replies ready, 102 no replies, 4 server said no, 6 connection or parse
	 * failure (toast); 16/17 favorite state from isFavor, 3/15 result of addFavor; 23 load article
	 * tempId; 24 no further article.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				JSONArray array = (JSONArray) msg.obj;
				doFreshList(array);
				break;
			case 102:
				doNoFresh();
				break;
			case 6:
				showToast("连接失败!");
				doNoFresh();
				break;
			case 4:
				doNoFresh();
				break;
			// 16 and 3 both show the filled favorite icon; 17 and 15 both show the empty one.
			case 16:
				iv_addfavor.setBackgroundResource(R.drawable.addfavor_yes);
			break;
			case 17:
				iv_addfavor.setBackgroundResource(R.drawable.addfavor);
			break;
			case 3:
				iv_addfavor.setBackgroundResource(R.drawable.addfavor_yes);
			break;
			case 15:
				iv_addfavor.setBackgroundResource(R.drawable.addfavor);
			break;                                      
			// Loads the article whose id handleNewsIdResponse stored in tempId. mNewsId is updated
			// before getData and isFavor run so they query the new article, and later reply, write
			// and share actions use it too.
			case 23:
				WebSettings settings = mWebView.getSettings();
				settings.setSupportZoom(true);//设置WEBview支持放大、缩小
	    		settings.setJavaScriptEnabled(true); 
	    		mWebView.setWebChromeClient(new ProgressChromeClient());
	    		mWebView.loadUrl("http://www.headlines.example/weltetia/news/viewNew.action?id="+tempId);
	    		mNewsId=tempId;
	    		getData();
	    		isFavor();
			break; 
			case 24:
				// The server reported no article in that direction.
				showToast("没有了");
			break;
			default:
				break;
			}
		}
	};
	
	public void isFavor(){
		userdata = WlUtil.getUser(LoadWebViewActivity.this);
		// With no saved user the query is sent with userid -1.
		int userid = -1;
		if (userdata != null) {
			userid = userdata.getUser_id();
		}
		String url ="http://www.headlines.example/weltetia/reply/isFavor?newsid="+mNewsId+"&userid="+userid;
		FinalHttp fh = new FinalHttp();
		fh.get(url, new AjaxCallBack() {
			@Override
			public void onLoading(long count, long current) {
			}

			@Override
			public void onSuccess(Object t) {
				handleIsFavorResponse(t.toString());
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
	public void handleIsFavorResponse(String response) {
		if (WlUtil.isNotEmpty(response)) {
			try {
				JSONObject obj = new JSONObject(response);
				if (obj != null) {
					// success true means the user has already favorited this article (16),
					// otherwise not (17).
					boolean success = obj.optBoolean("success");
					if (success) {
						mHandler.sendEmptyMessage(16);
					} else {
						mHandler.sendEmptyMessage(17);
					}
				} else {
					mHandler.sendEmptyMessage(6);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(6);
			}
		}
	}
	
	public void addFavor(){
		userdata = WlUtil.getUser(LoadWebViewActivity.this);
		int userid = -1;
		if (userdata != null) {
			userid = userdata.getUser_id();
		}
		// Adds the favorite with the same newsid/userid pair as isFavor. The click handler only
		// calls this for a logged-in user.
		String url ="http://www.headlines.example/weltetia/reply/addFavor?newsid="+mNewsId+"&userid="+userid;
		FinalHttp fh = new FinalHttp();
		fh.get(url, new AjaxCallBack() {
			@Override
			public void onLoading(long count, long current) {
			}

			@Override
			public void onSuccess(Object t) {
				handleFavorResponse(t.toString());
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
	public void handleFavorResponse(String response) {
		if (WlUtil.isNotEmpty(response)) {
			try {
				JSONObject obj = new JSONObject(response);
				if (obj != null) {
					boolean success = obj.optBoolean("success");
					// success true marks the favorite as added (3), otherwise the empty icon is
					// kept (15).
					if (success) {
						mHandler.sendEmptyMessage(3);
					} else {
						mHandler.sendEmptyMessage(15);
					}
				} else {
					mHandler.sendEmptyMessage(6);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(6);
			}
		}
	}
	//监听button的点击事件
	private class MyOnClickListener implements View.OnClickListener{
		
		@Override
		public void onClick(View v) {
			// Reads the stored user again on every click so a login made in LoginActivity is seen
			// without restarting.
			userdata =WlUtil.getUser(LoadWebViewActivity.this);
			switch (v.getId()) {
			case R.id.iv_reply:
				toBelow();
				break;
				
			case R.id.iv_write:
				if (userdata != null) {
					// Only a login_state of "success" counts as logged in. A stored user with any
					// other state is sent to LoginActivity, the same as no user.
					if (userdata.getLogin_state().equals("success")) {
						Intent intent = new Intent(LoadWebViewActivity.this,WriteReplyActivity.class);
						// Passes the current mNewsId, which may have changed since launch through
						// fling navigation.
						intent.putExtra("newsid", mNewsId);
						startActivity(intent);
						overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
					}else {
						Intent intent = new Intent(LoadWebViewActivity.this,LoginActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
					}

				}else {
					Intent intent = new Intent(LoadWebViewActivity.this,LoginActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
				}
				
				break;

			case R.id.iv_addfavor:
				if (userdata != null) {
					if (userdata.getLogin_state().equals("success")) {
						addFavor();
					}else {
						Intent intent = new Intent(LoadWebViewActivity.this,LoginActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
					}

				}else {
					Intent intent = new Intent(LoadWebViewActivity.this,LoginActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
				}
				
				break;
			case R.id.iv_share:
				openShareBoard();
				break;

			default:
				break;
			}
			
		}
		
	}
	
	// 评论区滑到底部
    public void toBelow() {
        // Posted to the handler rather than run directly, so the scroll happens after layout work
        // already queued, such as the list resizing.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }
	
	@Override
	protected void handleHeaderLeftEvent(View v) {
		// The header's left button acts as the back key.
		onBackPressed();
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
	 * true here makes the detector's result for the down event true, and onTouch returns that
	 * result. Events for which the detector reports false are left to the WebView's own handling.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}
	@Override
	public void onShowPress(MotionEvent e) {
	}
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}
	@Override
	public void onLongPress(MotionEvent e) {
		
	}
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A fling is horizontal when its x travel is greater than its y travel. For example, dx =
		// +200, dy = 50 is a rightward swipe and asks for "next"; dx = -200, dy = 50 asks for
		// "prev". Mostly vertical flings do nothing.
		if(e2.getX()-e1.getX()>Math.abs(e2.getY()-e1.getY())){
			load_anima=AnimationUtils.loadAnimation(this, R.anim.slide_in_left);
			// The whole content view slides in. The server request starts only when the animation
			// ends.
			view.startAnimation(load_anima);
			load_anima.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					getNewsId(tempId, "next");
				}
			});
		}else if(e1.getX()-e2.getX()>Math.abs(e2.getY()-e1.getY())){
			load_anima=AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
			view.startAnimation(load_anima);
			load_anima.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					getNewsId(tempId, "prev");
				}
			});
		}
		// Returns false in both cases, so the fling is never reported as consumed.
		return false;
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return gd.onTouchEvent(event);
	}
	
	public void getNewsId(long tempId,String desc){
		// Missing menu and area filters are sent as empty parameters so the server can pick the
		// neighbour within the same list context.
		String tempMenuId="",tempAreaId="";
		if(!TextUtils.isEmpty(menu_id)){
			tempMenuId=menu_id;
		}
		if(!TextUtils.isEmpty(areaid)){
			tempAreaId=areaid;
		}
		// tempId is the current navigation position, and desc is "next" or "prev".
		String urlString = "http://www.headlines.example/weltetia/news/getNewsId?id="+tempId+"&desc="+desc+"&menu_id="+tempMenuId+"&areaid="+tempAreaId;	
		System.out.println(urlString);
		FinalHttp fh = new FinalHttp();
		fh.get(urlString, new AjaxCallBack() {
			@Override
			public void onLoading(long count, long current) {

			}

			@Override
			public void onSuccess(Object t) {
				handleNewsIdResponse(t.toString());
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
	
	/**
	 * On success the server's newsid becomes the new tempId and message 23 loads it. success false
	 * posts 24. An empty body or bad JSON posts 6.
	 */
	public void handleNewsIdResponse(String response) {
		if (WlUtil.isNotEmpty(response)) {
			try {
				JSONObject obj = new JSONObject(response);
				boolean success = obj.optBoolean("success");
				if (success) {
					 // Read with optInt and widened to long; a missing field gives 0.
					 tempId = obj.optInt("newsid");
					 mHandler.sendEmptyMessage(23);
					
				}else {
					mHandler.sendEmptyMessage(24);
				}

			} catch (JSONException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(6);
			}
		}else {
			mHandler.sendEmptyMessage(6);
		}
	}
	
}
