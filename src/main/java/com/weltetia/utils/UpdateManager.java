/*
 * Asks a server for the newest app version, offers a download dialog, downloads the APK with
 * FinalHttp and opens the package installer. checkUpdate fetches JSON, and handleResponse parses
 * it and posts a code to mHandler, which compares the server version code with the installed one
 * and shows either the dialog or a toast. The download callback writes the shared progress and
 * cancelUpdate fields and posts DOWNLOAD or DOWNLOAD_FINISH, so every UI change runs inside
 * handleMessage. Installation starts only when the saved file lies inside the download directory
 * and carries the installed app's package name and signatures.
 */
package com.weltetia.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.weltetia.R;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateManager {

	private Dialog mDownloadDialog;

	/**
	 * The what codes for mHandler; the version-check outcomes use the raw codes 3, 4 and 6
	 * directly.
	 */
	private static final int DOWNLOAD = 1;

	private static final int DOWNLOAD_FINISH = 2;

	private ProgressBar mProgress;
	private Button btn_update;
	private Button btn_cancle;
	private ProgressBar pb_update;

	/**
	 * A percentage from 0 to 100, written by the download callback and read by the handler.
	 */
	private int progress = 0;

	/**
	 * Set by the cancel button so that a finishing download never triggers installation;
	 * downloadApk resets it for each new download.
	 */
	private boolean cancelUpdate = false;

	private String mSavePath;

	private String version_name;

	/**
	 * Stays -1 until a response carrying a version object has been parsed.
	 */
	private int version_code_server = -1;

	private int version_code_client = -1;

	private AjaxCallBack<File> callBack;

	private Context mContext;
	/**
	 * When it is 1, a no-update result shows a toast saying the app is already the newest version;
	 * any other value keeps that result silent, while a connection failure always shows its toast.
	 */
	private int is_tips;

	public UpdateManager(Context context, int is_tips) {
		this.mContext = context;
		this.is_tips = is_tips;

		// Created once and reused for every download started by this instance.
		this.callBack = new AjaxCallBack<File>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// The toast reads "download failed, please retry".
				WlUtil.showToast(mContext, "下载失败,请重试");
			}

			@Override
			public void onStart() {
				super.onStart();

			}

			@Override
			public void onSuccess(File t) {
				super.onSuccess(t);
				if (!cancelUpdate) {
					mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
				}
			}

			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
				// An unknown length (count 0) reports 100 instead of dividing by zero; otherwise
				// 500,000 of 2,000,000 bytes gives 0.25 × 100 = 25.
				if (current == count || count == 0) {
					progress = 100;
				} else {
					progress = (int) (current / ((float) count) * 100);
				}
				mHandler.sendEmptyMessage(DOWNLOAD);
			}

		};
	}

	/**
	 * Built without a Looper argument, so it runs on the Looper of the thread that constructs
	 * UpdateManager, which must therefore be one that may touch views.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD:
				// pb_update exists only after showDownloadDialog, and DOWNLOAD messages come only
				// from downloads started from that dialog.
				pb_update.setProgress(progress);
				break;
			case DOWNLOAD_FINISH:
				installApk();
				break;
			// With a server code of 12 and an installed code of 11 the dialog opens; a server code
			// of 11 falls through to the optional toast.
			case 3:
				if (version_code_server > UpdateManager.this
						.getVersionCode(mContext)) {
					showDownloadDialog();
				} else if (is_tips == 1) {
					WlUtil.showToast(mContext, "已经是最新版");
				}

				break;
			// Posted when the server answers with success set to false.
			case 4:
				if (is_tips == 1)
					WlUtil.showToast(mContext, "已经是最新版");
				break;
			// Covers request failure, an empty body and unparseable JSON, and the toast reads
			// "connection failed".
			case 6:
				WlUtil.showToast(mContext, "连接失败");
				break;
			default:
				break;
			}
		};
	};

	public void checkUpdate() {
		String urlString = "http://www.updates.example/weltetia/version/getMaxVersion";
		FinalHttp fh = new FinalHttp();
		fh.get(urlString, new AjaxCallBack() {

			@Override
			public void onLoading(long count, long current) {

			}

			@Override
			public void onSuccess(Object t) {
				// The response object is passed on as its string form.
				UpdateManager.this.handleResponse(t.toString());
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				mHandler.sendEmptyMessage(6);
			}
		});
	}

	/**
	 * Expects a body like {"success":true,"version":{"version_name":...,"version_code":...}}. A
	 * successful answer with no version object posts nothing, so the user sees no message, and a
	 * missing version_code parses as 0.
	 */
	public void handleResponse(String response) {
		if (WlUtil.isNotEmpty(response)) {
			try {
				JSONObject obj = new JSONObject(response);
				if (obj != null) {
					boolean success = obj.optBoolean("success");
					if (success) {
						JSONObject o = obj.optJSONObject("version");
						if (o != null) {
							version_name = o.optString("version_name");
							version_code_server = o.optInt("version_code");
							mHandler.sendEmptyMessage(3);
						}
					} else {
						mHandler.sendEmptyMessage(4);
					}
				} else {
					mHandler.sendEmptyMessage(6);
				}
			} catch (JSONException e) {
				mHandler.sendEmptyMessage(6);
			}
		} else {
			mHandler.sendEmptyMessage(6);
		}
	}

	/**
	 * Reads the installed "com.weltetia" package and returns 0 when it is not found, so any
	 * positive server code would then offer an update.
	 */
	private int getVersionCode(Context context) {
		int versionCode = 0;
		try {
			versionCode = context.getPackageManager().getPackageInfo(
					"com.weltetia", 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return versionCode;
	}

	/**
	 * Builds a new dialog on each call; touching outside it does not close it.
	 */
	private void showDownloadDialog() {

		View view = LayoutInflater.from(mContext).inflate(
				R.layout.layout_updateversion, null);
		mDownloadDialog = new Dialog(mContext, R.style.updateDialog);
		mDownloadDialog.setContentView(view);
		LinearLayout ll_updateversion = (LinearLayout) view
				.findViewById(R.id.ll_updateversion);
		ll_updateversion.setAlpha(0.8f);

		mDownloadDialog.setCanceledOnTouchOutside(false);
		mDownloadDialog.show();
		pb_update = (ProgressBar) view.findViewById(R.id.pb_update);
		btn_update = (Button) view.findViewById(R.id.btn_update);
		btn_cancle = (Button) view.findViewById(R.id.btn_cancle);
		btn_update.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pb_update.setVisibility(View.VISIBLE);
				downloadApk();
			}
		});
		btn_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDownloadDialog.dismiss();
				mDownloadDialog.cancel();
				// Checked in onSuccess, so a download that completes after cancelling is left
				// uninstalled.
				cancelUpdate = true;
				UpdateManager.this.callBack.progress(true, progress);
			}
		});
	}

	private void downloadApk() {


		// When storage is not mounted, the method returns silently with no download and no
		// message.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			String sdpath = Environment.getExternalStorageDirectory() + "/";
			// A version_name of "2.1" gives <storage>/download/2.1.apk, and the same name builds
			// the download URL.
			String savePath = sdpath + "download/" + version_name + ".apk";
			// Refuses a version_name that would resolve outside the download directory, such as
			// one containing "../".
			if (!isInsideDir(new File(sdpath + "download/"), new File(savePath))) {
				return;
			}
			// Remembered here so installApk can locate the same file after DOWNLOAD_FINISH.
			mSavePath = savePath;
			cancelUpdate = false;
			String url = "http://www.updates.example/weltetia/apk/"
					+ version_name + ".apk";
			FinalHttp fh = new FinalHttp();
			fh.download(url, mSavePath, callBack);
		}

	}

	/**
	 * Returns silently if the file is missing or fails the signature check.
	 */
	private void installApk() {
		File apkfile = new File(mSavePath);
		if (!apkfile.exists()) {
			return;
		}
		if (!hasSameSignature(apkfile)) {
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");
		mContext.startActivity(i);
	}

	private boolean isInsideDir(File dir, File file) {
		try {
			// The trailing separator stops a sibling like "download2" from matching the prefix
			// "download"; the canonical paths resolve ".." segments, and an IOException counts as
			// outside.
			String base = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * True only when the archive parses, declares the package com.weltetia, has at least one
	 * signature, and its signature array equals the installed one element by element; a missing
	 * installed package gives false.
	 */
	private boolean hasSameSignature(File apkfile) {
		PackageManager pm = mContext.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apkfile.getPath(),
				PackageManager.GET_SIGNATURES);
		if (archive == null || !"com.weltetia".equals(archive.packageName)
				|| archive.signatures == null || archive.signatures.length == 0) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo("com.weltetia",
					PackageManager.GET_SIGNATURES);
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
