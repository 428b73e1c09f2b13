/*
 * Started service that takes one network-based location fix from the AMap SDK and asks a web
 * endpoint for the province record that matches the located province name. It broadcasts the
 * result with action com.weltetia.action.BroadcastLocation. Results pass through mHandler: what 3
 * carries the province JSON, and 4 means the server gave no usable answer, so nothing is
 * broadcast. what 6 means the fix or the request failed, and a fixed fallback name with id -1 is
 * sent instead. The service stops itself right after handling the first fix.
 */
package com.weltetia.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.weltetia.utils.WlUtil;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class LocationService extends Service implements AMapLocationListener {
	private LocationManagerProxy mLocationManagerProxy;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		mLocationManagerProxy = LocationManagerProxy.getInstance(this);

		// GPS is switched off and the "lbs" provider is requested, so fixes come from network
		// positioning only. Updates are asked for every 60 * 1000 ms with a minimum distance of
		// 15, but onLocationChanged stops the service after the first fix.
		mLocationManagerProxy.setGpsEnable(false);

		mLocationManagerProxy.requestLocationData("lbs", 60 * 1000, 15, this);
	}

	@Override
	public void onDestroy() {
		mLocationManagerProxy.removeUpdates(this);
		mLocationManagerProxy.destroy();
		super.onDestroy();
	}

	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// An error code of 0 counts as success. A null location or any other code goes straight to
		// the fallback broadcast through what 6.
		if (amapLocation != null && amapLocation.getAMapException().getErrorCode() == 0) {
			String provinceName = amapLocation.getProvince();
			String urlString = "http://www.newsportal.example/weltetia/area/getAreaByProvinceName?provincename=" + provinceName;
			// 请求省份信息
			FinalHttp fh = new FinalHttp();
			fh.get(urlString, new AjaxCallBack() {

				@Override
				public void onLoading(long count, long current) {
				}

				@Override
				public void onSuccess(Object t) {
					handleResponse(t.toString());
				}

				@Override
				public void onStart() {
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					mHandler.sendEmptyMessage(6);
				}
			});
		} else {
			mHandler.sendEmptyMessage(6);
		}

		// stopSelf is called right after the request is started, without waiting for its callback.
		stopSelf();
	}

	public void handleResponse(String response) {
		try {
			// An empty response posts no message. A JSON parse error is only printed and also
			// posts nothing, so no broadcast follows.
			if (WlUtil.isNotEmpty(response)) {
				JSONObject obj = new JSONObject(response);
				boolean success = obj.optBoolean("success");
				if (success) {
					JSONObject province = obj.optJSONObject("ret");
					if (province != null) {
						Message msg = Message.obtain();
						msg.obj = province;
						msg.what = 3;
						mHandler.sendMessage(msg);
					} else {
						mHandler.sendEmptyMessage(4);
					}
				} else {
					mHandler.sendEmptyMessage(4);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			int what = msg.what;
			Intent intent = new Intent();
			intent.setAction("com.weltetia.action.BroadcastLocation");
			switch (what) {
			case 3:
				JSONObject obj = (JSONObject)msg.obj;
				// optInt turns a missing id into 0, which differs from the -1 that the fallback
				// case sends.
				int provinceid = obj.optInt("id");
				String provincename = obj.optString("provincename");
				intent.putExtra("provincename", provincename);
				intent.putExtra("provinceid", provinceid);
				LocationService.this.sendBroadcast(intent);
				break;
			case 4:
				break;
			case 6:
				intent.putExtra("provincename", "意大利");
				intent.putExtra("provinceid", -1);
				LocationService.this.sendBroadcast(intent);
				break;
			}
		}
	};
}
