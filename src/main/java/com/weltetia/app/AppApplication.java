/*
 * Process-wide singleton. onCreate stores the instance and sets up the image loader with default
 * settings before any screen uses it.
 */
package com.weltetia.app;

import android.app.Activity;
import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.LinkedList;
import java.util.List;

public class AppApplication extends Application {

	/**
	 * Null until onCreate runs, and getInstance returns whatever is stored here.
	 */
	private static AppApplication instance;
	// 打开过的界面
	private List<Activity> activityList = new LinkedList<Activity>();

	public static AppApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}
}
