/*
 * Drives a page's loading bar and title from WebView callbacks. It looks up pb_web and tvtitle in
 * the given activity on every call, so that activity's layout must contain both views.
 */
package com.weltetia.activity;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weltetia.R;

public class MyWebChromeClient extends WebChromeClient {
	private Activity activity;
	private ProgressBar pb_web;
	private TextView tvtitle;
	private Animation animation;

	public MyWebChromeClient(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		pb_web = (ProgressBar) activity.findViewById(R.id.pb_web);
		pb_web.setMax(100);
		// Below 100 the bar is shown and follows progress; at 100 it is filled, plays the webanim
		// animation and is hidden.
		if (newProgress < 100) {
			if (pb_web.getVisibility() != View.VISIBLE) {
				pb_web.setVisibility(View.VISIBLE);
			}
			pb_web.setProgress(newProgress);
		} else {
			pb_web.setProgress(100);
			animation = AnimationUtils.loadAnimation(activity,
					R.anim.webanim);
			pb_web.startAnimation(animation);
			pb_web.setVisibility(View.INVISIBLE);

		}
		super.onProgressChanged(view, newProgress);
	}

	/**
	 * 设置标题
	 */
	@Override
	public void onReceivedTitle(WebView view, String title) {
		tvtitle = (TextView) activity.findViewById(R.id.tvtitle);
		tvtitle.setText(title);
		super.onReceivedTitle(view, title);
	}
}
