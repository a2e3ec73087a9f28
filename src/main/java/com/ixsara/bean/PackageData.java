/*
 * Adds installed-package details to FileData: code, cache and data sizes, name, label, size text,
 * version, a transient icon, a layout type and status flags. isSignErr starts true while every
 * other flag starts false, so it must be cleared explicitly.
 */
package com.ixsara.bean;

import android.graphics.Bitmap;

public class PackageData extends FileData {

	/*****************************************
	 * **************************************
	 * 操作类型
	 ****************************************/
	public int iOperationType;

	public long lCodeSize;

	public long lCacheSize;

	public long lDataSize;

	public String strPackageName;

	public String strPackageLabel;

	public String strPackageSize;

	public String strPackageVersionName;

	public int iPackageVersionCode;

	public transient Bitmap bmpPackageIcon;

	public int iLayoutType;

	public boolean isInstalled, isSignErr = true, isSystemPackage, isHaveUpdate, isIgnore, isInDownload;
}
