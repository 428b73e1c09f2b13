package com.weltetia;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
