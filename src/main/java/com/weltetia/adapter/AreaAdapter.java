/*
 * Shows a list of areas, each row a name and a checkbox, and keeps the checked state in a map from
 * row position to boolean. The constructor reads the stored area from SharePreferenceUtils and
 * seeds the map from it. getView draws each row from the map and attaches a click listener that
 * rewrites it. A click that checks a row saves that area and sends the
 * com.weltetia.action.BroadcastArea broadcast, while a click that unchecks only updates the map.
 */
package com.weltetia.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.weltetia.R;
import com.weltetia.model.AreaData;
import com.weltetia.tools.SharePreferenceUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AreaAdapter extends BaseAdapter {
	
	private Context mContext;
	private List<AreaData> mList;
	private LayoutInflater inflater;
	/**
	 * Holds the row most recently returned by getView; it is shared across calls rather than kept
	 * per row.
	 */
	View view;
	/**
	 * Stored area read once at construction; a click saves a new area but does not update this
	 * field.
	 */
	AreaData area;
	private Map <Integer,Boolean> isSelected;
	public AreaAdapter(Context context,List<AreaData> List) {
		this.mContext = context;
		inflater = LayoutInflater.from(context);
		mList=List;
		area= SharePreferenceUtils.getInstance(mContext).getAreaData();
		// Keyed by position and filled only here, one entry per row present at construction,
		// checked only for the stored area.
		isSelected=new HashMap<Integer, Boolean>();
		for(int i=0;i<mList.size();i++){
			isSelected.put(i, area.getId()==mList.get(i).getId());
		}
		
	}
	@Override
	public int getCount() {
		// A null list gives zero rows.
		return mList == null ? 0 : mList.size();
	}
	@Override
	public Object getItem(int position) {
		// Item lookups are not backed by the list: always null and 0.
		return null;
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}
 
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		view=convertView;
		if (view == null) {
			view = inflater.inflate(R.layout.layout_area_item, null);
			mHolder = new ViewHolder();
			mHolder.mTvAreaName=(TextView)view.findViewById(R.id.tv_area_name);
			mHolder.mCbArea=(CheckBox)view.findViewById(R.id.cb_area);
			
			view.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) view.getTag();

		}
		mHolder.mCbArea.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			boolean flag;
			// The lookup unboxes the map value, so the position must have been seeded by the
			// constructor.
			if (isSelected.get(position)) {
				flag=false;
			}else{
				flag=true;
			}
			// single selection: clear every item, then set the clicked one
			for (Integer p : isSelected.keySet()) {
    			isSelected.put(p, false);
    		}
    		isSelected.put(position, flag);
    		AreaAdapter.this.notifyDataSetChanged();
    		// Only a newly checked row is saved and broadcast; unchecking leaves the stored area
    		// unchanged.
    		if(flag){
    			// Copies just the name and id into a new AreaData instead of storing the list
    			// element itself.
    			AreaData area=new AreaData();
    			area.setAreaname(mList.get(position).getAreaname());
    			area.setId(mList.get(position).getId());
    			SharePreferenceUtils.getInstance(mContext).saveAreaData(area);
    			Intent  intent=new Intent();
    	    	intent.setAction("com.weltetia.action.BroadcastArea");
    	    	mContext.sendBroadcast(intent);
    		}
		}
		});
		if (area!=null) {
			// A stored id of -1 skips this block.
			if (!(area.getId()==-1)) {
				if (area.getId()==mList.get(position).getId()) {
					mHolder.mCbArea.setChecked(isSelected.get(position));
					AreaAdapter.this.notifyDataSetChanged();
				}
			}
			
		}
		// Always reapplied from the map, so a recycled row shows the state of its new position.
		mHolder.mCbArea.setChecked(isSelected.get(position));
		mHolder.mTvAreaName.setText(mList.get(position).getAreaname());
		return view;
	}

	static class ViewHolder {

		private TextView mTvAreaName;
		private CheckBox mCbArea;

	}

}
