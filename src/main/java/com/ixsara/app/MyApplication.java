/*
 * Keeps the application Context in a static field set in onCreate; getContext returns null until
 * that has run.
 */
package com.ixsara.app;

import android.app.Application;
import android.content.Context;

/**
 * 应用对象，提供全局Context
 */
public class MyApplication extends Application {

	private static Context mContext;

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getApplicationContext();
	}

	public static Context getContext() {
		return mContext;
	}
}
