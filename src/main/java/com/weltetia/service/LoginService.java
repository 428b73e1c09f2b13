/*
 * Performs a background login on each start. It reads the stored credentials from the first
 * UserInfoDb row, posts them to the app login endpoint, and reports the outcome through mHandler.
 * On success (what 3), the cached user is replaced with the server's copy marked "success", and a
 * com.weltetia.action.BroadcastLogin broadcast carries loginstate success. On failure (what 4),
 * the user record from WlConst.getUserDbByOne, if there is one, is marked "fail", and nothing is
 * broadcast. The network check comes before any database access.
 */
package com.weltetia.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.weltetia.db.UserInfoDb;
import com.weltetia.model.UserData;
import com.weltetia.utils.WlConst;
import com.weltetia.utils.WlUtil;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class LoginService extends Service {
	public static final String ACTION = "com.weltetia.service.LoginService";
	private UserData userdata;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		doLoginProgress();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	public void doLoginProgress() {
		if (!WlUtil.isNetworkAvailable(this)) {
			WlUtil.showToast(this, "网络未连接");
			mHandler.sendEmptyMessage(4);
		} else {
			// With no stored user, or with blank fields, the post sends empty strings for username
			// and password.
			String usernameString = "";
			String passwordString = "";
			if (UserInfoDb.getInstance(this).length() > 0) {
				UserData user = UserInfoDb.getInstance(this).getOne();
				if (WlUtil.isNotEmpty(user.getUser_name())) {
					usernameString = user.getUser_name();
				}
				if (WlUtil.isNotEmpty(user.getUser_pass())) {
					passwordString = user.getUser_pass();
				}
			}
			// The network check repeats here with the application context. If it fails at this
			// point, no request is sent and no message is posted.
			if(WlUtil.isNetworkAvailable(getApplicationContext())){
				String loginUrlString = "http://www.newsportal.example/weltetia/applogin";
				AjaxParams params = new AjaxParams();
				params.put("username", usernameString);
				params.put("password", passwordString);
				// 请求APP用户验证适配器
				FinalHttp fh = new FinalHttp();
				fh.post(loginUrlString, params, new AjaxCallBack() {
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
						mHandler.sendEmptyMessage(4);
					}

				});
			}
		}
	}

	public void handleResponse(String response) {
		try {
			if (WlUtil.isNotEmpty(response)) {
				JSONObject obj = new JSONObject(response);
				boolean success = obj.optBoolean("success");
				if (success) {
					JSONObject user = obj.optJSONObject("user");
					if (user != null) {
						int user_id = user.optInt("id");
						String user_name = user.optString("username");
						String user_pass = user.optString("password");
						String headpic = user.optString("headpic", "");
						String alias = user.optString("alias");
						// getInt throws JSONException when sex is missing or not numeric. That
						// lands in the catch and is reported as failure (what 4), while the other
						// fields fall back to opt defaults.
						int sex = user.getInt("sex");
						UserData userData = new UserData();
						userData.setUser_id(user_id);
						userData.setUser_name(user_name);
						userData.setUser_pass(user_pass);
						if (headpic != null) {
							userData.setHeadpic(headpic);
						}
						userData.setSex(sex);
						userData.setAlias(alias);
						userData.setLogin_state("success");
						// Deleting first keeps the table to a single user row, so getOne and
						// updateCacheUser later act on this user.
						UserInfoDb.getInstance(this).deleteCacheUser();
						UserInfoDb.getInstance(this).saveCacheUser(userData);
						mHandler.sendEmptyMessage(3);
					} else {
						mHandler.sendEmptyMessage(4);
					}
				} else {
					mHandler.sendEmptyMessage(4);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(4);
		}
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			int what = msg.what;
			switch (what) {
			case 3:
				Intent intent = new Intent();
				intent.setAction("com.weltetia.action.BroadcastLogin");
				intent.putExtra("loginstate", "success");
				LoginService.this.sendBroadcast(intent);
				break;
			case 4:
				// The returned user is marked fail and written back through updateCacheUser, which
				// does nothing when the table is empty.
				userdata = WlConst.getUserDbByOne(LoginService.this);
				if(userdata!=null){
					userdata.setLogin_state("fail");
					UserInfoDb.getInstance(LoginService.this).updateCacheUser(userdata);
	            }
				break;
			}
		}
	};

}
