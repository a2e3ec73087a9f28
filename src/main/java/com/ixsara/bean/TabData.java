/*
 * Serializable tab entry with id, parent id, name, type, icon, tag and mds strings; its Bitmap is
 * transient and is not serialized.
 */
package com.ixsara.bean;

import android.graphics.Bitmap;

import java.io.Serializable;

public class TabData implements Serializable {
	public String id;
	public String parentId;
	public String name;
	public String type;
	public String icon;
	public String tag;
	public String mds;
	public transient Bitmap bitm;
}
