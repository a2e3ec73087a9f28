/*
 * Serializable record of one app install: phone, package name, app id, statistic parameter and
 * actfrom fields.
 */
package com.ixsara.bean;

import java.io.Serializable;

public class AppinstallData implements Serializable {
	public String phone;
	public String pkgname;
	public String appid;
	public String statisticparam;
	public String actfrom;
}
