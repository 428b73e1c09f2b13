/*
 * Stores the signed-in user's fields, a bound account string and a chosen area in one private
 * preferences file named "weltetia", and reads them back into UserData and AreaData objects.
 * getInstance creates a single shared instance on its first call and returns that same instance
 * afterwards, keeping the Context it was first given. Every write goes through an editor and
 * commit(), so the values are written synchronously before the method returns.
 */
package com.weltetia.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.weltetia.model.AreaData;
import com.weltetia.model.UserData;

public class SharePreferenceUtils {
	
	/**
	 * Null until the first getInstance call, then shared by every caller.
	 */
	private static SharePreferenceUtils sharePreferenceUtils = null;
	private SharedPreferences mSharePreference = null;
	private Context mContext = null;
	
	private SharePreferenceUtils(Context context){
		this.mContext = context;
		mSharePreference = mContext.getSharedPreferences("weltetia", Context.MODE_PRIVATE);
	}
	
	/**
	 * Later calls ignore their context argument and return the instance built from the first one.
	 */
	public static SharePreferenceUtils getInstance(Context context){
		if(sharePreferenceUtils == null)
			sharePreferenceUtils = new SharePreferenceUtils(context);
		return sharePreferenceUtils;
	}
	
	public void saveUser(UserData userdata){
		if(sharePreferenceUtils != null){
			SharedPreferences.Editor editor = mSharePreference.edit();
			editor.putInt("user_id", userdata.getUser_id());
			editor.putString("user_name", userdata.getUser_name());
			editor.putString("login_time", userdata.getLogin_time());
			editor.putString("login_pass", userdata.getUser_pass());
			editor.commit();
		}
	}
	
	/**
	 * Missing keys give an id of 0 and a null name and password; login_time is stored by saveUser
	 * but is not read back here.
	 */
	public UserData getUser(){
		int user_id = mSharePreference.getInt("user_id", 0);
		String user_name = mSharePreference.getString("user_name", null);
		String user_pass = mSharePreference.getString("login_pass", null);
		UserData userdata = new UserData();
		if(user_name != null && !"".equals(user_name))
			userdata.setUser_name(user_name);
		userdata.setUser_id(user_id);
		userdata.setUser_name(user_name);
		userdata.setUser_pass(user_pass);
		return userdata;
	}
	
	public void saveBingAccount(String account){
		if(sharePreferenceUtils != null){
			SharedPreferences.Editor editor = mSharePreference.edit();
			editor.putString("bingaccount", account);
			editor.commit();
		}
	}
	
	public void clearAll(){
		if(sharePreferenceUtils != null){
			SharedPreferences.Editor editor = mSharePreference.edit();
			editor.clear();
			editor.commit();
		}
	}
	
	/**
	 * Removes only the four user keys, so the bound account and the area survive, unlike clearAll,
	 * which empties the whole file.
	 */
	public void clearUser(){
		if(sharePreferenceUtils != null){
			SharedPreferences.Editor editor = mSharePreference.edit();
			editor.remove("user_id");
			editor.remove("user_name");
			editor.remove("login_time");
			editor.remove("login_pass");
			editor.commit();
		}
	}
	
	/**
	 * An empty stored string is reported as null, so callers need to test only for null.
	 */
	public String getAccount(){
		String account = mSharePreference.getString("bingaccount", null);
		if(account == null || "".equals(account))
			account = null;
		return account;
	}
	
	/**
	 * Without a saved area the id comes back as -1 and the name is left unset on the new AreaData.
	 */
	public AreaData getAreaData(){
		String area_name =mSharePreference.getString("area_name", null);
	    int area_id = mSharePreference.getInt("area_id", -1);
	    AreaData area = new AreaData();
	    if(area_name != null && !"".equals(area_name))
	    	area.setAreaname(area_name);
	    area.setId(area_id);
		return area;
	}
	
	public void saveAreaData(AreaData area){
		// A null area writes nothing and leaves the previously saved id and name in place.
		if(sharePreferenceUtils != null && area != null){
			SharedPreferences.Editor editor = mSharePreference.edit();
			editor.putInt("area_id", area.getId());
			editor.putString("area_name", area.getAreaname());
			editor.commit();
		}
	}
}
