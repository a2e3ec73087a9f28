/*
 * Plain field holder for a listed item: id, name, type, parent id, icon URL, a loaded icon Bitmap
 * and an icon-request flag.
 */
package com.ixsara.bean;

import android.graphics.Bitmap;

public class AdvData {
	public String strIconUrl;
	public String strId;
	public String strName;
	public String strType;

	public String strPartentId;
	public String strStatisticParam;

	public Bitmap bIcon;

	public boolean bRequestIcon;
}
