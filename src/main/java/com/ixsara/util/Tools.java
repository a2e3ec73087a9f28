package com.ixsara.util;

import android.util.Log;

/**
 * Thin wrappers that send every message to Logcat under the AppStore tag.
 */
public class Tools {
	/**
	 * 全局的缓冲区
	 */
	public static final int GLOBLE_BUFFER_SIZE = 512 * 1024;
	public static final String TAG = "AppStore";
	public static final boolean DEBUG = true;
	
	public static void logd(String paramString)
	  {
	    Log.d(TAG, paramString);
	  }
	
	public static void loge(String paramString)
	  {
	    Log.e(TAG, paramString);
	  }
	
	/**
	 * Logs only the stack trace, with an empty message.
	 */
	public static void loge(Throwable paramThrowable)
	  {
	    Log.e(TAG, "", paramThrowable);
	  }

	public static void logi(String paramString)
	  {
	    Log.i(TAG, paramString);
	  }

	public static void logv(String paramString)
	  {
	    Log.v(TAG, paramString);
	  }

	public static void logw(String paramString)
	  {
	    Log.w(TAG, paramString);
	  }
}
