/*
 * Plain stand-in for the Umeng share SDK (a share and sign-in service that can't be had
 * here): an image to share, by its URL.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

	public UMImage(Context context, String url) {
	}
}
