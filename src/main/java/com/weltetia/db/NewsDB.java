/*
 * Caches NewsData rows in news.db through FinalDb behind one lazily built instance. Rows can be
 * read all at once, or filtered by menu_id and area_id. They can be removed per menu or all
 * together. Update and delete run only after length() reports at least one row.
 */
package com.weltetia.db;

import android.content.Context;

import com.weltetia.model.NewsData;

import java.util.List;

import net.tsz.afinal.FinalDb;

public class NewsDB {

	private FinalDb mNewsDB = null;
	private Context mContext = null;

	private static final String NEWS_DB_NAME = "news.db";

	private NewsDB(Context context) {
		super();
		mContext = context;
		mNewsDB = FinalDb.create(context, NEWS_DB_NAME, true);
	}

	private static NewsDB s_instance = null;

	public static NewsDB getInstance(Context context) {
		if (s_instance == null) {
			s_instance = new NewsDB(context);
		}
		return s_instance;
	}
	
	public List<NewsData> getAll(){
		List<NewsData> datalist = mNewsDB.findAll(NewsData.class);
		return datalist;
	}
	
	/**
	 * The where clause is built by string concatenation, so a single quote in menu_id is doubled
	 * before quoting. areaid is an int but is quoted as text. For example, menu_id "a'b" and
	 * areaid 3 give menu_id = 'a''b' and area_id = '3'. A null menu_id becomes the text 'null'
	 * through String.valueOf.
	 */
	public List<NewsData> getAllByMenuId(String menu_id,int areaid){
		// 转义单引号，防止拼接的SQL被篡改
		String safeMenuId = String.valueOf(menu_id).replace("'", "''");
		List<NewsData> datalist = mNewsDB.findAllByWhere(NewsData.class, "menu_id = '"+safeMenuId+"' and area_id = '"+areaid+"'");
		return datalist;
	}
	
	public NewsData getOne(){
		List<NewsData> datalist = mNewsDB.findAll(NewsData.class);
		return datalist.size()>0?datalist.get(0):null;
	}

	/**
	 * 更新新闻信息缓存
	 */
	public void updateCacheNews(NewsData data) {
		if (length() != 0)
			mNewsDB.update(data);
	}

	/**
	 * 保存新闻信息缓存
	 */
	public void saveCacheNews(NewsData data) {

		mNewsDB.save(data);
	}

	/** 删除 指定菜单的新闻缓存 */
	public void deleteCacheNews(String menu_id) {
		if (length() != 0) {
			// 转义单引号，防止拼接的SQL被篡改
			String safeMenuId = String.valueOf(menu_id).replace("'", "''");
			mNewsDB.deleteByWhere(NewsData.class, "menu_id = '"+safeMenuId+"'");
		}
	}

	/** 获得记录条数 */
	public int length() {
		// Counts by loading every NewsData row, so each guarded update or delete reads the whole
		// table first. A null result counts as zero.
		List<NewsData> datalist = mNewsDB.findAll(NewsData.class);
		return datalist != null ? datalist.size() : 0;
	}

	public void deleteCacheNews() {
		if (length() != 0)
			mNewsDB.deleteByWhere(NewsData.class, null);
	}

	public void deleteCacheAllNews() {
		if (length() != 0) {
			mNewsDB.deleteByWhere(NewsData.class, null);
		}
	}

}
