/*
 * Plain stand-in for the AMap location SDK (a location device and service that can't be had
 * here): the error of a location result; 0 means none.
 */
package com.amap.api.location;

public class AMapException extends Exception {

	private final int errorCode;

	public AMapException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
