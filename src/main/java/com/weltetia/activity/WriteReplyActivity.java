/*
 * Lets a user post a comment on one news item. The news id comes from the launching intent and the
 * text from an EditText, and tapping submit posts both with FinalHttp. handleResponse parses the
 * server reply and turns it into a message code for mHandler. The handler closes the loading
 * dialog and shows a toast, and on success it returns to the previous screen.
 */
package com.weltetia.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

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
 * Activity写评论界面
 */
public class WriteReplyActivity extends BaseActivity {

	private Button btn_reply;
	private EditText edt_reply;
	private long mNewsId;
	private TrasDialog mLoadDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppApplication.getInstance().addActivity(this);
		setContentView(R.layout.layout_reply);
		setHeader(0, "评论", -1);
		initView();
	}

	public void initView() {
		// The launching intent must carry extras with a long under newsid.
		mNewsId = this.getIntent().getExtras().getLong("newsid");
		edt_reply = (EditText) findViewById(R.id.edt_reply);
		btn_reply = (Button) findViewById(R.id.btn_reply);
		btn_reply.setOnClickListener(new myOnclickListener());
	}

	class myOnclickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_reply:
				doProgressWriteReply();
				break;
			}
		}

	}

	/**
	 * 写评论
	 */
	public void doProgressWriteReply() {
		UserData userdata = UserInfoDb.getInstance(this).getOne();
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		String content = edt_reply.getText().toString();
		// Empty input only shows a toast; no request is sent and no dialog is opened.
		if (!WlUtil.isNotEmpty(content)) {
			showToast("内容不能为空");
		} else {
			params.put("content", content);
			params.put("newsid", mNewsId + "");
			// The author id and alias are sent only when a local user record exists; otherwise the
			// post carries just content and newsid.
			if (userdata != null) {
				params.put("createuserid", userdata.getUser_id() + "");
				params.put("createuseralias", userdata.getAlias());
			}
			mLoadDialog = new TrasDialog(this, "正在提交...");
			mLoadDialog.show();
			String writeReplyString = "http://www.app-server.example/weltetia/reply/addReply";
			fh.post(writeReplyString, params, new AjaxCallBack<Object>() {
				@Override
				public void onLoading(long count, long current) {
					super.onLoading(count, current);
				}

				@Override
				public void onSuccess(Object t) {
					// The response object is passed on as text. Network failures skip parsing and
					// go straight to code 4.
					handleResponse(t.toString());
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					mHandler.sendEmptyMessage(4);
				}
			});
		}
	}

	public void handleResponse(String response) {
		if (WlUtil.isNotEmpty(response)) {
			try {
				JSONObject obj = new JSONObject(response);
				if (obj != null) {
					// optBoolean returns false when success is missing or not a boolean, so any
					// reply without a true success flag counts as failure (code 4). Only a true
					// flag produces code 3.
					if (obj.optBoolean("success")) {
						mHandler.sendEmptyMessage(3);
					} else {
						mHandler.sendEmptyMessage(4);
					}
				} else {
					mHandler.sendEmptyMessage(6);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(4);
			}
		} else {
			mHandler.sendEmptyMessage(4);
		}
	}

	/**
	 * Code 3 means success and closes the screen through onBackPressed. Code 4 means failure and
	 * keeps the screen open so the text can be sent again. Code 6 shows a connection-failure
	 * toast.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {	
			case 3:// 提交成功
				dismissDialog();
				showToast("评论成功!");
				onBackPressed();
				break;
			case 4:// 提交失败
				dismissDialog();
				showToast("评论失败!");
				break;
			case 6:// 连接失败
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
	
	public void dismissDialog() {
		// The check covers a tap where no dialog was ever created and a dialog that is already
		// closed.
		if (mLoadDialog != null && mLoadDialog.isShowing()) {
			mLoadDialog.dismiss();
		}
	}
}
