/*
 * Process-wide static store for data shared between screens: update, share and help URLs; start-up
 * and update flags; maps and lists of ManagerData for the installed, ignored, update and download
 * views; a listener list; and a first-in-first-out queue of score toasts. clearManagerData empties
 * and nulls most collections, and initMap then recreates only the four maps, so the lists stay
 * null until other code assigns them. None of the collections is synchronized, so access from
 * several threads needs outside coordination.
 */
package com.ixsara.bean;

import com.ixsara.inter.MainInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 所有页面存放的数据
 */
public class PageData {

	/***
	 * 升级用URL地址
	 */
	public static String updateUrl;
	public static String clubberUrl;
	public static String updateInstruction;
	public static String shareUrl;
	public static String shareContent, helpUrl, aboutUrl;
	/***
	 * 启动页变量
	 */
	public static boolean sguide;
	public static String sword;

	/**
	 * 启动页界面点击跳转后启动应用
	 */
	public static boolean isGalleryMove;
	/**
	 * 是否有更新
	 */
	public static boolean hasUpdate;

	/**
	 * 是否是强制更新
	 */
	public static boolean updateForce = false;
	/**
	 * 更新状态
	 */
	public static int updateStatus = 1;

	/**
	 * 是否取消更新
	 */
	public static boolean isCancleUpdate;

	/**
	 * 是否是第一次登录
	 */
	public static boolean isFristGuide;
	/**
	 * 是否是快捷进入
	 */
	public static boolean isShortcut;

	/**
	 * 是否隐藏评论提示
	 */
	public static boolean isHiddenComment = false;

	/**
	 * 是否允许下载
	 */
	public static boolean isAllowDownload = true;

	/*** 广播序列 */

	public static String wl_timestamp = " ";

	/*** 是否开启挂件 */
	public static String wl_isopenwidget = "N";

	/*** 挂件广播序列 */
	public static String wl_mds = " ";

	/***
	 * 所有应用数据TAB集合
	 */
	public static HashMap<String, Integer> mTabMap = new HashMap<String, Integer>();

	/***
	 * 所有应用数据集合
	 */
	public static HashMap<String, ManagerData> mPackageMap = new HashMap<String, ManagerData>();

	/***
	 * 所有广告集合
	 */
	public static HashMap<String, Integer> mAdvMap = new HashMap<String, Integer>();

	/***
	 * 所有应用挂件集合
	 */
	public static HashMap<String, int[]> mWidgetMap = new HashMap<String, int[]>();

	/***
	 * 所有安装应用集合
	 */
	public static List<ManagerData> mAllPackageData;

	/***
	 * 所有进入挂件集合
	 */
	public static List<ManagerData> mPackageDatas;
	/***
	 * 所有安装进入忽略应用集合
	 */
	public static List<ManagerData> mAllIgnoreData;
	/***
	 * 所有未下载安装数据集合
	 */
	public static List<ManagerData> mAllUpdateData;
	/***
	 * 所有下载安装数据集合
	 */
	public static List<ManagerData> mAllDownloadData;

	public static MessageData mMessage;

	/***
	 * 所有有更新应用数据集合
	 */
	public static List<ManagerData> loopUpdate;

	/***
	 * 挂件用小数据集合
	 */
	public static List<ManagerData> loopWidget;

	/***
	 * 上报数据集合
	 */
	public static List<ReportItemData> mReportList;

	/*** 清空并释放管理数据集合 */
	public static void clearManagerData() {
		// Each collection is cleared before it is nulled, so any code still holding a reference
		// sees it empty. mAllIgnoreData, loopUpdate, loopWidget and mReportList are left
		// untouched.
		if (mAllPackageData != null) {
			mAllPackageData.clear();
		}
		mAllPackageData = null;
		if (mPackageDatas != null) {
			mPackageDatas.clear();
		}
		mPackageDatas = null;
		if (mAllUpdateData != null) {
			mAllUpdateData.clear();
		}
		mAllUpdateData = null;
		if (mAllDownloadData != null) {
			mAllDownloadData.clear();
		}
		mAllDownloadData = null;
		if (mTabMap != null) {
			mTabMap.clear();
		}
		mTabMap = null;
		if (mPackageMap != null) {
			mPackageMap.clear();
		}
		mPackageMap = null;
		if (mAdvMap != null) {
			mAdvMap.clear();
		}
		mAdvMap = null;
		if (mWidgetMap != null) {
			mWidgetMap.clear();
		}
		mWidgetMap = null;
	}

	/***
	 * 内存释放后重新初始化集合
	 */
	public static void initMap() {
		// Recreates only the maps that are null and keeps existing ones, so calling it again does
		// no harm.
		if (mTabMap == null) {
			mTabMap = new HashMap<String, Integer>();
		}
		if (mPackageMap == null) {
			mPackageMap = new HashMap<String, ManagerData>();
		}
		if (mAdvMap == null) {
			mAdvMap = new HashMap<String, Integer>();
		}
		if (mWidgetMap == null) {
			mWidgetMap = new HashMap<String, int[]>();
		}
	}

	/**
	 * Registered MainInterface listeners. Duplicates are allowed, remove takes out the first equal
	 * entry, and the 5 is only an initial capacity, not a limit.
	 */
	private static List<MainInterface> mainIlist = new ArrayList<MainInterface>(5);

	public static boolean addMainInterface(MainInterface i) {
		return mainIlist.add(i);
	}

	public static boolean removeMainInterface(MainInterface i) {
		return mainIlist.remove(i);
	}

	/**
	 * Returns the live list, not a copy, so changes made through it affect later refreshes.
	 */
	public static List<MainInterface> getMainList() {
		return mainIlist;
	}

	/**
	 * Calls refresh on each listener in registration order. A listener that adds or removes a
	 * listener during this loop makes the iterator throw ConcurrentModificationException.
	 */
	public static void refreshMainInterface(int action, String packageName) {
		for (final MainInterface i : mainIlist) {
			i.refresh(action, packageName);
		}
	}

	/**
	 * Queue of pending score toasts: addScoretoast appends to the end and GetScoreToast takes from
	 * the front.
	 */
	private static List<ReportItemData> scoretoastList = new ArrayList<ReportItemData>();

	public static boolean addScoretoast(ReportItemData i) {
		return scoretoastList.add(i);
	}

	public static ReportItemData GetScoreToast() {
		if (scoretoastList.size() == 0) {
			return null;
		}
		// remove(Object) drops the first equal element, which is this head, since ReportItemData
		// keeps identity equality. After two adds and two takes, the next call returns null.
		final ReportItemData result = scoretoastList.get(0);
		scoretoastList.remove(result);
		return result;
	}

	/**
	 * 是否有广告页
	 */
	public static boolean hasPop = false;

}
