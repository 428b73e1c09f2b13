/*
 * Plain stand-in for the Umeng share SDK (a share and sign-in service that can't be had
 * here): what a WeChat Moments share would carry; the stand-in keeps none of it.
 */
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.UMImage;

public class CircleShareContent {

	public void setShareContent(String content) {
	}

	public void setTitle(String title) {
	}

	public void setShareImage(UMImage image) {
	}

	public void setTargetUrl(String url) {
	}
}
