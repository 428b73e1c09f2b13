/*
 * Wait dialog built in code: a centred vertical layout with a spinner above one line of message
 * text, using the MyDialog style.
 */
package com.weltetia.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weltetia.R;

/**
 * 透明背景的等待对话框:转圈与一行提示文字
 */
public class TrasDialog extends Dialog {

	/**
	 * Protected so that subclasses such as LoadingDialog can change the message.
	 */
	protected TextView mTvMessage;

	public TrasDialog(Context context) {
		this(context, "正在加载...");
	}

	public TrasDialog(Context context, String message) {
		super(context, R.style.MyDialog);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.addView(new ProgressBar(context));
		mTvMessage = new TextView(context);
		mTvMessage.setText(message);
		layout.addView(mTvMessage);
		setContentView(layout);
		// Touches outside the dialog do not close it; the back key still can, since a Dialog stays
		// cancelable by default.
		setCanceledOnTouchOutside(false);
	}
}
