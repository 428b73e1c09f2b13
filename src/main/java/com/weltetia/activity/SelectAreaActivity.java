/*
 * Shows a selectable list of areas fetched from the server. onCreate starts the request, and
 * handleResponse parses the reply into areaList, then posts code 3 to fill the list in
 * single-choice mode or code 4 to only hide the progress bar. A receiver registered in onCreate
 * for the BroadcastArea action closes the screen when that broadcast arrives, and onDestroy
 * unregisters it.
 */
package com.weltetia.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.weltetia.R;
import com.weltetia.adapter.AreaAdapter;
import com.weltetia.app.AppApplication;
import com.weltetia.model.AreaData;
import com.weltetia.utils.WlUtil;

import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 地区选择界面
 * 
 *
 */
public class SelectAreaActivity extends FragmentActivity {
	/**
	 * Written in handleResponse before code 3 is posted, then read by handler to build the
	 * adapter.
	 */
	private List<AreaData> areaList;
	private ListView lv_area;
	private  AreaAdapter areaAdapter;
	private ProgressBar area_progress;
	private RelativeLayout rel_area;
	private MyBroadcastReceiver receiver;
	
	/**
	 * Any code other than 3 only hides the progress bar, since the default branch does the same as
	 * case 4.
	 */
	Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3://数据返回成功
				areaAdapter=new AreaAdapter(SelectAreaActivity.this, areaList);
				areaAdapter.notifyDataSetChanged();
				lv_area.setAdapter(areaAdapter);
				lv_area.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				area_progress.setVisibility(View.INVISIBLE);
				break;

			case 4:
				area_progress.setVisibility(View.INVISIBLE);
				break;

			default:
				area_progress.setVisibility(View.INVISIBLE);
				break;	
			}
			super.handleMessage(msg);
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_area);
		lv_area=(ListView) findViewById(R.id.lv_area);
		area_progress=(ProgressBar) findViewById(R.id.area_progress);
		rel_area=(RelativeLayout) findViewById(R.id.rel_area);
		AppApplication.getInstance().addActivity(this);
		getAreaFromServer();//请求地区数据
		
		//广播注册
        receiver=new MyBroadcastReceiver();
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction("com.weltetia.action.BroadcastArea");
        // The filter admits only the BroadcastArea action, which onReceive checks again.
        registerReceiver(receiver, intentFilter);
	}
	
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//取消广播注册
		if (receiver != null) {
			unregisterReceiver(receiver);
			// Cleared so it is never unregistered twice; unregistering a receiver that is not
			// registered throws IllegalArgumentException.
			receiver = null;
		}
	}
	/**
	 * 从服务器获取地区数据
	 */
	public void getAreaFromServer(){
	
		FinalHttp fh=new FinalHttp();
		// Both outcomes reach the views only through handler, by way of handleResponse or code 4.
		fh.get("http://www.news-portal.example/weltetia/area/getAllArea", new AjaxCallBack() {
			@Override
			public void onLoading(long count, long current) {
				}
			@Override
			public void onSuccess(Object t) {
				handleResponse(t.toString());//处理地区数据响应
				}	
			@Override
			public void onStart() {
				} 
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				handler.sendEmptyMessage(4);	
			}
		});	
	}
	/**
	 * 处理地区数据返回数据
	 * @param response
	 */
	public void handleResponse(String response){
		boolean notEmpty=WlUtil.isNotEmpty(response);
		if (notEmpty) {
		try {
			JSONObject obj=new JSONObject(response);
			boolean success=obj.optBoolean("success");
			// A reply whose success flag is false also ends in code 4.
			if (success) {
				JSONArray jsonarray=obj.optJSONArray("ret");
				areaList=WlUtil.parseArea(jsonarray);
				// Message 3 is sent only when WlUtil.isNotEmpty(areaList) returns true. Otherwise message
				// 4 hides the progress bar.
				if (WlUtil.isNotEmpty(areaList)) {
					handler.sendEmptyMessage(3);
				} else {
					handler.sendEmptyMessage(4);
				}
			}else {
				// A JSON parse failure or a false WlUtil.isNotEmpty(response) sends 4 too.
				handler.sendEmptyMessage(4);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(4);
		}
	} else {
		handler.sendEmptyMessage(4);
	}
	}
	
	private class MyBroadcastReceiver extends  BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
		// Intents with any other action are ignored.
		if (intent.getAction().equals("com.weltetia.action.BroadcastArea")) {
			SelectAreaActivity.this.finish();
		}
		}
	}
 
}
