/*
 * Asks the server to email a user's password after checking the username and email fields and the
 * network. The submit button runs doProgressFindPwd, which shows a progress dialog and issues a
 * GET with both values as query parameters. handleResponse maps the reply to message codes.
 * mHandler turns those codes into a toast, closes the dialog and, on success, returns to the
 * previous screen.
 */
package com.weltetia.activity;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.weltetia.R;
import com.weltetia.app.AppApplication;
import com.weltetia.utils.WlUtil;
import com.weltetia.view.TrasDialog;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPwdActivity extends BaseActivity {

	private EditText edt_find_username, edt_find_email;
	private Button btn_submit;
	private String usernameString, emailString;
	private TrasDialog mLoadDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppApplication.getInstance().addActivity(this);
		setContentView(R.layout.layout_findpwd);
		initView();
	}

	public void initView() {
		setHeader(0, "找回密码", -1);
		edt_find_username = (EditText) findViewById(R.id.edt_find_username);
		edt_find_email = (EditText) findViewById(R.id.edt_find_email);

		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(new MyOnClickListener());
	}

	/**
	 * 返回
	 */
	@Override
	protected void handleHeaderLeftEvent(View view) {
		onBackPressed();
	}

	@Override
	protected void handleHeaderRightEvent(View view) {

	}

	@Override
	protected void handleHeaderRefreshEvent(View view) {
	}

	@Override
	protected void handleHeaderLoginEvent(View view) {
	}

	public void doProgressFindPwd() {

		usernameString = edt_find_username.getText().toString();
		emailString = edt_find_email.getText().toString();
		// Checks run in the order username, email, network; the first failure shows its toast and
		// stops before any dialog appears.
		if (TextUtils.isEmpty(usernameString)) {
			showToast("请输下入用户名");
			return;
		}

		if (TextUtils.isEmpty(emailString)) {
			showToast("请输下入邮箱");
			return;
		}

		if (!WlUtil.isNetworkAvailable(this)) {
			showToast("请设置网络连接!");
			return;
		}
		mLoadDialog = new TrasDialog(this, "正在处理...");
		mLoadDialog.show();
		// Uri.encode escapes the values, so a username "a b" is sent as "a%20b" and an "&" in an
		// email cannot split the query.
		String findPwdUrlString = "http://www.app-server.example/weltetia/findPwdforApp?username="
				+ Uri.encode(usernameString) + "&email=" + Uri.encode(emailString);
		FinalHttp fh = new FinalHttp();
		fh.get(findPwdUrlString, new AjaxCallBack() {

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
				// Transport errors share code 6 with empty and unparseable replies.
				mHandler.sendEmptyMessage(6);// 连接失败
			}
		});

	}

	/**
	 * A reply counts as success only when "success" is true. A parsed reply with a false or
	 * missing flag gives code 4, which the handler reports as an email mismatch, e.g.
	 * {"success":false} gives 4.
	 */
	public void handleResponse(String response) {
		if (WlUtil.isNotEmpty(response)) {
			try {
				JSONObject object = new JSONObject(response);
				boolean success = object.optBoolean("success");
				if (success) {
					mHandler.sendEmptyMessage(3);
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
	 * Created on the main thread, so its dialog and toast calls run on the UI thread whatever
	 * thread the callback used.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
			case 3:// 密码发送
				dismissDialog();
				showToast("密码已发送至您的邮箱");
				onBackPressed();
				break;
			case 4:
				dismissDialog();
				showToast("您输入的邮箱和注册时的邮箱不对应,请联系客服处理。");
				break;
			case 6:// 连接失败
				showToast("连接失败!");
				dismissDialog();
			default:
				break;
			}
		}

	};

	class MyOnClickListener implements android.view.View.OnClickListener {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.btn_submit:
				doProgressFindPwd();
				break;
			default:
				break;
			}
		}

	}

	public void dismissDialog() {
		if (mLoadDialog != null && mLoadDialog.isShowing()) {
			mLoadDialog.dismiss();
		}
	}
}
