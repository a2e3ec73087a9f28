/*
 * Static logging shortcuts that send each message to android.util.Log under the fixed tag
 * "AppStore" at the chosen level. They also hold shared constants.
 */
package com.ixsara.util;

import android.util.Log;

public class Tools {
	/**
	 * 全局的缓冲区
	 */
	public static final int GLOBLE_BUFFER_SIZE = 512 * 1024;
	public static final String TAG = "AppStore";
	/**
	 * None of the log methods here check this flag.
	 */
	public static final boolean DEBUG = true;
	
	public static void logd(String msg)
	  {
	    Log.d(TAG, msg);
	  }
	
	public static void loge(String msg)
	  {
	    Log.e(TAG, msg);
	  }
	
	public static void loge(Throwable tr)
	  {
	    // Logs an empty message together with the throwable's stack trace.
	    Log.e(TAG, "", tr);
	  }

	public static void logi(String msg)
	  {
	    Log.i(TAG, msg);
	  }

	public static void logv(String msg)
	  {
	    Log.v(TAG, msg);
	  }

	public static void logw(String msg)
	  {
	    Log.w(TAG, msg);
	  }
}
