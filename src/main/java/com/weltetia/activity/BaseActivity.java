/*
 * Wraps each screen's layout in a shared header frame. Every setContentView overload inflates
 * layout_baseheader, puts the subclass view into its content container, then wires the header
 * buttons. Subclasses call setContentView first and setHeader after it. Header taps reach onClick
 * and go to the abstract left and right handlers.
 */
package com.weltetia.activity;

import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weltetia.R;
import com.weltetia.view.LoadingDialog;

public abstract class BaseActivity extends FragmentActivity implements
		View.OnClickListener {

	protected abstract void handleHeaderLeftEvent(View view);

	protected abstract void handleHeaderRightEvent(View view);

	protected abstract void handleHeaderLoginEvent(View view);

	protected abstract void handleHeaderRefreshEvent(View view);

	private ImageView mIvLeft;

	private ImageView mIvRight;

	private ViewGroup mContentView;

	private RelativeLayout mBaseView;

	private TextView mTvTitle;

	private long mExitTime = 0;

	private LoadingDialog mLoadingDialog;

	private int exitApp = 0;

	private TextView toastTv;

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(R.layout.layout_baseheader);
		mBaseView = (RelativeLayout) findViewById(R.id.header_bar);
		mContentView = (FrameLayout) findViewById(R.id.content);
		mLoadingDialog = new LoadingDialog(this, "正在处理...");
		// Inflated with a null parent, so the root's layout params are not taken from the
		// container.
		mContentView.addView(inflateLayout(layoutResID));
		initHeaderView();
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(R.layout.layout_baseheader);
		mBaseView = (RelativeLayout) findViewById(R.id.header_bar);
		mContentView = (FrameLayout) findViewById(R.id.content);
		mLoadingDialog = new LoadingDialog(this, "正在处理...");
		mContentView.addView(view);
		initHeaderView();
	}

	/**
	 * A ViewGroup argument picks this overload over the View one at compile time; it also forces
	 * the header visible and creates no loading dialog.
	 */
	public void setContentView(ViewGroup viewgroup) {
		super.setContentView(R.layout.layout_baseheader);
		mBaseView = (RelativeLayout) findViewById(R.id.header_bar);

		mBaseView.setVisibility(View.VISIBLE);
		mContentView = (ViewGroup) findViewById(R.id.content);
		mContentView.addView(viewgroup);
		initHeaderView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Needs the base layout already set, since it looks the header views up inside it.
	 */
	public void initHeaderView() {
		mIvLeft = (ImageView) findViewById(R.id.iv_header_back);
		mIvRight = (ImageView) findViewById(R.id.iv_header_set);
		mTvTitle = (TextView) findViewById(R.id.tv_header_name);
		mIvLeft.setOnClickListener(this);
		mIvRight.setOnClickListener(this);
		mIvLeft.setOnClickListener(this);
	}

	/**
	 * A null message keeps the previous text; this needs the dialog that the int and View
	 * setContentView variants create.
	 */
	public void showLoadingDialog(String msg) {
		if (msg != null) {
			mLoadingDialog.setText(msg);
		}
		mLoadingDialog.show();
	}

	public void dismissLoadingDialog() {
		if (mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
	}
	
	// 显示通用Toast
	public  void showToast(String str) {
		View view = LayoutInflater.from(this).inflate(
				R.layout.layout_toastview, null); 
		toastTv = (TextView) view.findViewById(R.id.toastTv); 
		toastTv.setText(str); 
		Toast toast = new Toast(this); 
		toast.setGravity(Gravity.CENTER, 0, 0); 
		toast.setDuration(Toast.LENGTH_SHORT); 
		toast.setView(view); 
		toast.show();
	}

	/**
	 * 设置title
	 * 
	 * @param leftBtnDrawableId
	 *            左侧按钮图片id,为-1代表不显示
	 * @param title
	 *            中间标题,为null代表不显示
	 * @param rightBtnDrawableId
	 *            右侧按钮图片id,为-1代表不显示
	 */
	protected void setHeader(int leftBtnDrawableId, String title,
			int rightBtnDrawableId) {
		initHeaderView();

		// 设置中间标题
		if (title != null) {
			mTvTitle.setText(title);
			mTvTitle.setVisibility(View.VISIBLE);
		} else {
			mTvTitle.setVisibility(View.INVISIBLE);
		}

		// Id 0 shows the button, a positive id only sets its image, and a negative id hides it but
		// keeps its space; e.g. setHeader(0, "反馈", -1) shows the left button and hides the right
		// one.
		if (leftBtnDrawableId >= 0) {
			if (leftBtnDrawableId == 0) {
				mIvLeft.setVisibility(View.VISIBLE);
			}
			mIvLeft.setImageResource(leftBtnDrawableId);
		} else {
			mIvLeft.setVisibility(View.INVISIBLE);
		}

		if (rightBtnDrawableId >= 0) {
			if (rightBtnDrawableId == 0) {
				mIvRight.setVisibility(View.VISIBLE);
			}
			mIvRight.setImageResource(rightBtnDrawableId);
		} else {
			mIvRight.setVisibility(View.INVISIBLE);
		}

		// Only when both ids are negative does the whole bar collapse, even when a title was
		// given.
		if (leftBtnDrawableId < 0 && rightBtnDrawableId < 0) {
			mBaseView.setVisibility(View.GONE);
		}
		mContentView = (ViewGroup) findViewById(R.id.content);
	}

	protected void setHeaderVisibility(int visibility) {
		mBaseView.setVisibility(visibility);
	}

	@Override
	public void onClick(View v) {
		// Only the left and right images are routed; the login and refresh handlers are never
		// called from here.
		if (v.equals(mIvLeft)) {
			handleHeaderLeftEvent(v);
		} else if (v.equals(mIvRight)) {
			handleHeaderRightEvent(v);
		}
	}

	private View inflateLayout(int resId) {
		return getLayoutInflater().inflate(resId, null);
	}

	@Override
	public void onBackPressed() {
		// Runs after super finishes the screen, so the slide animation replaces the default
		// transition.
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	} 
}
