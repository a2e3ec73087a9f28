/*
 * One settings row with a name, an on/off value, a type, info text and a layout type defaulting to
 * LAYOUTTYPE_SETTING. The static setting_ flags hold switch states shared across the process and
 * are separate from each row's value field.
 */
package com.ixsara.bean;

/***
 * <p>
 * Title: SettingData.java
 * </p>
 * <p>
 * Description: 设置数据模型
 * </p>
 * 
 */
public class SettingData {
	/*** 名字 */
	public String name;
	/*** 开关 */
	public boolean value;
	public String type;
	public String info;
	public int iLayoutType = ConfigData.LAYOUTTYPE_SETTING;

	public static boolean setting_screenshots;
	public static boolean setting_update;
	public static boolean setting_listview;
	public static boolean setting_notify;
	public static boolean setting_downloadbell;
	public static boolean setting_downloadicon;

	public SettingData(String name, String type, String info, boolean value) {
		this.name = name;
		this.type = type;
		this.info = info;
		this.value = value;
	}
}
