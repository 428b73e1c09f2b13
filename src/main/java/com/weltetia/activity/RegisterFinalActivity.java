/*
 * Final step of sign-up: it collects a nickname and an optional head picture, then posts them
 * together with the values from the first step's extras as a form to the register endpoint.
 * Tapping the picture starts cameraManager's chooser. The camera or gallery result comes back in
 * onActivityResult, which sets path and calls showPicture to set file and the preview. The file is
 * attached only when submit is pressed. The server reply goes through handleResponse to mHandler,
 * which opens LoginActivity on success or otherwise closes the dialog and shows a toast.
 */
package com.weltetia.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.weltetia.R;
import com.weltetia.app.AppApplication;
import com.weltetia.utils.CameraManager;
import com.weltetia.utils.ImageUtil;
import com.weltetia.utils.WlUtil;
import com.weltetia.view.TrasDialog;

import java.io.File;
import java.io.FileNotFoundException;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterFinalActivity extends BaseActivity {
	private Button btn_regsubmit;
	private EditText edt_alias;
	private ImageView iv_selectheadpic;
	private String sex;
	private String password;
	private String repassword;
	private String email;
	private String username;
	private CameraManager cameraManager;
	private TrasDialog mLoadDialog;
	/**
	 * Used for the on-screen preview only; the upload sends file.
	 */
	private Bitmap bitmap = null;
	private String alias;
	/**
	 * Set from the media store for gallery picks and cleared for camera shots, so showPicture
	 * falls back to the URI's path.
	 */
	private String path;
	/**
	 * Stays null until a picture is chosen. While it is null, no "headpic" part is sent.
	 */
	private File file;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppApplication.getInstance().addActivity(this);
		setContentView(R.layout.layout_registerfinal);
		initView();
	}

	public void initView() {
		setHeader(0, "注册账号", -1);
		this.btn_regsubmit = (Button) findViewById(R.id.btn_regsubmit);
		this.edt_alias = (EditText) findViewById(R.id.edt_alias);
		this.cameraManager = new CameraManager(RegisterFinalActivity.this);
		this.iv_selectheadpic = (ImageView) findViewById(R.id.iv_selectheadpic);
		this.iv_selectheadpic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cameraManager.doPickPhotoAction();

			}
		});
		this.btn_regsubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Extras are read on each submit rather than in onCreate. They are the values
				// RegisterActivity put in before starting this screen.
				username = getIntent().getExtras().getString("username");
				password = getIntent().getExtras().getString("password");
				repassword = getIntent().getExtras().getString("repassword");
				sex = getIntent().getExtras().getString("sex");
				email = getIntent().getExtras().getString("email");
				alias = edt_alias.getText().toString();
				progressRegister();
			}
		});
	}

	public void progressRegister() {
		// Only the nickname is checked here; the other values were checked in the first step.
		if (!WlUtil.isNotEmpty(alias)) {

			showToast("昵称不可为空.");
		} else {
			mLoadDialog = new TrasDialog(RegisterFinalActivity.this, "正在提交...");
			mLoadDialog.show();
			FinalHttp fh = new FinalHttp();
			AjaxParams params = new AjaxParams();
			params.put("username", username);
			params.put("password", password);
			params.put("sex", sex);
			params.put("alias", alias);
			params.put("email", email);
			// If the file can no longer be opened, the error is only logged and the form is posted
			// without a picture.
			try {
				if (file != null) {
					params.put("headpic", file);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			String registerString = "https://www.newsportal.example/weltetia/register";
			fh.post(registerString, params, new AjaxCallBack<Object>() {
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
					// Unlike the first step, a network failure here shows "registration failed"
					// rather than "connection failed".
					mHandler.sendEmptyMessage(4);

				}
			});
		}
	}
	
	/**
	 * A true "success" leads to the login screen. A true "alias" means the alias is taken. Any
	 * other reply, an empty or unparseable one too, shows the same failure toast as a network
	 * error.
	 */
	public void handleResponse(String response){
		if(WlUtil.isNotEmpty(response)){
			JSONObject obj;
			try {
				obj = new JSONObject(response);
				if (obj != null) {
					// "success" is checked before "alias", so a reply with both set to true counts
					// as a successful registration.
					if (obj.optBoolean("success") == true) {
						mHandler.sendEmptyMessage(3);
					}else if(obj.optBoolean("alias") == true){
						mHandler.sendEmptyMessage(9);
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
		
		} else {
			mHandler.sendEmptyMessage(4);
		}
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 6:
				showToast("连接失败!");
				dismissDialog();
				break;
			case 3:
				dismissDialog();
				// LoginActivity receives the new user name and password, and this screen is
				// closed.
				Intent intent = new Intent(RegisterFinalActivity.this,
						LoginActivity.class);
				intent.putExtra("username", username);
				intent.putExtra("password", password);
				startActivity(intent);
				finish();
				onBackPressed();
				showToast("注册成功!");
				break;
			case 4:
				dismissDialog();
				showToast("注册失败!");
				break;
			case 9:
				dismissDialog();
				showToast("该呢称已存在.");
				break;
		
			}
		}

	};

	/**
	 * Restores the placeholder drawable in the picture view. It leaves file and bitmap unchanged.
	 */
	public void clearPicture() {
		this.iv_selectheadpic.setImageBitmap(BitmapFactory.decodeResource(
				getResources(), R.drawable.addimge));
	}

	/**
	 * Shows a chooser dialog with a camera button and a gallery button. Each button starts its
	 * cameraManager action and closes the dialog.
	 */
	public void doPickPhotoAction() {
		View dialogView = LayoutInflater.from(this).inflate(
				R.layout.layout_selectpic, null);
		final Button btn_fromcamera = (Button) dialogView
				.findViewById(R.id.btn_fromcamera);
		final Button btn_fromlocal = (Button) dialogView
				.findViewById(R.id.btn_fromlocal);
		final Dialog dialog = new Dialog(this, R.style.MyDialog);
		dialog.setContentView(dialogView);
		dialog.show();
		btn_fromcamera.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 拍照
				cameraManager.doTakePhoto();
				dialog.dismiss();
			}
		});
		btn_fromlocal.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 本地相册
				cameraManager.doPickPhotoFromGallery();
				dialog.dismiss();
			}
		});

	}

	@Override
	protected void handleHeaderRefreshEvent(View v) {

	}

	@Override
	protected void handleHeaderLeftEvent(View v) {
		onBackPressed();

	}

	@Override
	protected void handleHeaderLoginEvent(View v) {

	}

	/**
	 * A gallery pick provides path, so file points at the stored image. A camera shot has path set
	 * to null, so file is built from the camera URI's path. The URI's path is decoded first, and
	 * if that gives no bitmap, cameraManager resizes from the URI instead.
	 */
	private void showPicture(Uri uri) {
		if (path != null) {
			file = new File(path);
		} else if (uri != null) {
			file = new File(uri.getPath());
		}
		bitmap = ImageUtil.compressImageFromFile(uri.getPath());

		if (bitmap == null) {
			bitmap = cameraManager.resizeBitmap(uri);
		}
		iv_selectheadpic.setImageBitmap(bitmap);

	}

	@Override
	protected void handleHeaderRightEvent(View v) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Cancelled results are ignored, which keeps any earlier picture and file.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {

			// picked from the gallery
			case CameraManager.PHOTO_PICKED_WITH_DATA:
				// Queries the media store's DATA column to turn the content URI returned by the
				// gallery into a file path.
				String[] proj = { MediaStore.Images.Media.DATA };
				Cursor cursor = managedQuery(intent.getData(), proj, null,
						null, null);
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				path = cursor.getString(column_index);
				showPicture(intent.getData());
				break;

			// taken with the camera
			case CameraManager.CAMERA_WITH_DATA:
				// Clears the path from a previous gallery pick so that showPicture uses the camera
				// URI instead.
				path = null;
				showPicture(cameraManager.getCameraPictureUri());
				break;

			}
		}

	}

	/**
	 * Handles the case where no submission has created the dialog yet, and a dialog that is
	 * already closed.
	 */
	public void dismissDialog() {
		if (mLoadDialog != null) {
			if (mLoadDialog.isShowing()) {
				mLoadDialog.dismiss();
			}
		}
	}
}
