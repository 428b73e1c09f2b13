/*
 * Binds ReplyData items into reply rows that show the author alias, create time and content. Row
 * views are reused through the ViewHolder stored as each view's tag. getItem returns null and
 * getItemId returns 0, so row data is reachable only through the list passed to the constructor.
 */
package com.weltetia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.weltetia.R;
import com.weltetia.model.ReplyData;

import java.util.List;

public class ReplyAdapter extends BaseAdapter {

	private Context mContext;
	private List<ReplyData> mList;
	private LayoutInflater inflater;
	public ReplyAdapter(Context context,List<ReplyData> List) {
		this.mContext = context;
		inflater = LayoutInflater.from(context);
		// Kept by reference; changes to the list appear after notifyDataSetChanged.
		mList=List;
		
	}
	@Override
	public int getCount() {
		// A null list gives zero rows.
		return mList == null ? 0 : mList.size();
	}
	@Override
	public Object getItem(int position) {
		return null;
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		View view = convertView;
		if (view == null) {
			view = inflater.inflate(R.layout.layout_replylist_item, null);
			mHolder = new ViewHolder();
			mHolder.mTvReplyComFrom=(TextView)view.findViewById(R.id.tv_reply_comfrom);
			 mHolder.mTvReplyTime=(TextView)view.findViewById(R.id.tv_reply_time);
			 mHolder.mTvReplyContent=(TextView)view.findViewById(R.id.tv_replycontent);
			
			view.setTag(mHolder);
		} else {
			// A recycled view carries the ViewHolder set as its tag when it was inflated.
			mHolder = (ViewHolder) view.getTag();

		}
		// Each row reads its position directly from the list, so the position must be below its
		// current size.
		mHolder.mTvReplyComFrom.setText(mList.get(position).getCreateuseralias());
		mHolder.mTvReplyTime.setText(mList.get(position).getCreatetime());
		mHolder.mTvReplyContent.setText(mList.get(position).getContent());
		return view;
	}

	static class ViewHolder {

		private TextView mTvReplyComFrom;
		private TextView mTvReplyTime;
		private TextView mTvReplyContent;
	}

}
