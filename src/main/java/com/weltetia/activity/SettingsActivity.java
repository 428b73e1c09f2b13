/*
 * Builds the settings screen. One shared click listener sends each row either to an action on this
 * screen (update check, font-size picker, cache-clear dialog, back) or to a new activity started
 * with a bundle and a right-to-left slide. The font picker saves its choice through SetupInfoDb
 * and the cache-clear dialog deletes through NewsDB; each then sends a broadcast with an
 * app-specific action string. initView must run before initData, because initData writes text into
 * views that initView looks up.
 */
package com.weltetia.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltetia.R;
import com.weltetia.app.AppApplication;
import com.weltetia.db.NewsDB;
import com.weltetia.db.SetupInfoDb;
import com.weltetia.model.SetUpData;
import com.weltetia.utils.UpdateManager;

import java.lang.reflect.Field;

/**
 * Activity设置界面
 */
public class SettingsActivity extends Activity {

	private LinearLayout setting_font_size, ll_clear, ll_contactus,
			ll_updateversion, ll_aboutus;
	/**
	 * Kept in a field so the button callbacks can reach the dialog built in showClearDialog
	 * through reflection. It is null until that method has run once.
	 */
	private Dialog mClearDialog;
	TextView title, back, right_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppApplication.getInstance().addActivity(this);
		setContentView(R.layout.settings);
		initView();
		initData();
	}

	private void initView() {
		title = (TextView) findViewById(R.id.title);
		right_text = (TextView) findViewById(R.id.right_text);
		back = (TextView) findViewById(R.id.back);
		setting_font_size = (LinearLayout) findViewById(R.id.setting_font_size);
		ll_updateversion = (LinearLayout) findViewById(R.id.ll_updateversion);
		ll_aboutus = (LinearLayout) findViewById(R.id.ll_aboutus);
		ll_clear = (LinearLayout) findViewById(R.id.ll_clear);
		ll_contactus = (LinearLayout) findViewById(R.id.ll_contactus);

		// The right header text starts hidden in effect until made visible and clickable here; its
		// click opens the feedback screen.
		right_text.setVisibility(View.VISIBLE);
		right_text.setClickable(true);
		right_text.setOnClickListener(new MyOnClickListener());
		back.setOnClickListener(new MyOnClickListener());
		setting_font_size.setOnClickListener(new MyOnClickListener());
		ll_updateversion.setOnClickListener(new MyOnClickListener());
		ll_aboutus.setOnClickListener(new MyOnClickListener());
		ll_clear.setOnClickListener(new MyOnClickListener());
		right_text.setOnClickListener(new MyOnClickListener());
		ll_contactus.setOnClickListener(new MyOnClickListener());
	}

	private void initData() {
		title.setText("设置");
		right_text.setText("意见反馈");
	}

	/**
	 * Every clickable view gets its own instance, but all instances share this id switch. Only the
	 * branches that assign intent lead to a new activity; the others act on this screen.
	 */
	class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = null;
			// A new bundle is made for every click and attached to whatever intent is launched, so
			// the feedback screen receives it empty.
			Bundle bundle = new Bundle();
			switch (v.getId()) {
			case R.id.ll_updateversion:
				UpdateManager manager = new UpdateManager(SettingsActivity.this,
						1);
				manager.checkUpdate();
				break;
			case R.id.setting_font_size:
				selectFontSize();
				break;
			case R.id.ll_clear:
				showClearDialog();
				break;
			case R.id.ll_aboutus:
				intent = new Intent(SettingsActivity.this,
						LoadAboutUsActivity.class);
				// LoadAboutUsActivity receives a title and a relative page path. The contact
				// branch below sends the same two keys with other values.
				bundle.putString("title", "关于应用");
				bundle.putString("linkurl", "/html/about_us.html");
				break;
			case R.id.ll_contactus:
				intent = new Intent(SettingsActivity.this,
						LoadAboutUsActivity.class);
				bundle.putString("title", "联系我们");
				bundle.putString("linkurl", "/html/contact_us.html");
				break;
			case R.id.back:
				onBackPressed();
				break;
			case R.id.right_text:
				intent = new Intent(SettingsActivity.this,
						FeedbackActivity.class);
				break;
			}
			// This block is skipped for the update, font, clear and back branches, so those get no
			// transition here.
			if (intent != null) {
				intent.putExtras(bundle);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// The left-in/right-out pair is the reverse of the slide used when screens are opened from
		// here.
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	/**
	 * 清除缓存
	 */
	public void showClearDialog() {
		// Both buttons look up the private field mShowing on the superclass of mClearDialog's
		// class and write it by reflection. Any exception from that lookup or write is only
		// printed.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("清除缓存");
		// Positive button: it dismisses the dialog and then writes true into mShowing. It deletes
		// nothing.
		builder.setPositiveButton(R.string.clear_cancle,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						try {
							Field field = mClearDialog.getClass()
									.getSuperclass()
									.getDeclaredField("mShowing");
							field.setAccessible(true);
							try {
								field.set(mClearDialog, true);
							} catch (IllegalAccessException e) {
								e.printStackTrace();
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							}
						} catch (NoSuchFieldException e) {
							e.printStackTrace();
						}
					}
				});
		// Negative button: this one does the clear, deleting cached news through NewsDB and
		// announcing completion with setClearSuc before it dismisses.
		builder.setNegativeButton(R.string.clear_sure,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							Field field = mClearDialog.getClass()
									.getSuperclass()
									.getDeclaredField("mShowing");
							field.setAccessible(false);
							try {
								field.set(mClearDialog, false);
							} catch (IllegalAccessException e) {
								e.printStackTrace();
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							}
						} catch (NoSuchFieldException e) {
							e.printStackTrace();
						}
						// This line is reached even when the reflective write above throws,
						// because every exception there is caught and printed.
						NewsDB.getInstance(SettingsActivity.this)
								.deleteCacheNews();
						setClearSuc();
						dialog.dismiss();
					}
				});
		mClearDialog = builder.create();
		// Cancel on outside touch and cancelable are set after show, so pressing back or tapping
		// outside closes the dialog without clearing anything.
		mClearDialog.show();
		mClearDialog.setCanceledOnTouchOutside(true);
		mClearDialog.setCancelable(true);
	}

	/**
	 * 选择字体大小
	 */
	public void selectFontSize() {
		// The stored font size also serves as the preselected list index. With no stored record,
		// the middle entry, index 1, is checked.
		SetUpData setupdata = SetupInfoDb.getInstance(this).getOne();
		int selection = 1;
		if (setupdata != null) {
			selection = setupdata.getFontsize();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The order matters: a list position equals the stored font value, with 0 for large, 1 for
		// medium and 2 for small.
		final String[] fontSizes = { "大", "中", "小" };
		builder.setCancelable(true);
		builder.setSingleChoiceItems(fontSizes, selection,
				new DialogInterface.OnClickListener() {
					SetUpData data = null;

					public void onClick(DialogInterface dialog, int which) {
						// A new SetUpData carries only the font size. For example, tapping the
						// third entry (which = 2) stores 2.
						data = new SetUpData();
						if (fontSizes[which].equals("大")) {
							data.setFontsize(0);
						}
						if (fontSizes[which].equals("中")) {
							data.setFontsize(1);
						}
						if (fontSizes[which].equals("小")) {
							data.setFontsize(2);
						}
						setFont(data);
						dialog.dismiss();
					}
				});
		builder.show();
	}

	/**
	 * 广播 清理完成
	 */
	public void setClearSuc() {
		// The broadcast has no extras, so receivers learn only that a clear happened.
		Intent intent = new Intent();
		intent.setAction("com.weltetia.action.BroadcastClear");
		sendBroadcast(intent);
	}

	/**
	 * 设置字体大小
	 */
	public void setFont(SetUpData data) {
		// The first record is inserted when the table is empty; after that the existing one is
		// updated, so repeated picks don't add rows through this path.
		if (SetupInfoDb.getInstance(this).length() == 0) {
			SetupInfoDb.getInstance(this).saveCacheSetup(data);
		} else {
			SetupInfoDb.getInstance(this).updateCacheSetup(data);
		}
		Intent intent = new Intent();
		// The broadcast goes out after the write, so a receiver that reads SetupInfoDb sees the
		// new size.
		intent.setAction("com.weltetia.action.BroadcastSetUp");
		sendBroadcast(intent);
	}
}
