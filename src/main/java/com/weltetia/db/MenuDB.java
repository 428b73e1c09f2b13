/*
 * Keeps a local cache of MenuData rows in the menu.db SQLite file through afinal's FinalDb. One
 * lazily created instance wraps the database. Reads return every row or only the first. Update and
 * delete call length() first, so they touch the table only when it holds rows, while saveCacheMenu
 * inserts with no check.
 */
package com.weltetia.db;

import android.content.Context;

import com.weltetia.model.MenuData;

import java.util.List;

import net.tsz.afinal.FinalDb;

public class MenuDB {

	private FinalDb mMenuDB = null;
	private Context mContext = null;

	private static final String DB_NAME = "menu.db";

	private MenuDB(Context context) {
		super();
		mContext = context;
		mMenuDB = FinalDb.create(context, DB_NAME, true);
	}

	private static MenuDB s_instance = null;

	/**
	 * The context passed on the first call is kept for the life of the instance, and later
	 * arguments are ignored.
	 */
	public static MenuDB getInstance(Context context) {
		if (s_instance == null) {
			s_instance = new MenuDB(context);
		}
		return s_instance;
	}
	
	public List<MenuData> getAll(){
		List<MenuData> datalist = mMenuDB.findAll(MenuData.class);
		return datalist;
	}
	
	public MenuData getOne(){
		List<MenuData> datalist = mMenuDB.findAll(MenuData.class);
		return datalist.size()>0?datalist.get(0):null;
	}

	/**
	 * 更新菜单信息缓存
	 */
	public void updateCacheMenu(MenuData data) {
		if (length() != 0)
			mMenuDB.update(data, null);
	}

	/**
	 * 保存菜单信息缓存
	 */
	public void saveCacheMenu(MenuData data) {

		mMenuDB.save(data);
	}

	/** 删除 菜单缓存 */
	public void deleteCacheMenu() {
		if (length() != 0)
			mMenuDB.deleteByWhere(MenuData.class, null);
	}

	/** 获得记录条数 */
	public int length() {
		List<MenuData> datalist = mMenuDB.findAll(MenuData.class);
		return datalist != null ? datalist.size() : 0;
	}

}
