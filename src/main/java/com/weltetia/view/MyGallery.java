/*
 * A plain Gallery with only the constructor that layout inflation uses.
 */
package com.weltetia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * 新闻列表顶部的广告轮播图
 */
public class MyGallery extends Gallery {

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
