/*
 * Plain stand-in for the AMap location SDK (a location device and service that can't be had
 * here): a location result with its province and its error.
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

	private final String province;
	private final AMapException exception;

	public AMapLocation(String provider, String province, AMapException exception) {
		super(provider);
		this.province = province;
		this.exception = exception;
	}

	public String getProvince() {
		return province;
	}

	public AMapException getAMapException() {
		return exception;
	}
}
