/*
 * Loads an image file scaled down by a power of two until neither side exceeds 480 pixels.
 */
package com.weltetia.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageUtil {

	private static final int MAX_SIZE = 480;

	/**
	 * 按比例压缩图片文件,不是图片时返回null
	 */
	public static Bitmap compressImageFromFile(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// The first pass reads only the size. A file that is not an image yields no positive size
		// and gives null.
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		// Example: a 2000×1000 file tries sample sizes 1, 2 and 4 and stops at 8, where it decodes
		// to about 250×125.
		while (options.outWidth / sample > MAX_SIZE || options.outHeight / sample > MAX_SIZE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
