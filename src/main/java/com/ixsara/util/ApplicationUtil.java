/*
 * Static helpers around Android's package manager, activity manager and intents. They list
 * installed, launchable and running apps, convert PackageInfo into ManagerData rows, open
 * downloaded files, uninstall or launch apps, and measure APK size. The report helpers share
 * PageData.mReportList as an in-memory queue and flush it, on request, into a local "report" file
 * that getReportData reads back.
 */
package com.ixsara.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.ixsara.app.ManagerActivity;
import com.ixsara.app.ProductDetailActivity;
import com.ixsara.bean.ConfigData;
import com.ixsara.bean.FileData;
import com.ixsara.bean.ManagerData;
import com.ixsara.bean.PackageData;
import com.ixsara.bean.PageData;
import com.ixsara.bean.ReportItemData;
import com.ixsara.protocol.Request;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 
 * 与系统包管理相关的常用静态方法
 *
 */
public class ApplicationUtil {
	/**
	 * 获取当前软件版本名称
	 * @param context
	 * @return
	 */
	public static String getVersionName(Context context) {
	    // An empty string, never null, is returned when the version is missing or the lookup
	    // throws.
	    String verName = "";
	    try{
	        PackageManager pm = context.getPackageManager();
	        PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
	        verName = pi.versionName;
	        if (TextUtils.isEmpty(verName)) {
	            verName = "";
	        }
	    }catch(Exception e){
	        
	    }
	    return verName;
	}
	/**
	 * 获取后台进程列表
	 * @param mContext
	 * @return
	 */
	public static List<android.content.pm.ApplicationInfo> getRunningTasksList(Context mContext) {
		ActivityManager mActivityManager = (ActivityManager) mContext
		.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> tasks = mActivityManager.getRunningAppProcesses();
		Iterator<ActivityManager.RunningAppProcessInfo> iterator = tasks.iterator();
		List<android.content.pm.ApplicationInfo> list=new ArrayList<android.content.pm.ApplicationInfo>();
		PackageManager packageManager=mContext.getPackageManager();
		PackageInfo p;
		while (iterator.hasNext()) {
			ActivityManager.RunningAppProcessInfo runingTasks = iterator.next();
			// The process name is used as a package name. Processes whose name is not a package,
			// such as those with a ":suffix", make getPackageInfo throw and are skipped.
			String pakageName=runingTasks.processName;
			try {
				p= packageManager.getPackageInfo(pakageName, PackageManager.GET_ACTIVITIES);
			} catch (Exception e) {
				continue;
			}
			android.content.pm.ApplicationInfo info=p.applicationInfo;
			list.add(info);
		}
		return list;
	}
	/**
	 * 获取包信息
	 * @param mContext
	 * @param pkg
	 * @return
	 */
	public static PackageInfo getPackageInfo(Context mContext,String pkg){
		try {
			return mContext.getPackageManager().getPackageInfo(
					pkg,PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Null means the package is not installed.
		return null;
	}
	/**
	 * 杀后台进程程序
	 * @param pkgName
	 * @return
	 */
	public static boolean killBackgroundProcesses(String pkgName){
		try {
			// The method is reached through reflection on the hidden ActivityManagerNative class.
			// Any missing class, missing method or invocation failure is caught and reported as
			// false.
			Class<?> activityManagerNative = Class.forName("android.app.ActivityManagerNative");
			Object am = activityManagerNative.getMethod("getDefault").invoke(activityManagerNative);
			am.getClass().getMethod("killBackgroundProcesses", String.class).invoke(am, pkgName);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * 获取包列表，带入口Activity
	 * @param context
	 * @return
	 */
	public static List<ResolveInfo> loadApps(Context context) {
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		// Only activities declared as MAIN and LAUNCHER are returned, one ResolveInfo per launcher
		// entry, so an app can appear more than once.
		return context.getPackageManager().queryIntentActivities(mainIntent, 0);
	}
	/**
	 * 初始化界面应用列表
	 * 
	 * @return
	 */
	public static List<ManagerData> initApps(Context context) {
		PackageInfo pi;
		List<ManagerData> allPackageList = null;
		// Flags 0 means only basic package fields are filled. That is enough for getManagerData,
		// which reads applicationInfo and version data.
		List<PackageInfo> allAppList = context.getPackageManager()
				.getInstalledPackages(0);

		allPackageList = new ArrayList<ManagerData>();
		int count = allAppList.size();
		for (int i = 0; i < count; i++) {
			pi = allAppList.get(i);
			allPackageList.add(getManagerData(pi));
		}
		return allPackageList;
	}
	/**
	 * 获取applicationInfo
	 * @param pi
	 * @return
	 */
	public static ManagerData getManagerData(PackageInfo pi){
		ManagerData data = new ManagerData();
		// 通过标志位判断是否为系统应用
		int isSystemApp = pi.applicationInfo.flags & android.content.pm.ApplicationInfo.FLAG_SYSTEM;
		if (isSystemApp > 0) {
			data.isSystemPackage = true;
		}
		// Every row starts as installed, with no update and no download in progress, so list code
		// treats it as a local package.
		data.isInstalled= true;;
		data.isHaveUpdate= false;;
		data.isInDownload= false;
		data.iLayoutType=ConfigData.LAYOUTTYPE_PACKAGE;
		data.fileState = FileData.STATE_UNDOWNLOAD;
		data.fileOperation = FileData.OPERATION_STOP;
		data.strPackageName = pi.packageName;
		data.iPackageVersionCode = pi.versionCode;
		data.strPackageVersionName = pi.versionName;
		
		
		return data;
	}
	/**
	 * 获取已安装游戏列表
	 * 
	 * @return
	 */
	public static String getAllAppsString(List<ManagerData> allPackageList) {
		String resultString = "";
		if (allPackageList != null && allPackageList.size() != 0) {
			StringBuffer sb = new StringBuffer();
			int len = allPackageList.size();
			for (int i = 0; i < len; i++) {
				// Each package becomes one "<res>name|versionCode</res>" element appended with no
				// separator. Example: two entries give "<res>a.b|3</res><res>c.d|7</res>". A null
				// or empty list gives "".
				sb.append("<res>");
				sb.append(allPackageList.get(i).strPackageName);
				sb.append("|");
				sb.append(allPackageList.get(i).iPackageVersionCode);
				sb.append("</res>");
			}
			resultString = sb.toString();
		}
		return resultString;
	}
	
	/**
	 * 打开下载的文件
	 * 
	 * @param file
	 * @param data
	 * @return
	 */
	public static boolean openFile(Context ctx,File file, final ManagerData data) {
		// 初始化失败的状态
		boolean isInit = false;
		if (file.exists()) {
			String fileName = file.getPath();
			// World-readable mode lets the viewer or installer started below, which runs in
			// another process, read a file kept in this app's private storage. exec does not wait
			// for the command to finish.
			String command = "chmod 644 " + fileName;
			Runtime runtime = Runtime.getRuntime();
			try {
				runtime.exec(command);
			} catch (IOException e) {
				e.printStackTrace();
				// Only an IOException from starting the chmod aborts the open. A chmod that runs
				// but fails does not stop the intent.
				return isInit;
			}

			Uri uri = Uri.fromFile(file);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// The flag is needed because ctx may not be an Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			System.out.println(FileType.getMIMEType(file));
			System.out.println(uri);
			// The MIME type from FileType chooses which app handles the file; for an APK it
			// decides whether the package installer opens.
			intent.setDataAndType(uri, FileType.getMIMEType(file));
			ctx.startActivity(intent);
			isInit = true;
		}
		return isInit;
	}
	/**
	 * 打开下载的文件
	 * 
	 * @param file
	 * @param data
	 * @return
	 */
	public static boolean openFileByexit(Context ctx,File file, final ManagerData data) {
		// 初始化失败的状态
		boolean isInit = false;
		if (file.exists()) {
			String fileName = file.getPath();
			// Same steps as openFile; the data argument is not used in either.
			String command = "chmod 644 " + fileName;
			Runtime runtime = Runtime.getRuntime();
			try {
				runtime.exec(command);
			} catch (IOException e) {
				e.printStackTrace();
				return isInit;
			}

			Uri uri = Uri.fromFile(file);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			System.out.println(FileType.getMIMEType(file));
			System.out.println(uri);
			intent.setDataAndType(uri, FileType.getMIMEType(file));
			ctx.startActivity(intent);
			isInit = true;
		
		}
		return isInit;
	}
	/**
	 * 
	 * @Title: unInstall
	 * @Description: 卸载应用程序
	 * @param ctx
	 * @param strPackageName
	 * @return: void
	 */
	public static void unInstall(Context ctx,String strPackageName) {
		Uri packageURI = Uri.parse("package:" + strPackageName);
		Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
		uninstallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The uninstall screen is started from every ManagerActivity (request code 1) or
		// ProductDetailActivity (request code 2) in PageData's main list, so each can handle the
		// result. ctx is not used, and nothing starts when neither kind is in the list.
		for (int i = 0; i < PageData.getMainList().size(); i++) {
			if(PageData.getMainList().get(i) instanceof ManagerActivity){
				((Activity) 
						PageData.getMainList().get(i))
						.startActivityForResult(uninstallIntent, 1);
			}else if(PageData.getMainList().get(i) instanceof ProductDetailActivity){
				((Activity) 
						PageData.getMainList().get(i))
						.startActivityForResult(uninstallIntent, 2);
			}
			
		}
	}
	/**
	 * 
	 * @Title: runProgram
	 * @Description: 运行应用程序
	 * @param ctx
	 * @param strPackageName
	 * @return: boolean
	 */
	public static boolean runProgram(Context ctx, String strPackageName) {
		/***** 通过包名获取此APP的启动Intent *********/
		boolean isRun = false;
		PackageManager pm = ctx.getPackageManager();
		Intent openintent = pm.getLaunchIntentForPackage(strPackageName);
		// Any exception while starting, for example when the package has no launch intent, is
		// caught and reported as false.
		try {
			ctx.startActivity(openintent);
			isRun = true;
		} catch (Exception e) {
			isRun = false;
			e.printStackTrace();
		}
		return isRun;
	}
	/**
	 * 不带缓存大小,获取安装包大小
	 * @param mContext
	 * @param data
	 */
	public static void getPackageSize(Context mContext,PackageData data){
		PackageManager pm=mContext.getPackageManager();
		try {
			// publicSourceDir is the path of the installed APK, so only its file length is
			// measured, without data or cache.
			String path = pm.getPackageInfo(data.strPackageName, 0).applicationInfo.publicSourceDir;
			
			long sizeInByte = new File(path).length();	
			// lCacheSize holds the APK length here; strPackageSize holds the same value turned
			// into a readable string.
			data.lCacheSize = sizeInByte;
			data.strPackageSize = StringUtil.resultBitTranslate(sizeInByte);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 
	 * @Title: 添加 上报结果
	 * @Description: 
	 * @param rd
	 * @param islocation
	 * @return: void
	 */
	public static void addReportItem(ReportItemData rd,boolean islocation){		
		// The queue is created lazily and shared through PageData.
		if(PageData.mReportList == null)
			PageData.mReportList = new ArrayList<ReportItemData>();
		if(rd!=null)
			PageData.mReportList.add(rd);
		// With islocation, the whole queue, not only rd, is appended to the "report" file. A null
		// rd still triggers this flush.
		if(islocation){
			String data = "";
			byte[] old = FileUtil.getProtocolFromFile("report");
			if(old != null)
				data = new String(old);
			data = data+Request.getRs(PageData.mReportList);
			// The queue is cleared only when the save succeeds, so after a failed write the items
			// stay in memory and are written again on the next flush.
			if(FileUtil.saveProtocelToFile(data.getBytes(), "report"))
				PageData.mReportList.clear();
		}
	}
	/***
	 * 
	 * @Title: 添加 上报结果
	 * @Description: 
	 * @param type
	 * @param rid
	 * @param islocation
	 * @return: void
	 */
	public static void addReportItemData(String type,String rid,boolean islocation)
	{
		ReportItemData rd = new ReportItemData();
		rd.type = type;
		rd.rid = rid;
		addReportItem(rd,islocation);
	}
	/**
	 * 获取,报文
	 * @return
	 */
	public static String getReportData(){
		String data = null;
		// Null when no "report" file has been saved yet.
		byte[] old = FileUtil.getProtocolFromFile("report");
		if(old != null)
			data = new String(old);
		return data;
	}
	
}
