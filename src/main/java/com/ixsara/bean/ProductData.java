/*
 * Serializable product entry for lists and details, holding display strings, a version, status
 * codes and a layout type that defaults to LAYOUTTYPE_DEFAULT. rightProductData can link a second
 * entry, which is serialized together with this one.
 */
package com.ixsara.bean;

import java.io.Serializable;

public class ProductData implements Serializable {

	public String strId;
	public String strType;
	public String strName;
	public String strVersionName;
	public String strIconUrl;
	public String strMade;
	public String strFee;
	public String strPackageName;
	public String strAd;
	public String strPartentId;
	public String strDownloadUrl;
	public int strScore;
	public int iAppStatus;
	public int iVersionCode;
	public int iLayoutType = ConfigData.LAYOUTTYPE_DEFAULT;
	public int iFileStatus;
	public int iFileOperation;
	public boolean bRequestIcon;
	public String strStatisticParam;
	public ProductData rightProductData;
}
