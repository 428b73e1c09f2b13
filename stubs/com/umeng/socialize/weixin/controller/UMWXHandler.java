/*
 * Plain stand-in for the Umeng share SDK (a share and sign-in service that can't be had
 * here): the WeChat platform, which is not added to anything here.
 */
package com.umeng.socialize.weixin.controller;

import android.content.Context;

public class UMWXHandler {

	public UMWXHandler(Context context, String appId, String appSecret) {
	}

	public void addToSocialSDK() {
	}

	public void setToCircle(boolean toCircle) {
	}
}
