/*
 * Turns a list of string maps into gallery image views. For each position, getView loads the map's
 * "imageurl" path, appended to a fixed site prefix, through Universal Image Loader. It then
 * attaches a NewsOnClickListener whose bundle carries a news id parsed from "linkurl" together
 * with the link itself. A tap on the image opens LoadWebViewActivity through that listener.
 */
package com.weltetia.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.weltetia.R;
import com.weltetia.utils.WlUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

public class ImageGalleryAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * Raw list; getView casts each element to Map<String,String> and reads its "imageurl" and
	 * "linkurl" keys.
	 */
	private List mList;
	/**
	 * Copied into the "cid" extra of the per-row intent.
	 */
	private int mId;
	private FinalBitmap finalBitMap = null;
	
	public ImageGalleryAdapter(Context context,List list,int id) {
	 mList=list;
     mContext =context;
     mId=id;
	 mInflater = LayoutInflater.from(mContext);
		finalBitMap = FinalBitmap.create(context);
	}
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Both lookups return the position itself.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
			if(convertView==null){
				mHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.layout_image_gallery, null);
				mHolder.mIvgallery=(ImageView)convertView.findViewById(R.id.iv_gallery);
				convertView.setTag(mHolder);
			 }
			else{
				mHolder=(ViewHolder)convertView.getTag();
			}
            Map<String,String> map=(Map<String, String>) mList.get(position);
			mHolder.mIvgallery.setScaleType(ImageView.ScaleType.FIT_XY);
	        ImageLoader.getInstance().displayImage("http://www.news-portal.example/weltetia"+map.get("imageurl"), mHolder.mIvgallery,WlUtil.nobackoptions);
			 Bundle bundle = new Bundle();
			 // If the map has no "linkurl" value, the toString call fails here.
			 String url=map.get("linkurl").toString();
			 long newsid = -1 ;
			 // the news id is the value after the last '=' of the link; keep -1 if it is not a number
			 try {
				 // For a link ending "?id=123" this parses 123. A link with no '=' gives
				 // lastIndexOf -1, so the whole string is parsed; a non-numeric value leaves -1.
				 newsid=Long.parseLong(url.substring(url.lastIndexOf("=") + 1, url.length()));
			 } catch (Exception e) {
			 }
			 bundle.putLong("newsid", newsid);
			 bundle.putString("newsurl", map.get("linkurl").toString());
			 // The image view's id is iv_gallery, which NewsOnClickListener maps to opening
			 // LoadWebViewActivity.
			 mHolder.mIvgallery.setOnClickListener(new NewsOnClickListener(mContext,bundle));
		     Intent intent=new Intent();
			 intent.setAction("com.weltetia.action.BroadcastGallery");
			 intent.putExtra("cur", String.valueOf(position));
			 intent.putExtra("cid", String.valueOf(mId));
			 
		
		return convertView;
	}
	
	public class ViewHolder{
		public ImageView mIvgallery;
	}

	
}
