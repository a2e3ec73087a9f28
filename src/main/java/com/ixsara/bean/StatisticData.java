/*
 * Collects statistic entries in static lists. addProductData copies id, name, package name and
 * version into a new ProductData whose type is set to uninstall, so later changes to the original
 * do not alter the stored entry.
 */
package com.ixsara.bean;

import java.util.ArrayList;

public class StatisticData {

	static ArrayList<ProductData> proList = new ArrayList<ProductData>();
	static ArrayList<ProductData> advlist = new ArrayList<ProductData>();
	static ArrayList<ProductData> widgetlist = new ArrayList<ProductData>();

	public static void addProductData(ProductData data) {
		final ProductData mData = new ProductData();
		mData.strId = data.strId;
		mData.strName = data.strName;
		mData.strPackageName = data.strPackageName;
		mData.strVersionName = data.strVersionName;
		mData.strType = "uninstall";
		proList.add(mData);
	}
}
