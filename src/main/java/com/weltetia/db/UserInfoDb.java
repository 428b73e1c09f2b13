/*
 * Caches the logged-in user's UserData in userinfo.db through FinalDb behind one lazily created
 * instance. After a successful login, LoginService clears the table and saves the fresh user.
 * After a failed login, it marks a user record as failed and writes it back with updateCacheUser.
 * getOne and length give callers the first row and the row count.
 */
package com.weltetia.db;

import android.content.Context;

import com.weltetia.model.UserData;

import java.util.List;

import net.tsz.afinal.FinalDb;

public class UserInfoDb {

	private FinalDb mUserInfoDb = null;
	private Context mContext = null;

	private static final String USERINFO_DB_NAME = "userinfo.db";

	private UserInfoDb(Context context) {
		super();
		mContext = context;
		mUserInfoDb = FinalDb.create(context, USERINFO_DB_NAME, true);
	}

	private static UserInfoDb s_instance = null;

	public static UserInfoDb getInstance(Context context) {
		if (s_instance == null) {
			s_instance = new UserInfoDb(context);
		}
		return s_instance;
	}

	/** 删除 用户信息缓存 */
	public void deleteCacheUser() {
		if (length() != 0)
			mUserInfoDb.deleteByWhere(UserData.class, null);
	}

	public void updateCacheUser(UserData userdata) {
		if (length() != 0)
			mUserInfoDb.update(userdata, null);
	}

	/** 保存 用户信息缓存 */
	public void saveCacheUser(UserData data) {
		mUserInfoDb.save(data);
	}

	public List<UserData> getAll() {
		List<UserData> datalist = mUserInfoDb.findAll(UserData.class);
		return datalist;
	}
	
	public UserData getOne() {
		List<UserData> datalist = mUserInfoDb.findAll(UserData.class);
		return datalist.size() > 0 ? datalist.get(0) : null;
	}

	/** 根据ID获得用户信息 **/
	public List<UserData> findAllByWhere(int user_id) {
		// user_id is an int, so the concatenated clause is always a plain number, for example
		// user_id = 42.
		List<UserData> userList = mUserInfoDb.findAllByWhere(UserData.class, "user_id = " + user_id);
		return userList;
	}

	/** 获得记录条数 */
	public int length() {
		List<UserData> datalist = mUserInfoDb.findAll(UserData.class);
		return datalist != null ? datalist.size() : 0;
	}

}
