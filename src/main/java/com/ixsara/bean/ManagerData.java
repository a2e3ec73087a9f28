/*
 * Package entry for the manager lists that adds server-side fields (id, name, type, version,
 * download URL, score, state, package name) and update flags to PackageData. Its icon Bitmap is
 * transient, so serialized copies such as the saved ignore list drop it.
 */
package com.ixsara.bean;

import android.graphics.Bitmap;

public class ManagerData extends PackageData {

	public String strManagerId, strManagerName, strManagerType, strManagerIconUrl, strManagerFree, strManagerMade, strManagerVersionName, strManagerDownloadUrl;
	public String strManagerAd;
	public String strStatisticparam;
	public String strStatisticparam2;
	public int iManagerState;
	public int iManagerVersionCode;
	public int iManagerScore;
	public transient Bitmap bmpManagerIcon;
	public String strManagerPackageName;
	public boolean isdlg;
	public boolean isUpdataBtnRequesting = false;
	public boolean isUpdateData;// 有更新标识

}
