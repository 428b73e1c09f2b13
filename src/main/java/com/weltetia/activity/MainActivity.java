/*
 * Home screen that pages through the news by column. It fetches the column list, caches it in
 * MenuDB and gives each cached column a NewsFragment inside a ViewPager. onCreate builds the
 * views, registers the area receiver, starts the login and location services and then calls
 * getMenus. Every path through getMenus ends in a message to mHandler, which reads the menus back
 * from MenuDB and sets the pager adapter on the main thread. A location broadcast fills in the
 * area only while none is saved, and the area button's label is refreshed on every location or
 * area broadcast.
 */
package com.weltetia.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.weltetia.R;
import com.weltetia.app.AppApplication;
import com.weltetia.db.MenuDB;
import com.weltetia.model.AreaData;
import com.weltetia.model.MenuData;
import com.weltetia.model.UserData;
import com.weltetia.service.LocationService;
import com.weltetia.service.LoginService;
import com.weltetia.tools.SharePreferenceUtils;
import com.weltetia.utils.WlUtil;
import com.weltetia.view.NewsFragment;

import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页:每个栏目一页新闻列表
 */
public class MainActivity extends BaseActivity {

	private ViewPager mViewPager;
	private Button btn_search, btn_favourite, btn_area;
	/**
	 * Filled only by mHandler from the cache. The pager adapter reads it for its count, titles and
	 * fragment arguments, so it must be set before the adapter is.
	 */
	private List<MenuData> mMenuList;
	private MyBroadcastReceiver receiver;

	/**
	 * Both codes read the menus from MenuDB rather than from the reply, so the pager shows the
	 * cache whether or not the fetch worked. The handler is created with the activity and handles
	 * its messages on the main thread, where views may be changed.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3:// 栏目已缓存
			case 6:// 连接失败,使用缓存的栏目
				mMenuList = MenuDB.getInstance(MainActivity.this).getAll();
				// A new adapter replaces any earlier one and rebuilds the tabs from the list just
				// read.
				mViewPager.setAdapter(new NewsPagerAdapter(getSupportFragmentManager()));
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppApplication.getInstance().addActivity(this);
		setContentView(R.layout.main);
		// initView comes first because the handler's messages use mViewPager, and the receiver
		// should be registered before the location service can broadcast.
		initView();
		startService(new Intent(this, LoginService.class));
		startService(new Intent(this, LocationService.class));
		getMenus();
	}

	public void initView() {
		setHeader(R.drawable.header_user, "华人头条", R.drawable.header_set);
		mViewPager = (ViewPager) findViewById(R.id.vp_news);
		btn_search = (Button) findViewById(R.id.btn_search);
		btn_favourite = (Button) findViewById(R.id.btn_favourite);
		btn_area = (Button) findViewById(R.id.btn_area);
		btn_search.setOnClickListener(new MyOnClickListener());
		btn_favourite.setOnClickListener(new MyOnClickListener());
		btn_area.setOnClickListener(new MyOnClickListener());
		showArea();
		receiver = new MyBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.weltetia.action.BroadcastLocation");
		intentFilter.addAction("com.weltetia.action.BroadcastArea");
		registerReceiver(receiver, intentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in initView; without it Android reports the
		// receiver as leaked when the activity is destroyed.
		unregisterReceiver(receiver);
	}

	/**
	 * 从服务器获取栏目并缓存,无网络时用缓存的栏目
	 */
	public void getMenus() {
		// When offline, the request is skipped and code 6 goes straight to the cached menus.
		if (!WlUtil.isNetworkAvailable(this)) {
			mHandler.sendEmptyMessage(6);
			return;
		}
		FinalHttp fh = new FinalHttp();
		fh.get("http://www.news.example/weltetia/menu/getAllMenu", new AjaxCallBack() {
			@Override
			public void onSuccess(Object t) {
				// The reply body is passed on as text, and parsing and caching happen in
				// handleResponse.
				handleResponse(t.toString());
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// Any network error falls back to the cached menus.
				mHandler.sendEmptyMessage(6);
			}
		});
	}

	/**
	 * Replaces the cached menus only when the reply says success and holds a non-empty ret array;
	 * otherwise, or on a JSON error, code 6 is sent. For example, a success reply whose ret holds
	 * one object with id 1 clears the cache, saves one menu with id 1 and sends code 3.
	 */
	public void handleResponse(String response) {
		try {
			JSONObject obj = new JSONObject(response);
			JSONArray array = obj.optJSONArray("ret");
			if (obj.optBoolean("success") && array != null && array.length() > 0) {
				MenuDB menuDB = MenuDB.getInstance(this);
				// The old rows are cleared only after the reply is known to be usable, so an
				// unusable reply leaves the previous menus in place.
				menuDB.deleteCacheMenu();
				for (int i = 0; i < array.length(); i++) {
					JSONObject o = array.getJSONObject(i);
					MenuData menu = new MenuData();
					// A missing key gives 0 for the id or an empty name rather than an error.
					menu.setId(o.optInt("id"));
					menu.setMenu_name(o.optString("menuname"));
					menuDB.saveCacheMenu(menu);
				}
				mHandler.sendEmptyMessage(3);
			} else {
				mHandler.sendEmptyMessage(6);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(6);
		}
	}

	/** 显示当前地区 */
	private void showArea() {
		// The area is read from shared preferences each time, so the label follows the latest
		// saved area; an empty name shows the fixed prompt instead.
		AreaData area = SharePreferenceUtils.getInstance(this).getAreaData();
		btn_area.setText(WlUtil.isNotEmpty(area.getAreaname()) ? area.getAreaname() : "选择地区");
	}

	/**
	 * Builds one NewsFragment per cached menu and passes its id as a string and its name as
	 * arguments. FragmentPagerAdapter calls getItem only when it holds no fragment for that
	 * position yet.
	 */
	private class NewsPagerAdapter extends FragmentPagerAdapter {

		public NewsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			NewsFragment fragment = new NewsFragment();
			Bundle bundle = new Bundle();
			bundle.putString("menu_id", mMenuList.get(position).getId() + "");
			bundle.putString("menu_name", mMenuList.get(position).getMenu_name());
			fragment.setArguments(bundle);
			return fragment;
		}

		@Override
		public int getCount() {
			return mMenuList.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mMenuList.get(position).getMenu_name();
		}
	}

	/**
	 * Shared by the three bottom buttons; each button opens its screen with a slide-in-from-right
	 * animation.
	 */
	private class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = null;
			switch (v.getId()) {
			case R.id.btn_search:
				intent = new Intent(MainActivity.this, SearchActivity.class);
				break;
			case R.id.btn_favourite:
				intent = new Intent(MainActivity.this, MyFavouriteActivity.class);
				break;
			case R.id.btn_area:
				intent = new Intent(MainActivity.this, SelectAreaActivity.class);
				break;
			}
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}

	/**
	 * Registered for both the location action and the area action.
	 */
	private class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 定位到省份,尚未选择地区时保存为当前地区
			if (intent.getAction().equals("com.weltetia.action.BroadcastLocation")
					&& SharePreferenceUtils.getInstance(MainActivity.this).getAreaData().getId() == -1) {
				AreaData area = new AreaData();
				// The province id defaults to -1 when the extra is missing, which the check above
				// still treats as unset.
				area.setId(intent.getIntExtra("provinceid", -1));
				area.setAreaname(intent.getStringExtra("provincename"));
				SharePreferenceUtils.getInstance(MainActivity.this).saveAreaData(area);
				// Tells other screens that the area changed. This receiver gets the same broadcast
				// and refreshes the label again.
				sendBroadcast(new Intent("com.weltetia.action.BroadcastArea"));
			}
			// Runs for either action, so an area chosen in SelectAreaActivity also updates the
			// button.
			showArea();
		}
	}

	/**
	 * 已登录时进入我的,否则去登录
	 */
	@Override
	protected void handleHeaderLeftEvent(View view) {
		// A user counts as logged in only when one is stored and its login_state equals "success";
		// a null user leads to LoginActivity.
		UserData user = WlUtil.getUser(this);
		Class<?> target = user != null && "success".equals(user.getLogin_state())
				? MyzoneActivity.class : LoginActivity.class;
		startActivity(new Intent(this, target));
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	@Override
	protected void handleHeaderRightEvent(View view) {
		startActivity(new Intent(this, SettingsActivity.class));
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	@Override
	protected void handleHeaderRefreshEvent(View view) {
	}

	@Override
	protected void handleHeaderLoginEvent(View view) {
	}
}
