/*
 * Handles sign-in for the app. initView fills the fields from any intent extras and wires up the
 * buttons. The login button runs doLoginProgress, which checks the input, shows mLoadDialog and
 * posts the credentials. On a response, handleResponse parses the JSON, caches the user and posts
 * code 3, 4 or 6 to mHandler. mHandler closes the dialog, broadcasts the login state and, on
 * success, opens MainActivity.
 */
package com.weltetia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.weltetia.R;
import com.weltetia.app.AppApplication;
import com.weltetia.db.UserInfoDb;
import com.weltetia.model.UserData;
import com.weltetia.utils.WlUtil;
import com.weltetia.view.TrasDialog;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆页面
 *
 */
public class LoginActivity extends BaseActivity {

	private String username; // 用户名
	private String password; // 密码
	private EditText mUsernameEdt;
	private EditText mPasswordEdt;
	private Button mLoginButton;
	private TextView mTvRegister;
	private TextView mTvFindPwd;
	/**
	 * A new dialog is created on each login attempt, and dismissDialog only closes the most recent
	 * one.
	 */
	private TrasDialog mLoadDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppApplication.getInstance().addActivity(this);
		setContentView(R.layout.layout_login);

		initView();

	}

	/**
	 * 初始化
	 * */
	public void initView() {
		setHeader(0, "登录", -1);
		// Extras can be null when the activity is started without them. Only non-empty values
		// overwrite a field, so an intent carrying just a username leaves the password box empty.
		Bundle bundle = getIntent().getExtras();
		mUsernameEdt = (EditText) findViewById(R.id.editText_login_userName);
		mPasswordEdt = (EditText) findViewById(R.id.editText_login_password);
		if (bundle != null) {
			String iUsername = bundle.getString("username");
			String iPassword = bundle.getString("password");
			if (WlUtil.isNotEmpty(iUsername)) {
				mUsernameEdt.setText(iUsername);
			}
			if (WlUtil.isNotEmpty(iPassword)) {
				mPasswordEdt.setText(iPassword);
			}
		}

		mLoginButton = (Button) findViewById(R.id.btn_login);
		mTvRegister = (TextView) findViewById(R.id.tv_register);
		mTvFindPwd = (TextView) findViewById(R.id.tv_findpwd);

		// One listener class serves all three views and dispatches on the view id.
		mLoginButton.setOnClickListener(new MyOnClickListener());
		mTvRegister.setOnClickListener(new MyOnClickListener());
		mTvFindPwd.setOnClickListener(new MyOnClickListener());
	}

	/**
	 * 登陆操作
	 * */
	public void doLoginProgress() {
		String usernameString = mUsernameEdt.getText().toString();
		String passwordString = mPasswordEdt.getText().toString();

		// The username is checked before the password, so when both are empty only the account
		// prompt appears. No request is sent until both are filled and the network is available.
		if (!WlUtil.isNotEmpty(usernameString)) {
			showToast("请输入帐号");
			return;
		} else if (!WlUtil.isNotEmpty(passwordString)) {
			showToast("请输入密码");
			return;
		}
		if (!WlUtil.isNetworkAvailable(this)) {
			showToast("请设置网络连接!");
			return;
		}
		// The dialog is shown before the request starts, and every outcome code (3, 4, 6) later
		// closes it through dismissDialog.
		mLoadDialog = new TrasDialog(this, "正在登录...");
		mLoadDialog.show();
		String loginUrlString = "http://www.news-server.example/weltetia/applogin";
		AjaxParams params = new AjaxParams();
		params.put("username", usernameString);
		params.put("password", passwordString);
		FinalHttp fh = new FinalHttp();
		// A transport failure becomes code 6, while any response body goes to handleResponse,
		// which picks 3, 4 or 6.
		fh.post(loginUrlString, params, new AjaxCallBack() {
			public void onStart() {
			}

			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// 连接失败
				mHandler.sendEmptyMessage(6);
			}

			public void onLoading(long count, long current) {
			}

			@Override
			public void onSuccess(Object t) {
				handleResponse(t.toString());
			}
		});
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, the main
	 * thread, so the dialog, toast and navigation work below run there.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			int what = msg.what;
			Intent intent = new Intent();
			// Codes 3 and 4 broadcast the same action, and receivers tell them apart by the
			// "loginstate" extra. Code 6 sends no broadcast.
			intent.setAction("com.weltetia.action.BroadcastLogin");
			switch (what) {
			case 3: // 登录成功
				dismissDialog();
				intent.putExtra("loginstate", "success");
				Intent mainIntent = new Intent(LoginActivity.this,
						MainActivity.class);
				startActivity(mainIntent);
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
				LoginActivity.this.sendBroadcast(intent);
				break;

			case 4: // 登录失败
				dismissDialog();
				showToast("帐号或密码不正确!");
				UserInfoDb userDb = UserInfoDb
						.getInstance(getApplicationContext());
				// A rejected login clears any cached user, so an earlier account does not stay
				// cached.
				userDb.deleteCacheUser();
				intent.putExtra("loginstate", "fail");
				LoginActivity.this.sendBroadcast(intent);
				break;

			case 6: // 连接失败
				showToast("连接失败!");
				dismissDialog();
				break;
			}
		}
	};

	/**
	 * An empty body or unparsable JSON posts code 6. If "success" is false or "user" is missing,
	 * it posts code 4. For example, {"success":true} without a "user" object gives 4.
	 */
	public void handleResponse(String response) {
		if (WlUtil.isNotEmpty(response)) {
			try {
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
						// Unlike the opt calls, getInt throws JSONException when "sex" is absent,
						// which sends the flow to the catch block and code 6.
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
						// 先清楚缓存用户，在缓存用户
						UserInfoDb userDB = UserInfoDb
								.getInstance(getApplicationContext());
						// Deleting before saving leaves exactly this user in the cache.
						userDB.deleteCacheUser();
						userDB.saveCacheUser(userData);
						// Code 3 is posted only after the save, so the MainActivity it opens can
						// read the cached user.
						mHandler.sendEmptyMessage(3);
					} else {
						mHandler.sendEmptyMessage(4);
					}

				} else {
					mHandler.sendEmptyMessage(4);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(6);
			}
		} else {
			mHandler.sendEmptyMessage(6);
		}
	}

	/**
	 * The header's left button behaves like the back key.
	 */
	protected void handleHeaderLeftEvent(View v) {
		onBackPressed();

	}

	protected void handleHeaderRightEvent(View v) {
	}

	protected void handleHeaderRefreshEvent(View v) {

	}

	protected void handleHeaderLoginEvent(View v) {

	}

	private class MyOnClickListener implements View.OnClickListener {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_login:
				doLoginProgress();
				break;
			case R.id.tv_register:
				Intent intent = new Intent(LoginActivity.this,
						RegisterActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
				break;
			case R.id.tv_findpwd:
				Intent findPwdIntent = new Intent(LoginActivity.this,
						FindPwdActivity.class);
				startActivity(findPwdIntent);
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
				break;
			}
		}
	}

	public void dismissDialog() {
		// The null and isShowing checks let this run when no dialog was ever created or the dialog
		// is already closed.
		if (mLoadDialog != null && mLoadDialog.isShowing()) {
			mLoadDialog.dismiss();
		}
	}

}
