/*
 * Opens LoadWebViewActivity with the bundle given at construction when the clicked view's id is
 * iv_gallery, tv_searchtext or ll_news. Clicks on any other view do nothing. The adapters attach
 * it to their clickable views, and it dispatches on the id of the view it is attached to.
 */
package com.weltetia.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.weltetia.R;
import com.weltetia.activity.LoadWebViewActivity;

public class NewsOnClickListener implements View.OnClickListener {

	private Bundle mBundle;
	private Context mContext;
	/**
	 * Static, so the three-argument constructor overwrites it for every instance.
	 */
	private static int mCommand = 0;

	public NewsOnClickListener(Context context, Bundle bundle, int command) {
		mBundle = bundle;
		mContext = context;
		mCommand = command;
	}

	public NewsOnClickListener(Context context, Bundle bundle) {
		mBundle = bundle;
		mContext = context;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.iv_gallery:
			Intent intent = new Intent(mContext, LoadWebViewActivity.class);
			// The bundle's entries are copied into the intent at click time, so changes made to
			// the bundle before the click are included.
			intent.putExtras(mBundle);
			mContext.startActivity(intent);
			break;
		case R.id.tv_searchtext:
			Intent searchIntent = new Intent(mContext, LoadWebViewActivity.class);
			searchIntent.putExtras(mBundle);
			mContext.startActivity(searchIntent);
			break;

			
		case R.id.ll_news:
			Intent newsIntent = new Intent(mContext, LoadWebViewActivity.class);
			newsIntent.putExtras(mBundle);
			mContext.startActivity(newsIntent);
			break;
		default:
			break;
		}

	}
}
