/*
 * Static helpers used across the app: display options for the shared image loader, empty checks, a
 * network check, toasts, access to the stored settings and user, and parsers that turn server JSON
 * arrays into model objects. Each parser walks the array in order and returns a new list, which is
 * empty when the array is null. Missing fields become empty strings or zero, as org.json's opt
 * methods give them. The list-height helper makes a ListView tall enough to show every row inside
 * a scrolling parent.
 */
package com.weltetia.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.weltetia.R;
import com.weltetia.db.SetupInfoDb;
import com.weltetia.db.UserInfoDb;
import com.weltetia.model.AreaData;
import com.weltetia.model.NewsData;
import com.weltetia.model.ReplyData;
import com.weltetia.model.SetUpData;
import com.weltetia.model.UserData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class WlUtil {

	// 新闻图标:加载中与失败时显示占位图
	public static DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.addimge).showImageOnFail(R.drawable.addimge)
			.cacheInMemory(true).cacheOnDisk(true).build();
	// 广告图:不显示占位图
	public static DisplayImageOptions nobackoptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).build();
	// 头像:圆角
	public static DisplayImageOptions roundoptions = new DisplayImageOptions.Builder()
			.showImageOnFail(R.drawable.addimge).cacheInMemory(true).cacheOnDisk(true)
			.displayer(new RoundedBitmapDisplayer(20)).build();

	/** 字符串不为空时返回true */
	public static boolean isNotEmpty(String str) {
		return str != null && str.length() > 0;
	}

	/** 列表不为空时返回true */
	public static boolean isNotEmpty(List list) {
		return list != null && list.size() > 0;
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null service and no active network both count as offline, so callers such as
		// MainActivity.getMenus fall back to the cache.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void showToast(Context context, String str) {
		Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
	}

	public static SetUpData getSetupData(Context context) {
		// Returns whatever SetupInfoDb's getOne gives, read through that class's shared instance.
		return SetupInfoDb.getInstance(context).getOne();
	}

	public static UserData getUser(Context context) {
		// MainActivity treats a null result here as not logged in.
		return UserInfoDb.getInstance(context).getOne();
	}

	/**
	 * Each entry becomes a NewsData tagged with menu_id and areaid, which come from the caller and
	 * not from the JSON.
	 */
	public static List<NewsData> parseNewsPage(JSONArray array, String menu_id, int areaid) {
		List<NewsData> list = new ArrayList<NewsData>();
		// A null array skips the loop and yields an empty list.
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject o = array.optJSONObject(i);
			NewsData news = new NewsData();
			// News ids are read as long values.
			news.setNewsid(o.optLong("id"));
			news.setTitle(o.optString("title"));
			news.setIcon(o.optString("icon"));
			news.setCreate_time(o.optString("create_time"));
			news.setNews_url(o.optString("news_url"));
			news.setComfrom(o.optString("comfrom"));
			news.setReply_num(o.optInt("reply_num"));
			news.setMenu_id(menu_id);
			news.setArea_id(areaid);
			list.add(news);
		}
		return list;
	}

	/**
	 * Each ad becomes a map with imageurl, linkurl and title keys, which callers read by name.
	 */
	public static List<Map> parseImageAds(JSONArray array, int areaid, String menu_id) {
		List<Map> list = new ArrayList<Map>();
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject o = array.optJSONObject(i);
			Map<String, String> map = new HashMap<String, String>();
			map.put("imageurl", o.optString("imageurl"));
			map.put("linkurl", o.optString("linkurl"));
			map.put("title", o.optString("title"));
			list.add(map);
		}
		return list;
	}

	public static List<ReplyData> parseReply(JSONArray array) {
		List<ReplyData> list = new ArrayList<ReplyData>();
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject o = array.optJSONObject(i);
			ReplyData reply = new ReplyData();
			reply.setCreateuseralias(o.optString("createuseralias"));
			reply.setCreatetime(o.optString("createtime"));
			reply.setContent(o.optString("content"));
			list.add(reply);
		}
		return list;
	}

	/**
	 * Returns the areas in reply order, each with its id and areaname.
	 */
	public static List<AreaData> parseArea(JSONArray array) {
		List<AreaData> list = new ArrayList<AreaData>();
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject o = array.optJSONObject(i);
			AreaData area = new AreaData();
			area.setId(o.optInt("id"));
			area.setAreaname(o.optString("areaname"));
			list.add(area);
		}
		return list;
	}

	/** 按子项总高设置ListView的高度,使其在ScrollView中完整显示 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		// Sums every row's natural height. Each row is built fresh and measured with 0, which is
		// the UNSPECIFIED spec of size 0, for both width and height.
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Adds one divider between each pair of rows; for example, three rows of 50 px with 2 px
		// dividers give 150 + 2 × 2 = 154 px.
		params.height = totalHeight + listView.getDividerHeight() * (adapter.getCount() - 1);
		// Setting the params back makes the list lay out again at the new height.
		listView.setLayoutParams(params);
	}
}
