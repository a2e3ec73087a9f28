/*
 * Static constants and a few mutable statics shared across the app: the config file name, a debug
 * switch, folder paths, request action names, task and action codes for Handler messages and
 * broadcasts, timing intervals in milliseconds, and list layout types. The task codes and the
 * action codes both start at zero and overlap, so a receiver must know which set an integer
 * belongs to. The timing values fit easily in an int: ONEDAY24HOUR is 24*60*60*1000 = 86,400,000,
 * BOOTTIME is 180,000 and WIDGETLOOPTIME is 3,000. The non-final fields isstatistics,
 * sp_userinstallapp, timestamp, mds, smds and sdcardpath are shared by every reader and can be
 * changed at run time.
 */
package com.ixsara.bean;

/**
 * 系统分割中间值
 */
public class ConfigData {
	/***
	 * 配置文件
	 */
	public static final String fileName = "config2";
	/***
	 * 调试标识
	 */
	public static final boolean isDebug = false;
	/***
	 * 是否启动统计功能
	 */
	public static boolean isstatistics = true;

	/***
	 * SP:存放手动安装应用包名集合
	 */
	public static String sp_userinstallapp = "sp_userinstallapp";

	/***
	 * 程序安装临时目录
	 */
	public static final String FOLDER_INSTALL = "tyinstall";

	/*** ICONS存放目录 */
	public static final String FOLDER_ICONS = "/zshiliu/.Picture/";

	/*** APPS存放目录 */
	public static final String FOLDER_APPS = "/zshiliu/Application/";

	/*** PROTOCELS存放目录 */
	public static final String FOLDER_PROTOCEL = "/zshiliu/Protocel/";
	/*** 安装应用log存放目录 */
	public static final String INSTALLAPPSLOG = "/log.dat";
	/*** 安装应用log id结合存放目录 */
	public static final String INSTALLAPPSIDFILE = "/id.txt";

	/**
	 * These request action keywords are compile-time String constants, so their values are inlined
	 * into the classes that use them, and changing one requires those callers to be rebuilt.
	 */
	public static final String REQUEST_SORTACTION = "sortlist";
	public static final String REQUEST_ADVACTION = "reslist";
	public static final String REQUEST_TABACTION = "serlist";
	public static final String REQUEST_MYSCORE = "userscore";
	/*** 统计时间包含 */
	public static String timestamp;
	/*** 统计md5包含 */
	public static String mds;
	/*** 统计md5包含 */
	public static String smds;

	/**
	 * Has no initializer, so it stays null until some code assigns it, and readers must not assume
	 * it has a value at start-up.
	 */
	public static String sdcardpath;

	/*****************************************
	 * **************************************
	 * 写在Handler的分割，以下是任务类型值
	 ****************************************/
	/*** 无限循环 */
	public static final int TASK_DEFAULT = 0;
	/*** 小挂件循环 */
	public static final int TASK_WIDLOOP = 1;
	/*** 注册挂件 */
	public static final int TASK_WIDGET_REGISTER = 2;
	/*** 取消 */
	public static final int TASK_WIDGET_UNREGISTER = 3;
	/*** 开机 */
	public static final int TASK_WIDGET_BOOT = 4;
	/***
	 * 小挂件循环 安装的时候弹出dialog 显示管理的更新按钮要先与联网请求后 释放变量使按钮变成更新
	 **/
	public static final int TASK_WIDLOOP_NET = 5;

	/*****************************************
	 * **************************************
	 * 写在Action的分割，以下是命令类型值
	 ****************************************/

	/*** 命令：广播连接Service */
	public static final int ACTION_CONNECT = 0;
	/*** 广播更新类型：产品 */
	public static final int ACTION_PRODUCT = 1;
	/*** 广播更新类型：管理 */
	public static final int ACTION_MANAGER = 2;
	/*** 广播更新类型：产品管理 */
	public static final int ACTION_PRODUCTALL = 3;
	/*** 广播更新类型：退出市场 */
	public static final int ACTION_EXITAPPSTORE = 4;
	/*** 命令：管理开启场景 */
	public static final int ACTION_MANAGERPROMPT = 5;
	/*** 命令：假设未下载的强制更新，那么判断能不能启动下载，只能在非mobile下调用 */
	public static final int ACTION_JUMPDOWNLOAD = 6;
	/*** 命令：我的积分 */
	public static final int ACTION_MYSCORE = 7;
	/*** 命令：积分动画 */
	public static final int ACTION_SCOREANIMAL = 8;
	/*** 命令：间隔更新 */
	public static final int ACTION_TIME = 9;
	/*** 命令：广播关闭绑定连接 */
	public static final int ACTION_CLOSEBIND = 10;
	/*** 命令：广播刷新所有页面显示 */
	public static final int ACTION_REFRESHALL = 11;

	/*****************************************
	 * **************************************
	 * 时间中间值 24小时
	 ****************************************/
	public static final int ONEDAY24HOUR = 24 * 60 * 60 * 1000;

	/*****************************************
	 * **************************************
	 * 桌面小挂件循环间隔/毫秒
	 ****************************************/
	public static final int WIDGETLOOPTIME = 3 * 1000;
	
	/*****************************************
	 * **************************************
	 * 开机启动广播间隔/毫秒
	 ****************************************/
	public static final int BOOTTIME = 3 * 60 * 1000;

	/*****************************************
	 * **************************************
	 * 配置表常量
	 ****************************************/

	/*** 应用启动Task名称 */
	public static final String STARTSERVICETASK = "StartServiceTask";

	/*****************************************
	 * **************************************
	 * 布局类型
	 ****************************************/
	public static final int LAYOUTTYPE_DEFAULT = 0;
	/**
	 * ProductData defaults its iLayoutType to LAYOUTTYPE_DEFAULT (0), and SettingData defaults to
	 * LAYOUTTYPE_SETTING (3), so rows built from the two classes carry different codes.
	 */
	public static final int LAYOUTTYPE_PACKAGE = 1;
	public static final int LAYOUTTYPE_DOWNLOAD = 2;
	public static final int LAYOUTTYPE_SETTING = 3;
}
