/*
 * Plain stand-in for the Umeng share SDK (a share and sign-in service that can't be had
 * here): the Weibo sign-in handler, which does nothing here.
 */
package com.umeng.socialize.sso;

public class SinaSsoHandler {
}
