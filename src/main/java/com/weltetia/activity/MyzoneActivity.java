/*
 * Shows the cached user's profile, logs the user out and replaces the user's head picture. Tapping
 * the picture row starts CameraManager's pick flow, and onActivityResult turns the result into a
 * path or uri. updateHeadPic posts the file with the user id, then handleResponse saves the
 * returned picture name to the user cache. mHandler then redraws the avatar and broadcasts the
 * login action. path and file are shared between onActivityResult and the upload, and a non-null
 * path wins over the uri.
 */
package com.weltetia.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltetia.R;
import com.weltetia.app.AppApplication;
import com.weltetia.db.UserInfoDb;
import com.weltetia.model.UserData;
import com.weltetia.utils.CameraManager;
import com.weltetia.utils.ImageUtil;
import com.weltetia.utils.WlUtil;
import com.weltetia.view.TrasDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class MyzoneActivity extends BaseActivity {
	private TextView tv_setupsexvalue;
	private TextView tv_telvalue;
	private TextView tv_usernamevalue;
	private RelativeLayout rel_headpic;
	private RelativeLayout rel_zhuxiao;
	private ImageView iv_headpic;
	private UserData userdata;
	private String headpic;
	private CameraManager cameraManager;
	private Bitmap bitmap = null;
	private String path;// 照片路径
	private File file;
	private TrasDialog mLoadDialog;
	/**
	 * Result codes: 3 means the upload was accepted, 4 that it failed or was refused, and 6 a
	 * connection failure. The intent built above is only sent on 3, with no loginstate extra.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			int what = msg.what;
			Intent intent = new Intent();
			intent.setAction("com.weltetia.action.BroadcastLogin");
			switch (what) {
			case 3:
				// Reads the stored user again, so the picture name saved by handleResponse is the
				// one displayed.
				UserData userdata = WlUtil.getUser(MyzoneActivity.this);
				// 更新UI
				dismissDialog();
				ImageLoader.getInstance().displayImage(
						"http://www.news-portal.example/weltetia" + userdata.getHeadpic(), iv_headpic,
						WlUtil.roundoptions);
				sendBroadcast(intent);
				break;
			case 4:
				dismissDialog();
				showToast("上传失败!");
				break;
			case 6:
				showToast("连接失败!");
				dismissDialog();
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppApplication.getInstance().addActivity(this);
		setContentView(R.layout.layout_myzone);
		initView();
	}

	/**
	 * 
	 * 初始化view
	 */
	public void initView() {
		// 设置返回头
		setHeader(0, "我的", -1);
		iv_headpic = (ImageView) findViewById(R.id.iv_headpic);
		tv_usernamevalue = (TextView) findViewById(R.id.tv_usernamevalue);
		tv_setupsexvalue = (TextView) findViewById(R.id.tv_setupsexvalue);
		tv_telvalue = (TextView) findViewById(R.id.tv_telvalue);
		rel_zhuxiao = (RelativeLayout) findViewById(R.id.rel_zhuxiao);
		rel_headpic = (RelativeLayout) findViewById(R.id.rel_headpic);
		rel_zhuxiao.setOnClickListener(new MyOnClickListener());
		rel_headpic.setOnClickListener(new MyOnClickListener());
		// 初始化照片
		cameraManager = new CameraManager(this);
		// Fields keep their layout defaults when no user is cached. A sex value other than 1 or 2
		// leaves its label unchanged.
		userdata = UserInfoDb.getInstance(MyzoneActivity.this).getOne();
		if (userdata != null) {
			tv_usernamevalue.setText("(" + userdata.getUser_name() + ")");
			int sex = userdata.getSex();
			switch (sex) {
			case 1:
				tv_setupsexvalue.setText("(男)");
				break;
			case 2:
				tv_setupsexvalue.setText("(女)");
				break;
			}
			headpic = userdata.getHeadpic();
			// The stored headpic is appended to the base address before loading, and is skipped
			// when empty.
			if (WlUtil.isNotEmpty(headpic)) {
				ImageLoader.getInstance().displayImage("http://www.news-portal.example/weltetia" + headpic,
						iv_headpic, WlUtil.roundoptions);
			}
		}
	}

	/**
	 * 
	 * 绑定按钮事件監聽類
	 */
	private class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rel_zhuxiao:
				// Logout completes within this click: the cached user is deleted and listeners are
				// told with loginstate fail, then the dialog is dismissed.
				mLoadDialog = new TrasDialog(MyzoneActivity.this, "正在注销...");
				mLoadDialog.show();
				// 清空缓存用户
				UserInfoDb.getInstance(MyzoneActivity.this).deleteCacheUser();
				Intent intent = new Intent();
				intent.setAction("com.weltetia.action.BroadcastLogin");
				intent.putExtra("loginstate", "fail");
				sendBroadcast(intent);
				dismissDialog();
				showToast("注销成功");
				onBackPressed();
				break;
			case R.id.rel_headpic:
				// 选择照片
				cameraManager.doPickPhotoAction();
				break;
			}
		}
	}

	@Override
	protected void handleHeaderLeftEvent(View v) {
		this.onBackPressed();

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
		if (mLoadDialog != null && mLoadDialog.isShowing()) {
			mLoadDialog.dismiss();
		}
	}

	/**
	 * 
	 * @param uri
	 *            显示所选照片
	 */
	private void showPicture(Uri uri) {
		if (path != null) {
			file = new File(path);
		} else if (uri != null) {
			file = new File(uri.getPath());
		}
		// Prefers a compressed decode of the uri's path and falls back to
		// CameraManager.resizeBitmap when that yields null.
		bitmap = ImageUtil.compressImageFromFile(uri.getPath());
		if (bitmap == null) {
			bitmap = cameraManager.resizeBitmap(uri);
		}
		iv_headpic.setImageBitmap(bitmap);
	}

	/**
	 * 
	 * @param uri
	 *            上传头像
	 */
	public void updateHeadPic(Uri uri) {
		// A non-null path, set for gallery picks, takes priority; camera results clear path, so
		// the uri's own path is used.
		if (path != null) {
			file = new File(path);
		} else if (uri != null) {
			file = new File(uri.getPath());
		}
		UserData user = WlUtil.getUser(this);
		// Without a stored user, no dialog is shown and nothing is uploaded.
		if (user != null) {
			mLoadDialog = new TrasDialog(this, "正在提交...");
			mLoadDialog.show();
			FinalHttp fh = new FinalHttp();
			AjaxParams params = new AjaxParams();
			params.put("user_id", user.getUser_id() + "");
			// An unreadable file ends the upload before any request and reports code 4, whose
			// handler dismisses the dialog shown above.
			try {
				if (file != null) {
					params.put("headpic", file);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(4);
				return;
			}
			String urlString = "http://www.news-portal.example/weltetia" + "/update";
			fh.post(urlString, params, new AjaxCallBack<Object>() {

				@Override
				public void onLoading(long count, long current) {
					super.onLoading(count, current);
				}

				@Override
				public void onSuccess(Object t) {
					handleResponse(t.toString());
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					mHandler.sendEmptyMessage(4);
				}
			});
		}

	}

	/**
	 * 
	 * @param response
	 *            处理回应体JSON
	 */
	public void handleResponse(String response) {
		if (WlUtil.isNotEmpty(response)) {
			try {
				JSONObject obj = new JSONObject(response);
				if (obj != null) {
					boolean success = obj.optBoolean("success");
					if (success) {
						// The picture name is saved only when the server returns one; code 3 is
						// sent either way, so the avatar is reloaded from the cache.
						boolean hasPicname = WlUtil.isNotEmpty(obj
								.optString("picname"));
						if (hasPicname) {
							userdata.setHeadpic(obj.optString("picname"));
							// 更新缓存
							UserInfoDb.getInstance(MyzoneActivity.this)
									.updateCacheUser(userdata);
						}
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
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Cancelled or failed picks are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CameraManager.CAMERA_WITH_DATA:
				// content://是android系统的专用数据保存路径，File类是无法操作的,这里我们用当前设备拍摄的为头像设置路径
				Uri cameraUri = cameraManager.getCameraPictureUri();
				path = null;
				updateHeadPic(cameraUri);
				break;

			case CameraManager.PHOTO_PICKED_WITH_DATA:
				// intent.getData()我们用相册的或者图库等照时获得的路径，通过android提供的API，获得可以FIle类操作的绝对路径
				String[] proj = { MediaStore.Images.Media.DATA };
				Cursor cursor = managedQuery(intent.getData(), proj, null,null, null);
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				// Setting path makes updateHeadPic upload this file rather than one built from the
				// uri's path.
				path = cursor.getString(column_index);
				// 设置路径
				updateHeadPic(intent.getData());
				break;

			}
		}
	}
}
