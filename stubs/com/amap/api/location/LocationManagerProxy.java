/*
 * Plain stand-in for the AMap location SDK (a location device and service that can't be had
 * here). requestLocationData answers the listener once, on the main thread: with the province
 * in the system property amap.province and error code 0, or, with the property unset, with
 * no province and a non-zero error code. A listener removed (or the proxy destroyed) before
 * then hears nothing.
 */
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LocationManagerProxy {

	private boolean gpsEnable = true;
	private AMapLocationListener listener;

	private LocationManagerProxy() {
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy();
	}

	public void setGpsEnable(boolean enable) {
		gpsEnable = enable;
	}

	public void requestLocationData(final String provider, long minTime, float minDistance,
			final AMapLocationListener listener) {
		final String province = System.getProperty("amap.province");
		this.listener = listener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (LocationManagerProxy.this.listener != listener) {
					return;
				}
				String from = gpsEnable ? "gps" : provider;
				if (province == null || province.isEmpty()) {
					listener.onLocationChanged(new AMapLocation(from, null,
							new AMapException(12, "no location: amap.province is not set")));
				} else {
					listener.onLocationChanged(new AMapLocation(from, province, new AMapException(0, "")));
				}
			}
		});
	}

	public void removeUpdates(AMapLocationListener listener) {
		if (this.listener == listener) {
			this.listener = null;
		}
	}

	public void destroy() {
		listener = null;
	}
}
