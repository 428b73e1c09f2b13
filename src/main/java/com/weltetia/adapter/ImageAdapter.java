/*
 * Shows each string of the list in the platform's single-line row, with no custom view code.
 */
package com.weltetia.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * 测试界面的列表,每行显示一个字符串
 */
public class ImageAdapter extends ArrayAdapter<String> {

	public ImageAdapter(Context context, ArrayList<String> list) {
		super(context, android.R.layout.simple_list_item_1, list);
	}
}
