/*
 * Detail page data for one product: text fields, a fee string defaulting to 免费, the base
 * ProductData, and picture, comment and recommendation lists that the constructor creates empty,
 * so callers can add to them without null checks.
 */
package com.ixsara.bean;

import java.util.ArrayList;

public class DetailData {

	public String strDesc, strCots, strDownloadUrl, strUpdatetime, strVersion;
	public String scorenum;
	public String strDownloadCounts;
	public String strFee = "免费";
	public ProductData proData;

	public ArrayList<AdvData> picList;

	public ArrayList<Comment> commentList;

	public ArrayList<ProductData> recommendList;

	/**
	 * Comment is an inner, non-static class, so creating one needs an enclosing DetailData, and
	 * this method supplies that instance.
	 */
	public Comment getInstanceComment() {
		return new Comment();
	}

	public class Comment {
		public String strCuser;
		public String strTime;
		public String strContent;
		public int iCscore;
	}

	public DetailData() {
		picList = new ArrayList<AdvData>();
		commentList = new ArrayList<Comment>();
		recommendList = new ArrayList<ProductData>();
	}
}
