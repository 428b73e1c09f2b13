/*
 * Sends a user's feedback text to the server and reports the outcome. A tap on the submit button
 * validates the text, shows a progress dialog and posts the content, plus the stored user's id
 * when one exists. handleResponse parses the reply and turns it into message codes for mHandler.
 * The handler, running on the main thread, closes the dialog, shows a toast and, on success,
 * leaves the screen.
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

public class FeedbackActivity extends BaseActivity {

	private EditText edt_feedback;
	private Button btn_feedback;
	private TrasDialog mLoadDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppApplication.getInstance().addActivity(this);
		setContentView(R.layout.layout_feedback); 
		// Id 0 shows the left back button next to the title; -1 hides the right button.
		setHeader(0, "反馈", -1);
		initView();
	}
	
	public void initView(){
		edt_feedback=(EditText)findViewById(R.id.edt_feedback);
		btn_feedback=(Button)findViewById(R.id.btn_feedback);
		
		btn_feedback.setOnClickListener(new myOnclickListener());
	}
	
	class myOnclickListener implements View.OnClickListener{

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.btn_feedback:
				doProgressWriteFeedback();
				break;

			default:
				break;
			}
		}
		
	}
	
	public void doProgressWriteFeedback(){
		// user_id is optional: without a stored user the request carries only the content.
		UserData userdata=UserInfoDb.getInstance(this).getOne();
		final FinalHttp fh=new FinalHttp();
		AjaxParams params=new AjaxParams();
		String content=edt_feedback.getText().toString();
		if(!WlUtil.isNotEmpty(content)){
			showToast("内容不能为空");
			return;
		}
		params.put("content", content);
		if (userdata!=null) {
			params.put("user_id", userdata.getUser_id()+"");
		}
		// A new dialog is created per submission; dismissDialog closes whichever one was shown
		// last.
		mLoadDialog=new TrasDialog(this, "正在提交...");
		mLoadDialog.show();
		String feedbackString="http://www.app-server.example/weltetia/feedback/insert";
		fh.post(feedbackString, params,new AjaxCallBack<Object>() {
			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}
			@Override
			public void onSuccess(Object t) {
				// The raw reply goes to handleResponse; results reach the UI only through mHandler
				// messages.
				handleResponse(t.toString());
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				mHandler.sendEmptyMessage(4);
			}
		});
		
	}
	/**
	 * Codes: 3 is success, 4 is a rejected or failed request, 6 is a connection failure; case 6
	 * dismisses the dialog after the toast.
	 */
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			int what=msg.what;
			switch (what) {
			case 3:
				dismissDialog();
				showToast("提交成功!");
				onBackPressed();
				
				break;
			case 4:
				dismissDialog();
				showToast("提交失败!");
				break;
			case 6:
				showToast("连接失败!");
				dismissDialog();
			default:
				break;
			}
		}
	};
	
	/**
	 * Only a JSON object whose "success" is true counts as success; an empty reply, invalid JSON
	 * or a missing or false flag all send code 4, e.g. {"success":false} gives 4.
	 */
	public void handleResponse(String response){
		if(WlUtil.isNotEmpty(response)){
			try {
				JSONObject obj=new JSONObject(response);
				if (obj!=null) {
					boolean success=obj.optBoolean("success");
					if (success) {
						mHandler.sendEmptyMessage(3);
					}else {
						mHandler.sendEmptyMessage(4);
					}
				}else {
					mHandler.sendEmptyMessage(6);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(4);
			}
		}else {
			mHandler.sendEmptyMessage(4);
		}
	}
	
	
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

	public void dismissDialog() {
		if (mLoadDialog != null && mLoadDialog.isShowing()) {
			mLoadDialog.dismiss();
		}
	}
}
