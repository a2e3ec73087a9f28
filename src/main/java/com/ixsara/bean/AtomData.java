/*
 * Process-wide static store of device, network and client details that other classes read and
 * write directly, with no synchronization. Several strings (imei, imsi, nets, phone, memc, serid)
 * start as a single space rather than null, so reading them before they are filled gives a
 * non-null value. The other strings, such as area and packageName, start null, and the int fields
 * start at zero.
 */
package com.ixsara.bean;

public class AtomData {

	public static String imei = " ";

	public static String imsi = " ";

	public static String nets = " ";

	public static String area;

	public static String packageName;

	public static String phone = " ";

	public static String memc = " ";

	public static String platform;

	public static String sysvs;

	public static String versionName;

	public static int versionCode;

	public static String link;

	public static String lacode;

	public static String cellid;

	public static String mcode;

	public static String ncode;

	public static String screen;

	public static String checkua;

	public static String smsce;

	public static String language;

	public static String uid;

	public static String content;

	public static String ua;

	public static String state;

	public static String serid = " ";

	public static String type;

	public static boolean value;

	public static boolean ischeckua = false;

	public static boolean showToast = false;

	public static String promote;

	public static int iScreenHeight;

	public static int iScreenWitch;
}
