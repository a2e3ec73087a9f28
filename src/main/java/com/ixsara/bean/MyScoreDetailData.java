/*
 * Plain holder for one score detail row with orderid, tital, Type, size and date fields.
 */
package com.ixsara.bean;

public class MyScoreDetailData {
	public String orderid;
	public String tital;
	public int Type;
	public String size;
	public String date;
}
