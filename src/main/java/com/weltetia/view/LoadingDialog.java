/*
 * A TrasDialog whose message can be changed while it is showing.
 */
package com.weltetia.view;

import android.content.Context;

/**
 * 可更换提示文字的等待对话框
 */
public class LoadingDialog extends TrasDialog {

	public LoadingDialog(Context context, String message) {
		super(context, message);
	}

	public void setText(String message) {
		mTvMessage.setText(message);
	}
}
