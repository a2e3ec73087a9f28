/*
 * Plain message holder with type, name, content, id, icon and URL strings and an int icon.
 */
package com.ixsara.bean;

/**
 * 消息
 */
public class MsaData {
	public String strType, strName, strContent, strId, strIcon, strUrl;
	public int iIcon;
}
