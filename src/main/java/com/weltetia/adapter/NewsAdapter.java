/*
 * Binds NewsData items into news rows: reply count, shortened create time, title, source and an
 * icon loaded by Universal Image Loader. The title style and dark-mode colors come from the
 * SetUpData that the constructor reads once from SetupInfoDb. A settings change therefore shows
 * only in rows built by a new adapter. Tapping a row's container hands NewsOnClickListener a
 * bundle with the news id, menu id, area id, url, title and icon, which it forwards to
 * LoadWebViewActivity.
 */
package com.weltetia.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltetia.R;
import com.weltetia.db.SetupInfoDb;
import com.weltetia.model.NewsData;
import com.weltetia.model.SetUpData;
import com.weltetia.utils.WlUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class NewsAdapter extends BaseAdapter {

	private Context mContext;
	private List<NewsData> mList;
	private LayoutInflater inflater;
	/**
	 * Null when SetupInfoDb has no stored setup; getView then falls back to the normal title
	 * style.
	 */
	private SetUpData setupdata = null;
	private String menu_id;
	private int areaid;

	/**
	 * This constructor leaves menu_id null and areaid 0, so the bundle later carries null and "0".
	 */
	public NewsAdapter(Context context, List<NewsData> List) {
		this.mContext = context;
		inflater = LayoutInflater.from(context);
		mList = List;
		setupdata = SetupInfoDb.getInstance(context).getOne();
	}
	

	public NewsAdapter(Context context, List<NewsData> List,String menu_id,int areaid) {
		this.mContext = context;
		inflater = LayoutInflater.from(context);
		mList = List;
		this.menu_id = menu_id;
		this.areaid = areaid;
		setupdata = SetupInfoDb.getInstance(context).getOne();
	}
	
	@Override
	public int getCount() {
		// A null list gives zero rows.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public long getItemId(int position) {
		// getItemId gives the position, while getItem gives no object.
		return position;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public @SuppressLint("ResourceAsColor")
	View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		View view = convertView;
		if (view == null) {
			view = inflater.inflate(R.layout.layout_newslist_item, null);
			mHolder = new ViewHolder();
			mHolder.mIvnews = (ImageView) view.findViewById(R.id.iv_news);
			mHolder.mTvNewsReply = (TextView) view
					.findViewById(R.id.tv_news_reply);
			mHolder.mTvNewsTime = (TextView) view
					.findViewById(R.id.tv_news_time);
			mHolder.mTvNewstitle = (TextView) view
					.findViewById(R.id.tv_news_title);
			mHolder.mLlNews = (RelativeLayout) view.findViewById(R.id.ll_news);
			mHolder.mTvComFrom = (TextView) view.findViewById(R.id.tv_comfrom);
			view.setTag(mHolder);

		} else {
			mHolder = (ViewHolder) view.getTag();

		}
		// A fixed label followed directly by the reply count.
		mHolder.mTvNewsReply.setText("评论" + mList.get(position).getReply_num());
		String strTime = mList.get(position).getCreate_time();
		// Shows at most the first 16 characters, e.g. a 19-character stamp loses its last 3. A
		// shorter value is shown whole, and an empty one clears the field.
		if (WlUtil.isNotEmpty(strTime)) {
			if (strTime.length() > 16) {
				mHolder.mTvNewsTime.setText(strTime.substring(0, 16));
			} else {
				mHolder.mTvNewsTime.setText(strTime);
			}

		} else {
			mHolder.mTvNewsTime.setText("");
		}
		mHolder.mTvNewstitle.setText(mList.get(position).getTitle());
		if (setupdata != null) {
			// Font size 2 gives the small style, 1 the normal style and 0 the big style. Any other
			// value applies no style, so a recycled row keeps the style it had.
			if (setupdata.getFontsize() == 2) {
				mHolder.mTvNewstitle
						.setTextAppearance(mContext, R.style.small_news_title);
			}
			if (setupdata.getFontsize() == 1) {
				mHolder.mTvNewstitle.setTextAppearance(mContext,
						R.style.news_title);
			}
			if (setupdata.getFontsize() == 0) {
				mHolder.mTvNewstitle
						.setTextAppearance(mContext, R.style.big_news_title);
			}
			// Only mode 2 changes colors: a black row background and a light grey title.
			if (setupdata.getMode() == 2) {
				view.setBackgroundColor(mContext.getResources().getColor(R.color.black));
				mHolder.mTvNewstitle.setTextColor(0xffccccbd);
			}
		} else {
			mHolder.mTvNewstitle.setTextAppearance(mContext, R.style.news_title);
		}
		mHolder.mTvComFrom.setText(mList.get(position).getComfrom());
		// The icon path is appended to a fixed site prefix; WlUtil.options supplies the display
		// options.
		ImageLoader.getInstance().displayImage("http://www.news-portal.example"+mList.get(position).getIcon(),mHolder.mIvnews,WlUtil.options);
		Bundle bundle = new Bundle();
		bundle.putLong("newsid", mList.get(position).getNewsid());
		bundle.putString("menu_id", menu_id);
		// The int is stored as text, e.g. 5 becomes "5".
		bundle.putString("areaid", areaid+"");
		bundle.putString("newsurl", mList.get(position).getNews_url());
		bundle.putString("newstitle", mList.get(position).getTitle());
		bundle.putString("newsimage", mList.get(position).getIcon());
		// ll_news is one of the ids NewsOnClickListener handles.
		mHolder.mLlNews
				.setOnClickListener(new NewsOnClickListener(mContext, bundle));
		return view;
	}

	static class ViewHolder {

		private ImageView mIvnews;
		private TextView mTvNewsReply;
		private TextView mTvNewsTime;
		private TextView mTvNewstitle;
		private RelativeLayout mLlNews;
		private TextView mTvComFrom;

	}

}
