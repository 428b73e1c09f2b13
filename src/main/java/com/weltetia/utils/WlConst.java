/*
 * Shared constants: load-type and data-source enums for news lists, a mutable refresh flag, share
 * keys, and external-storage folders for camera and upload files.
 */
package com.weltetia.utils;

import android.content.Context;
import android.os.Environment;

import com.weltetia.model.UserData;

public class WlConst {

	// 刷新或加载更多
	public enum LOAD_TYPE {
		REFREASH, LOAD
	}

	// 数据来自网络或本地缓存
	public enum LOAD_FROM {
		NET, NATIVE
	}

	public static boolean REFRESH_RET = false;

	// 微信分享的应用ID与密钥(分享服务在此处为替身,不会用到真实的值)
	public static final String appID = "wx-app-id";
	public static final String appSecret = "wx-app-secret";

	public static UserData getUserDbByOne(Context context) {
		return WlUtil.getUser(context);
	}

	public static String getCameraCacheDir() {
		// Each path ends in a slash so that a file name can be appended directly.
		return Environment.getExternalStorageDirectory() + "/weltetia/camera/";
	}

	public static String getUploadCacheDir() {
		return Environment.getExternalStorageDirectory() + "/weltetia/upload/";
	}
}
