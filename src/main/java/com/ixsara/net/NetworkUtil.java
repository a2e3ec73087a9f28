/*
 * Caches a lowercase label for the active network in a static field, which HttpUrlConnect reads
 * through the no-argument getNetworkType. Both Context methods refresh it: "wifi" for Wi-Fi,
 * otherwise the network's lowercased extra info, and "" when no network is available or it has no
 * extra info.
 */
package com.ixsara.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {
	private static String NetworkType = "";
	/**
	 * Returns true for any available network, even when the stored label is "".
	 */
	public static boolean isNetWorking(Context mContext) {
		ConnectivityManager mConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mActiveNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		if (mActiveNetworkInfo == null || !mActiveNetworkInfo.isAvailable()) {
			NetworkType = "";
			return false;

		} else {
			if (mActiveNetworkInfo.getTypeName().equals("WIFI")) {
				NetworkType = mActiveNetworkInfo.getTypeName().toLowerCase();
			} else if (mActiveNetworkInfo.getExtraInfo() == null) {
				NetworkType = "";
			} else {
				NetworkType = mActiveNetworkInfo.getExtraInfo().toLowerCase();
			}
			return true;
		}
	}
	public static String getNetworkType(Context mContext) {
		ConnectivityManager mConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mActiveNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		if (mActiveNetworkInfo == null || !mActiveNetworkInfo.isAvailable()) {
			NetworkType = "";
			return NetworkType;

		} else {
			if (mActiveNetworkInfo.getTypeName().equals("WIFI")) {
				NetworkType = mActiveNetworkInfo.getTypeName().toLowerCase();
			} else if (mActiveNetworkInfo.getExtraInfo() == null) {
				NetworkType = "";
			} else {
				NetworkType = mActiveNetworkInfo.getExtraInfo().toLowerCase();
			}
			return NetworkType;
		}
	}
	/**
	 * 获取网络类型
	 */
	public static String getNetworkType(){
		return NetworkType;
	}
}
