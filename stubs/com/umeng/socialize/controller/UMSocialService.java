/*
 * Plain stand-in for the Umeng share SDK (a share and sign-in service that can't be had
 * here): openShare hands the text given to setShareContent to Android's ACTION_SEND chooser.
 */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;

public class UMSocialService {

	private final Config config = new Config();
	private String shareContent;

	public Config getConfig() {
		return config;
	}

	public void setShareContent(String content) {
		shareContent = content;
	}

	public void setShareMedia(CircleShareContent media) {
	}

	public void openShare(Activity activity, boolean forceLogin) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, shareContent);
		activity.startActivity(Intent.createChooser(send, "分享"));
	}

	/** The share settings; the stand-in keeps none of them. */
	public static class Config {

		public void enableSIMCheck(boolean check) {
		}

		public void setShareSms(boolean share) {
		}

		public void setShareMail(boolean share) {
		}

		public void setSsoHandler(SinaSsoHandler handler) {
		}
	}
}
