/*
 * Plain holder for an exchangeable product: icon, id, name, description, score string, reserve and
 * an AdvData image list that starts null.
 */
package com.ixsara.bean;

import java.util.ArrayList;

public class ScoreProductData {

	public String producticon;
	public String productId;
	public String productName;
	public String productdesc;
	public String exchangescore;
	public ArrayList<AdvData> imgList;
	public String reserve;
}
