/*
 * Pairs a report type with an id, and the no-argument constructor leaves both null.
 */
package com.ixsara.bean;

/**
 * 上报数据
 */
public class ReportItemData {

	public String type;
	public String rid;

	public ReportItemData(String type, String rid) {
		this.type = type;
		this.rid = rid;
	}

	public ReportItemData() {
	}
}
