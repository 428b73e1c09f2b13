/*
 * Supplies the search box's suggestion rows from a list of maps, showing each map's "text" value
 * in a TextView row. The filter does no matching: it returns the current list and count and then
 * refreshes the view. When a row is chosen, the text placed in the box is that same "text" value.
 */
package com.weltetia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.weltetia.R;

import java.util.List;
import java.util.Map;

/**
 * 搜索框的联想列表。服务器已按关键字筛选,过滤时保留全部条目
 */
public class AutoTextAdapter extends BaseAdapter implements Filterable {

	private LayoutInflater inflater;
	private List<Map<String, String>> mList;

	public AutoTextAdapter(Context context, List list) {
		inflater = LayoutInflater.from(context);
		// The list is kept by reference, so changes the caller makes appear after the next filter
		// pass or data-change notice.
		mList = list;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Map<String, String> getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The row layout's root must be a TextView, because both recycled and newly inflated views
		// are cast to one.
		TextView view = (TextView) convertView;
		if (view == null) {
			view = (TextView) inflater.inflate(R.layout.layout_autotext_item, parent, false);
		}
		view.setText(mList.get(position).get("text"));
		return view;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				results.values = mList;
				results.count = getCount();
				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				notifyDataSetChanged();
			}

			@Override
			public CharSequence convertResultToString(Object resultValue) {
				return ((Map<String, String>) resultValue).get("text");
			}
		};
	}
}
