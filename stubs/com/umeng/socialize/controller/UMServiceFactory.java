/*
 * Plain stand-in for the Umeng share SDK (a share and sign-in service that can't be had
 * here): hands out the share service.
 */
package com.umeng.socialize.controller;

public class UMServiceFactory {

	public static UMSocialService getUMSocialService(String descriptor) {
		return new UMSocialService();
	}
}
