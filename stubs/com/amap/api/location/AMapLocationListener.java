/*
 * Plain stand-in for the AMap location SDK (a location device and service that can't be had
 * here): the listener LocationManagerProxy answers.
 */
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {

	void onLocationChanged(AMapLocation location);
}
