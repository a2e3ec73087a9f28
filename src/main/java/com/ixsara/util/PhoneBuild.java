/*
 * Holds device build values in public static fields and logs each one at debug level when an
 * instance is created. It can also write them to the private preferences file "PhoneBuild". An
 * instance keeps only the Context, which saving needs. The values are shared by all instances and
 * are read here, never set.
 */
package com.ixsara.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 *   log and save the phone build fields
 *
 */
public class PhoneBuild {
	/**
	 * Used by SaveData to open the preferences file.
	 */
	public Context mContext;
	/**
	 * Read as they stand at log or save time; a String field not yet assigned logs as "null".
	 */
	public static String BOARD;
	public static String BOOTLOADER;
	public static String BRAND;
	public static String CPU_ABI;
	public static String CPU_ABI2;
	public static String DEVICE;
	public static String DISPLAY;
	public static String FINGERPRINT;
	public static String HARDWARE;
	public static String HOST;
	public static String ID;
	public static String MANUFACTURER;
	public static String MODEL;
	public static String PRODUCT;
	public static String RADIO;
	public static String SERIAL;
	public static String TAGS;
	public static long TIME;
	public static String TYPE;
	public static String UNKNOWN;
	public static String USER;
	public static String CODENAME;
	public static String INCREMENTAL;
	public static String RELEASE;
	public static String SDK;
	
	/**
	 * Integer fields, logged like the strings and saved with putInt; TIME above is saved with
	 * putLong.
	 */
	public static int SDK_INT;
	public static int BASE;
	public static int BASE_1_1;
	public static int CUPCAKE;
	public static int CUR_DEVELOPMENT;
	public static int DONUT;
	public static int ECLAIR;
	public static int ECLAIR_0_1;
	public static int ECLAIR_MR1;
	public static int FROYO;
	public static int GINGERBREAD;
	public static int GINGERBREAD_MR1;
	
	/**
	 * Every log line goes to logcat under the tag "Test".
	 */
	private final static String mTag = "Test";
    private final static boolean isDebug = true;
	/**
	 * Logging runs inside the constructor, so the static fields must be filled before an instance
	 * is made for the log to show real values.
	 */
	public PhoneBuild(Context context){
		mContext = context;
		PrintLog();
	}
	/**
	 * Writes one debug line per field in "NAME:  value" form.
	 */
	private void PrintLog(){
		Log.d(mTag, "BOARD:  " + BOARD);
		Log.d(mTag, "BOOTLOADER:  " + BOOTLOADER);
		Log.d(mTag, "BRAND:  " + BRAND);
		Log.d(mTag, "CPU_ABI:  " + CPU_ABI);
		Log.d(mTag, "CPU_ABI2:  " + CPU_ABI2);
		Log.d(mTag, "DEVICE:  " + DEVICE);
		Log.d(mTag, "DISPLAY:  " + DISPLAY);
		Log.d(mTag, "FINGERPRINT:  " + FINGERPRINT);
		Log.d(mTag, "HARDWARE:  " + HARDWARE);
		Log.d(mTag, "HOST:  " + HOST);
		Log.d(mTag, "ID:  " + ID);
		Log.d(mTag, "MANUFACTURER:  " + MANUFACTURER);
		// phone model
		Log.d(mTag, "MODEL:  " + MODEL);
		Log.d(mTag, "PRODUCT:  " + PRODUCT);
		Log.d(mTag, "RADIO:  " + RADIO);
		Log.d(mTag, "SERIAL:  " + SERIAL);
		Log.d(mTag, "TAGS:  " + TAGS);
		Log.d(mTag, "TIME:  " + TIME);
		Log.d(mTag, "TYPE:  " + TYPE);
		Log.d(mTag, "UNKNOWN:  " +UNKNOWN );
		Log.d(mTag, "USER:  " + USER);
		Log.d(mTag, "CODENAME:  " + CODENAME);
		Log.d(mTag, "INCREMENTAL:  " + INCREMENTAL);
		Log.d(mTag, "RELEASE:  " + RELEASE);
		Log.d(mTag, "SDK:  " + SDK);
		Log.d(mTag, "SDK_INT:  " + SDK_INT);
		
		Log.d(mTag, "BASE:  " + BASE);
		Log.d(mTag, "BASE_1_1:  " + BASE_1_1);
		Log.d(mTag, "BASE:  " + CUPCAKE);
		Log.d(mTag, "CUR_DEVELOPMENT" + CUR_DEVELOPMENT);
		Log.d(mTag, "DONUT:  " + DONUT);
		Log.d(mTag, "ECLAIR:  " + ECLAIR);
		Log.d(mTag, "ECLAIR_0_1:  " + ECLAIR_0_1);
		Log.d(mTag, "ECLAIR_MR1:  " + ECLAIR_MR1);
		Log.d(mTag, "FROYO:  " + FROYO);
		Log.d(mTag, "GINGERBREAD:  " + GINGERBREAD);
		Log.d(mTag, "GINGERBREAD_MR1:  " + GINGERBREAD_MR1);
	}
	private void SaveData(){
		// Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
		SharedPreferences.Editor editor = mContext.getSharedPreferences("PhoneBuild", 0).edit();
		
		editor.putString(BOARD,BOARD);
		editor.putString(BOOTLOADER,BOOTLOADER);
		editor.putString(BRAND,BRAND);
		editor.putString(CPU_ABI,CPU_ABI);
		editor.putString(CPU_ABI2, CPU_ABI2);
		editor.putString(DEVICE,DEVICE);
		editor.putString(DISPLAY,DISPLAY);
		editor.putString(FINGERPRINT,FINGERPRINT);
		editor.putString(HARDWARE,HARDWARE);
		editor.putString(HOST,HOST);
		editor.putString(ID,ID);
		editor.putString(MANUFACTURER, MANUFACTURER);
		// phone model
		editor.putString(MODEL, MODEL);
		editor.putString(PRODUCT, PRODUCT);
		editor.putString(RADIO, RADIO);
		editor.putString(SERIAL,SERIAL);
		editor.putString(TAGS,TAGS);
		editor.putLong(String.valueOf(TIME), TIME);
		editor.putString(TYPE,TYPE);
		editor.putString(UNKNOWN, UNKNOWN);
		editor.putString(USER, USER);
		editor.putString(CODENAME, CODENAME);
		editor.putString(INCREMENTAL, INCREMENTAL);
		editor.putString(RELEASE, RELEASE);
		editor.putString(SDK, SDK);
		editor.putInt(String.valueOf(SDK_INT), SDK_INT);

		editor.putInt(String.valueOf(BASE), BASE);
		editor.putInt(String.valueOf(BASE_1_1), BASE_1_1);
		editor.putInt(String.valueOf(CUPCAKE), CUPCAKE);
		editor.putInt(String.valueOf(CUR_DEVELOPMENT), CUR_DEVELOPMENT);
		editor.putInt(String.valueOf(DONUT), DONUT);
		editor.putInt(String.valueOf(ECLAIR), ECLAIR);
		editor.putInt(String.valueOf(ECLAIR_0_1), ECLAIR_0_1);
		editor.putInt(String.valueOf(ECLAIR_MR1), ECLAIR_MR1);
		editor.putInt(String.valueOf(FROYO), FROYO);
		editor.putInt(String.valueOf(GINGERBREAD), GINGERBREAD);
		editor.putInt(String.valueOf(GINGERBREAD_MR1), GINGERBREAD_MR1);
		// commit writes synchronously and returns only after the file is saved, so it blocks the
		// calling thread.
		editor.commit();
		
	}
}
