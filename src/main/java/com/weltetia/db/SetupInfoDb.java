/*
 * Stores the app's basic setup record, SetUpData, in setupinfo.db through FinalDb behind one
 * lazily created instance. Callers save a record with saveCacheSetup and update it once length()
 * shows the table is not empty. They read it back with getOne, which gives the first row, or null
 * when there is none.
 */
package com.weltetia.db;

import android.content.Context;

import com.weltetia.model.SetUpData;

import java.util.List;

import net.tsz.afinal.FinalDb;

public class SetupInfoDb {
	// 基础设置
	private FinalDb mSetupInfoDb = null;
	private Context mContext = null;

	private static final String SETUPINFO_DB_NAME = "setupinfo.db";

	private SetupInfoDb(Context context) {
		super();
		mContext = context;
		mSetupInfoDb = FinalDb.create(context, SETUPINFO_DB_NAME, true);
	}

	private static SetupInfoDb s_instance = null;

	public static SetupInfoDb getInstance(Context context) {
		if (s_instance == null) {
			s_instance = new SetupInfoDb(context);
		}
		return s_instance;
	}

	public List<SetUpData> getAll() {
		List<SetUpData> datalist = mSetupInfoDb.findAll(SetUpData.class);
		return datalist;
	}
	
	public SetUpData getOne() {
		List<SetUpData> datalist = mSetupInfoDb.findAll(SetUpData.class);
		return datalist.size() > 0 ? datalist.get(0) : null;
	}
	
    /** 更新 设置信息缓存 */
    public void updateCacheSetup(SetUpData data){
   	 
   	 // With no stored row the update is skipped, so the first record must be written through
   	 // saveCacheSetup.
   	 if(length() != 0){
   		mSetupInfoDb.update(data, null);
   	 }
    }
	
	/** 保存 设置信息缓存 */
	public void saveCacheSetup(SetUpData data) {
		mSetupInfoDb.save(data);
	}
	
	public int length(){
		List<SetUpData> datalist = mSetupInfoDb.findAll(SetUpData.class);
		return datalist!=null?datalist.size():0;
	}
}
