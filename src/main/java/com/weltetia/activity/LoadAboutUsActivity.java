/*
 * Shows a server-hosted page in a WebView under the shared header. Without intent extras it opens
 * the about page with its default title. With extras, the "linkurl" path is appended to the server
 * base and "title" replaces the heading.
 */
package com.weltetia.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.weltetia.R;
import com.weltetia.app.AppApplication;

public class LoadAboutUsActivity extends BaseActivity {

	private WebView webview_aboutus;

	private String mUrl="http://www.app-server.example/weltetia/html/about_us.html";
	private String mTitle="关于应用";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppApplication.getInstance().addActivity(this);
		setContentView(R.layout.layout_loadaboutus);
		initView();
	}
	
	public void initView(){
		Bundle bundle=this.getIntent().getExtras();
		if(bundle!=null){
			// No separator is added, so e.g. linkurl "/html/help.html" must bring its own leading
			// slash to follow the base address.
			mUrl="http://www.app-server.example/weltetia"+bundle.getString("linkurl");
			mTitle=bundle.getString("title");
		}
		
		// A bundle without "title" leaves mTitle null, so setHeader is skipped and the header
		// keeps its layout defaults.
		if(mTitle!=null){
			setHeader(0, mTitle, -1);
		}	
		
		webview_aboutus=(WebView) findViewById(R.id.webview_aboutus);		
		WebSettings webSettings = webview_aboutus.getSettings(); 
		webSettings.setJavaScriptEnabled(true); //设置WebView属性，能够执行Javascript脚本
        webSettings.setSupportZoom(true); //可以缩放
        webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM); //默认缩放密度
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//单列布局
        webSettings.setLoadWithOverviewMode(true);
        webview_aboutus.setWebViewClient(new MyWebViewClient()); //链接不交给系统自带的浏览器处理
        webview_aboutus.loadUrl(mUrl);        
	}
	
	/**
	 * Every link tap reloads mUrl and returns true, so the WebView never leaves the configured
	 * page and no external browser is opened.
	 */
	private class MyWebViewClient extends WebViewClient
	{
		// 任何跳转都重新加载当前页面
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
        	webview_aboutus.loadUrl(mUrl);
        	return true;
		}
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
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

}
