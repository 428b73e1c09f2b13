/*
 * Stand-in for the afinal library (not served by any registry), written for this app:
 * the app only creates a FinalBitmap; its images are shown by Universal Image Loader.
 */
package net.tsz.afinal;

import android.content.Context;

public class FinalBitmap {

	private FinalBitmap() {
	}

	public static FinalBitmap create(Context context) {
		return new FinalBitmap();
	}
}
