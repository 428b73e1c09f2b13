/*
 * First step of sign-up: it checks sex, user name, password twice and the agreement box on the
 * device, then asks the server whether the user name is free. The click listener stores the
 * entered values in fields and starts a GET request. The request's callbacks reach mHandler either
 * directly or through handleResponse, using the codes 3, 4 and 6. The handler closes the loading
 * dialog and either shows a toast or passes every stored value as extras to RegisterFinalActivity.
 * The fields must be filled in onClick before the request, because the handler reads them later.
 */
package com.weltetia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.weltetia.R;
import com.weltetia.app.AppApplication;
import com.weltetia.utils.WlUtil;
import com.weltetia.view.TrasDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {
	private static RegisterActivity instance;
	private RadioButton cb_man, cb_women;
	private RadioGroup rg_register;
	private Button btn_regnext;
	private EditText edt_username, edt_password, edt_repassword, edt_email;
	private CheckBox cb_xieyi;
	/**
	 * Stays null until a radio button is checked, and a null value blocks submission. "1" is sent
	 * for the male button and "2" for the female one.
	 */
	private String sex = null;
	/**
	 * These are captured on each click and read later by handler case 4 when it builds the intent
	 * for the next step.
	 */
	private String usernameString, passwordString, repasswordString,emailString;
	/**
	 * A new dialog is created on each submission that passes the checks, and it is closed through
	 * dismissDialog in the handler.
	 */
	private TrasDialog mLoadDialog;

	/**
	 * Creates the instance on the first call and returns that same object on later calls.
	 */
	public static RegisterActivity getInstance() {
		if (instance == null) {
			instance = new RegisterActivity();
		}
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppApplication.getInstance().addActivity(this);
		setContentView(R.layout.layout_register);
		initView();
	}

	public void initView() {
		setHeader(0, "注册账号", -1);
		this.cb_man = (RadioButton) findViewById(R.id.cb_man);
		this.cb_women = (RadioButton) findViewById(R.id.cb_women);
		this.rg_register = (RadioGroup) findViewById(R.id.rg_register);
		this.btn_regnext = (Button) findViewById(R.id.btn_regnext);
		this.edt_username = (EditText) findViewById(R.id.edt_username);
		this.edt_password = (EditText) findViewById(R.id.edt_password);
		this.edt_repassword = (EditText) findViewById(R.id.edt_repassword);
		this.edt_email = (EditText) findViewById(R.id.edt_email);
		this.cb_xieyi = (CheckBox) findViewById(R.id.cb_xieyi);
		// Maps the checked button id to a sex code. Any other id leaves the previous value in
		// place.
		this.rg_register
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (cb_man.getId() == checkedId) {
							sex = "1";
						} else if (cb_women.getId() == checkedId) {
							sex = "2";
						}
					}
				});
		this.btn_regnext.setOnClickListener(new View.OnClickListener() {
			Intent intent = null;

			@Override
			public void onClick(View v) {
				usernameString = edt_username.getText().toString();
				passwordString = edt_password.getText().toString();
				repasswordString = edt_repassword.getText().toString();
				emailString = edt_email.getText().toString();
				// Only the first failing check shows its toast, and nothing is sent. For example,
				// with sex chosen and the agreement ticked, the matching password "abc12" still
				// gets the minimum-length toast, because the length check comes last.
				if (sex == null) {
                     WlUtil.showToast(RegisterActivity.this, "请选择性别.");
				}else if (!WlUtil.isNotEmpty(usernameString)) {
					WlUtil.showToast(RegisterActivity.this, "请输入登录账号.");
				} else if (!WlUtil.isNotEmpty(passwordString)) {
					WlUtil.showToast(RegisterActivity.this, "请输入登录密码.");
				} else if (!WlUtil.isNotEmpty(repasswordString)) {
					WlUtil.showToast(RegisterActivity.this, "请输入确认密码.");
				} else if (!WlUtil.isNotEmpty(repasswordString)) {
					WlUtil.showToast(RegisterActivity.this, "请输入确认密码.");
				}else if (!repasswordString.equals(passwordString)) {
					WlUtil.showToast(RegisterActivity.this, "密码输入不一致.");
				}  else if (!cb_xieyi.isChecked()) {
					WlUtil.showToast(RegisterActivity.this, "未同意注册协议.");
				} else if (passwordString.length()<6) {
					WlUtil.showToast(RegisterActivity.this, "密码不得小于6个字符.");
				} 
				else {
					// The dialog is shown before the request starts, so each reply path that ends
					// in handler case 3, 4 or 6 closes it.
					mLoadDialog = new TrasDialog(RegisterActivity.this, "正在检测...");
					mLoadDialog.show();
					String checkUrlString;
					try {
						// The user name is URL-encoded so spaces and non-ASCII characters stay
						// inside the query parameter. Java requires every platform to support
						// UTF-8, so the checked exception is rethrown unchecked.
						checkUrlString = "https://www.newsportal.example/weltetia/getUserByUserName?username="
								+ URLEncoder.encode(usernameString, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						throw new IllegalStateException(e);
					}
					FinalHttp fh = new FinalHttp();
					fh.get(checkUrlString, new AjaxCallBack() {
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
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							// A network failure uses the same code as a parse error, which shows
							// "connection failed" and closes the dialog.
							mHandler.sendEmptyMessage(6);
						}
					});
				}

			}
		});
      
	}
	
	/**
	 * Parses the availability reply. When WlUtil.isNotEmpty rejects the response, no message is posted
	 * and the loading dialog is left showing.
	 */
	public void handleResponse(String response){
		if(WlUtil.isNotEmpty(response)){
			JSONObject obj;
			try {
				// Text that is not a JSON object throws and is reported as code 6. A missing or
				// false "success" gives code 4, so the name is treated as free.
				obj = new JSONObject(response);
				if (obj != null) {
					// "success" means the user name is already taken
					if (obj.optBoolean("success") == true) {
						mHandler.sendEmptyMessage(3);
					}else{
						mHandler.sendEmptyMessage(4);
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
	
	/**
	 * Handles codes 3, 4 and 6, which are posted by handleResponse and the request's failure
	 * callback.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
		
			case 3:
				dismissDialog();
				WlUtil.showToast(RegisterActivity.this, "此用户名已被使用");
				break;
			case 4:
				dismissDialog();
				// The user name, password, confirmed password, e-mail and sex chosen in this step
				// go to the final step, which reads them from the extras when it submits.
				Intent intent = new Intent(RegisterActivity.this, RegisterFinalActivity.class);
				intent.putExtra("sex", sex);
				intent.putExtra("username", usernameString);
				intent.putExtra("password", passwordString);
				intent.putExtra("repassword", repasswordString);
				intent.putExtra("email", emailString);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
				break;
				
	
			case 6:
				showToast("连接失败!");
				dismissDialog();
				break;
		      
			}
		}

	};
	@Override
	protected void handleHeaderLeftEvent(View v) {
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
	 * Guards against the case where no submission has happened yet, so mLoadDialog is still null,
	 * and against a dialog that is already closed.
	 */
	public void dismissDialog() {
		if (mLoadDialog != null) {
			if (mLoadDialog.isShowing()) {
				mLoadDialog.dismiss();
			}
		}
	}
}
