/*
 * Plain holder for one order: number, date, content, score and its ScoreProductData.
 */
package com.ixsara.bean;

public class OrderdetailData {

	public String orderNum;
	public String orderDate;
	public String orderContent;
	public String orderScore;
	public ScoreProductData product;
}
