package com.weltetia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 测试界面的列表,每行显示一个字符串
 */
public class ImageAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<String> mList;

	public ImageAdapter(Context context, ArrayList<String> list) {
		inflater = LayoutInflater.from(context);
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) convertView;
		if (view == null) {
			view = (TextView) inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		view.setText(mList.get(position));
		return view;
	}
}
