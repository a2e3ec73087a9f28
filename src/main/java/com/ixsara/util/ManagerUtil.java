/*
 * Keeps the app manager's in-memory package, update, download and ignore lists in step with the
 * database and with running download tasks. loadManagerDatas fills PageData.mAllPackageData, from
 * the database or from the installed apps on first run, and builds the filtered lists from that
 * master list, so it has to run before the lookup, download and sort methods. Download requests go
 * from addDownload into startDownlaod, which runs at most iDownMaxNumber DownloadAsyncTask
 * instances and marks the rest as waiting. stopDownload and finishDownload free a slot and call
 * startDownlaod() to start waiting entries. The static context, database helper, task list and
 * sort flags are shared across the methods, and most loops lock the list they walk.
 */
package com.ixsara.util;

import android.app.Notification;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.StatFs;
import android.widget.Toast;

import com.ixsara.R;
import com.ixsara.app.ManagerActivity;
import com.ixsara.app.MyApplication;
import com.ixsara.app.Widget;
import com.ixsara.bean.ApkInfoData;
import com.ixsara.bean.AppinstallData;
import com.ixsara.bean.ConfigData;
import com.ixsara.bean.FileData;
import com.ixsara.bean.IgnoreListData;
import com.ixsara.bean.ManagerData;
import com.ixsara.bean.PageData;
import com.ixsara.bean.ProductData;
import com.ixsara.bean.SettingData;
import com.ixsara.bean.UserData;
import com.ixsara.broadcast.BroadcastReceiver;
import com.ixsara.db.DataBaseHelper;
import com.ixsara.dialog.DialogActivity;
import com.ixsara.protocol.Parse;
import com.ixsara.protocol.Request;
import com.ixsara.task.DownloadAsyncTask;
import com.ixsara.task.ProtocolTask;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用管理的数据操作类
 * 
 */
public class ManagerUtil {

	/**
	 * Set by the first call to loadManagerDatas and replaced by runUpdateAll. Toasts, package
	 * manager lookups, notifications and new download tasks all read it, so those paths need it
	 * set first.
	 */
	private static Context mContext;

	/**
	 * Created lazily from whichever context arrives first. Many methods use it without a null
	 * check, so loadManagerDatas, addPackage or removePackage must have run before them.
	 */
	private static DataBaseHelper mDBHelper;

	/**
	 * Running download tasks. startDownlaod compares its size with iDownMaxNumber. A ManagerData
	 * is tied to its task by storing the task's hashCode in fileHashCode.
	 */
	private static List<DownloadAsyncTask> mAsyncTasks = new ArrayList<DownloadAsyncTask>(2);

	/**
	 * Sort-needed flags, indexed by tab. runSort writes index 1 for mPackageDatas, 2 for
	 * mAllUpdateData and 0 for any other list, and isNeedSort reads them back.
	 */
	private static boolean[] mIsNeedSort = new boolean[4];

	/**
	 * 默认数据
	 */
	public static final int MANAGER_DATA_DEFAULT = 0;
	/**
	 * 安装包数据
	 */
	public static final int MANAGER_DATA_PACKAGE = 1;
	/**
	 * 更新数据
	 */
	public static final int MANAGER_DATA_UPDATE = 2;
	/**
	 * 下载数据
	 */
	public static final int MANAGER_DATA_DOWNLOAD = 3;
	/**
	 * 插件数据
	 */
	public static final int MANAGER_DATA_WIDGET = 4;

	/**
	 * 下载数据排序.默认 排序
	 */
	public static final int MANAGER_SORT_DEFAULT = 0;

	/**
	 * 下载数据排序.升序 排序
	 */
	public static final int MANAGER_SORT_ASC = 1;

	/**
	 * 下载数据排序.降序 排序
	 */
	public static final int MANAGER_SORT_DESC = 2;

	/**
	 * 用户最大同时下载的线程数 3
	 */
	public static final int iDownMaxNumber = 3;

	/**
	 * 安装包的数据集合
	 */
	public List<ManagerData> mAllPackageData;

	/**
	 * 載入应用管理的数据
	 */
	public static List<ManagerData> loadManagerDatas(Context context) {
		// The context and helper are set only once, so a later call with a different context keeps
		// the first one.
		if (mContext == null) {
			mContext = context;
		}
		if (mDBHelper == null) {
			mDBHelper = DataBaseHelper.getInstance(mContext);
		}
		// The master list is loaded only when it is missing, but getPackageDatas runs on every
		// call, so the installed-app view is rebuilt each time.
		if (PageData.mAllPackageData == null) {
			loadPackageDatas(mContext);
		}
		getPackageDatas();
		// Update, download and ignore lists are built only once. The ignore step must come after
		// the update step because it marks entries inside mAllUpdateData.
		if (PageData.mAllUpdateData == null) {
			getUpdateDatas();
		}
		if (PageData.mAllDownloadData == null) {
			getDownloadDatas();
		}
		if (PageData.mAllIgnoreData == null) {
			getIgnoreDatas(mContext);
		}
		return PageData.mAllPackageData;
	}

	/**
	 * 加载安装包数据
	 */
	public static void loadPackageDatas(Context context) {
		// When the database gives back null, the master list is built from the installed apps and
		// written back straight away.
		PageData.mAllPackageData = mDBHelper.getManagerData(MANAGER_DATA_PACKAGE);
		if (PageData.mAllPackageData == null) {
			PageData.mAllPackageData = ApplicationUtil.initApps(context);
			// 保存安装包数据
			savePackageDatas();
		} else {
			// On a later load, only the entry whose package name matches this app is refreshed
			// from the package manager: installed version, size, label and icon. For example, an
			// installed versionCode of 12 equal to iManagerVersionCode 12 clears both isInDownload
			// and isHaveUpdate.
			String selfPackageName = context.getPackageName();
			for (int i = 0; i < PageData.mAllPackageData.size(); i++) {
				if (PageData.mAllPackageData.get(i).strPackageName.equals(selfPackageName)) {
					ManagerData data = PageData.mAllPackageData.get(i);
					PackageInfo info;
					try {
						// Uses mContext rather than the context argument, so mContext must already
						// be set; loadManagerDatas sets it before calling here.
						info = mContext.getPackageManager().getPackageInfo(data.strPackageName,
								0);
						data.iPackageVersionCode = info.versionCode;
						data.strPackageVersionName = info.versionName;
						if (data.iPackageVersionCode == data.iManagerVersionCode) {
							data.isInDownload = false;
							data.isHaveUpdate = false;
						}
						ApplicationUtil.getPackageSize(mContext, data);
						data.strPackageLabel = mContext.getPackageManager()
								.getPackageInfo(data.strPackageName, 0).applicationInfo
								.loadLabel(mContext.getPackageManager()).toString();
						data.bmpPackageIcon = BitmapUtil
								.drawableToBitmap(mContext.getPackageManager()
										.getPackageInfo(data.strPackageName, 0).applicationInfo
										.loadIcon(mContext.getPackageManager()));
						// 更新数据库
						ManagerUtil.saveDownloadData(data);
					} catch (PackageManager.NameNotFoundException e) {
						// If the package cannot be found, the entry keeps its stored values and
						// nothing is written.
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * 保存安装包数据
	 */
	public static void savePackageDatas() {
		// Removes the whole package category and re-adds every entry, so after the call the table
		// mirrors the in-memory master list.
		mDBHelper.removeManagerData(MANAGER_DATA_PACKAGE);
		mDBHelper.addManagerData(MANAGER_DATA_PACKAGE, PageData.mAllPackageData);
	}

	/**
	 * 保存单个下载数据
	 */
	public static void saveDownloadData(ManagerData data) {
		// Does nothing until mContext is set, because the helper cannot be created without it.
		if (mContext != null) {
			if (mDBHelper == null) {
				mDBHelper = DataBaseHelper.getInstance(mContext);
			}
			mDBHelper.updateManagerData(MANAGER_DATA_PACKAGE, data);
		}
	}

	/**
	 * Rebuilds the installed-app view in place rather than replacing it, so runSort can still
	 * recognise it by reference.
	 */
	public static void getPackageDatas() {
		if (PageData.mPackageDatas == null) {
			PageData.mPackageDatas = new ArrayList<ManagerData>();
		}
		synchronized (PageData.mPackageDatas) {
			PageData.mPackageDatas.clear();
			ManagerData tmpdata;
			int count = PageData.mAllPackageData.size();
			for (int i = 0; i < count; i++) {
				tmpdata = PageData.mAllPackageData.get(i);
				// Only installed, non-system packages appear in this view.
				if (!tmpdata.isSystemPackage && tmpdata.isInstalled) {
					PageData.mPackageDatas.add(tmpdata);
				}
			}
			// The flag is forced true after sorting, whatever runSort decided.
			runSort(PageData.mPackageDatas, MANAGER_SORT_ASC);
			mIsNeedSort[1] = true;
		}
	}

	/**
	 * Rebuilds the update view in place from the master list, taking installed entries that have
	 * isHaveUpdate set.
	 */
	public static void getUpdateDatas() {
		if (PageData.mAllUpdateData == null) {
			PageData.mAllUpdateData = new ArrayList<ManagerData>();
		}
		synchronized (PageData.mAllUpdateData) {
			PageData.mAllUpdateData.clear();
			ManagerData tmpdata;
			int count = PageData.mAllPackageData.size();
			for (int i = 0; i < count; i++) {
				tmpdata = PageData.mAllPackageData.get(i);
				if (tmpdata.isHaveUpdate && tmpdata.isInstalled) {
					PageData.mAllUpdateData.add(tmpdata);
				}
			}
			runSort(PageData.mAllUpdateData, MANAGER_SORT_ASC);
			mIsNeedSort[2] = true;
		}
	}

	/**
	 * Every entry with isInDownload set goes into the download list. The list object is reused so
	 * references held elsewhere stay valid.
	 */
	public static void getDownloadDatas() {
		if (PageData.mAllDownloadData == null) {
			PageData.mAllDownloadData = new ArrayList<ManagerData>();
		}
		synchronized (PageData.mAllDownloadData) {
			PageData.mAllDownloadData.clear();
			ManagerData tmpdata;
			int count = PageData.mAllPackageData.size();
			for (int i = 0; i < count; i++) {
				tmpdata = PageData.mAllPackageData.get(i);
				if (tmpdata.isInDownload) {
					// No task is attached to any entry after a reload. So entries that were
					// running or waiting get their downloaded size recovered from disk by
					// loadFile, are set to pause and lose their old task hash, and the change is
					// saved.
					if (tmpdata.fileOperation == FileData.OPERATION_START
							|| tmpdata.fileOperation == FileData.OPERATION_WAIT) {
						// 數據加載时仍为下载中或等待中的任务，归为暂停状态
						loadFile(tmpdata);
						tmpdata.fileOperation = FileData.OPERATION_PAUSE;
						tmpdata.fileHashCode = 0;
						mDBHelper.updateManagerData(MANAGER_DATA_PACKAGE, tmpdata);
					} else if (tmpdata.iManagerState == 1) {
						ProtocolTask pTask = new ProtocolTask();
						pTask.setListener(runOnPostExecuteListener(tmpdata));
						pTask.execute("downreport", Request.DownReport(
								tmpdata.strManagerId,
								tmpdata.strStatisticparam2 == null ? tmpdata.strStatisticparam
										: tmpdata.strStatisticparam2, tmpdata.isUpdateData));
					}
					PageData.mAllDownloadData.add(tmpdata);
				}
			}
		}
	}

	/**
	 * 更新全局数据，但数据未保存时
	 */
	public static void refreshPackageDatas(List<ManagerData> list) {
		// Merges a server update list into the master list. Nothing happens for a null or empty
		// list, or before the master list exists.
		if (list == null || list.size() == 0 || PageData.mAllPackageData == null) {
			return;
		}
		synchronized (PageData.mAllPackageData) {
			ManagerData tmpdata1, tmpdata2;
			int count1 = PageData.mAllPackageData.size();
			for (int i = 0; i < count1; i++) {
				tmpdata1 = PageData.mAllPackageData.get(i);
				// Each installed entry first loses its update flag, so packages absent from the
				// server list end up with no update.
				if (tmpdata1.isInstalled && tmpdata1.strPackageName != null) {
					tmpdata1.isHaveUpdate = false;
					int count2 = list.size();
					for (int j = 0; j < count2; j++) {
						tmpdata2 = list.get(j);
						if (tmpdata1.strPackageName.equalsIgnoreCase(tmpdata2.strManagerPackageName)) {
							// 设置成需要更新
							tmpdata1.isHaveUpdate = true;
							// An entry already downloading a version at least as new keeps its
							// download state. With 20 downloading, a server version of 18 is
							// skipped, while 21 copies the server fields and getManagerData resets
							// path, name and file state.
							if (tmpdata1.isInDownload
									&& tmpdata1.iManagerVersionCode >= tmpdata2.iManagerVersionCode) {
								; // 不需要重置数据
							} else {
								tmpdata1.strManagerId = tmpdata2.strManagerId;
								tmpdata1.strManagerName = tmpdata2.strManagerName;
								tmpdata1.strManagerMade = tmpdata2.strManagerMade;
								tmpdata1.strManagerFree = tmpdata2.strManagerFree;
								tmpdata1.iManagerScore = tmpdata2.iManagerScore;
								tmpdata1.strManagerType = tmpdata2.strManagerType;
								tmpdata1.strManagerIconUrl = tmpdata2.strManagerIconUrl;
								tmpdata1.strManagerDownloadUrl = tmpdata2.strManagerDownloadUrl;
								tmpdata1.strManagerPackageName = tmpdata2.strManagerPackageName;
								tmpdata1.strManagerVersionName = tmpdata2.strManagerVersionName;
								tmpdata1.iManagerVersionCode = tmpdata2.iManagerVersionCode;
								tmpdata1.strManagerAd = tmpdata2.strManagerAd;
								tmpdata1.strStatisticparam = tmpdata2.strStatisticparam;
								tmpdata1.fileSize = 0;
								tmpdata1.fileDownloadSize = 0;
								getManagerData(tmpdata1); // 重置数据
							}
							// The matched server entry is removed from the caller's list, so the
							// argument is consumed and each server entry matches at most one
							// package.
							list.remove(j);
							break;
						}
					}
					// Keeps mAllUpdateData in step with the flag without adding duplicates.
					if (tmpdata1.isHaveUpdate) {
						if (!PageData.mAllUpdateData.contains(tmpdata1)) {
							PageData.mAllUpdateData.add(tmpdata1);
						}
					} else {
						PageData.mAllUpdateData.remove(tmpdata1);
					}
				}
			}
			// The whole package table is rewritten once, after all entries have been merged.
			savePackageDatas();
		}
	}

	/**
	 * Returns 0 when no installed entry matches, 2 when the installed version is lower than
	 * versionCode and 1 otherwise. For example, installed 5 against 6 gives 2. The loop does not
	 * stop at a match, so the last matching entry decides.
	 */
	public static int checkPackageDataState(String packageName, int versionCode) {
		int returnCode = 0;
		if (packageName != null) {
			synchronized (PageData.mAllPackageData) {
				ManagerData tmpdata;
				int count = PageData.mAllPackageData.size();
				for (int i = 0; i < count; i++) {
					tmpdata = PageData.mAllPackageData.get(i);
					if (tmpdata.isInstalled && packageName.equalsIgnoreCase(tmpdata.strPackageName)) {
						if (tmpdata.iPackageVersionCode < versionCode) {
							returnCode = 2;
						} else {
							returnCode = 1;
						}
					}
				}
			}
		}
		return returnCode;
	}

	/**
	 * Returns 0 when no download entry matches, 2 when the match has finished downloading and 1
	 * otherwise. The last match wins.
	 */
	public static int checkDownloadDataState(String packageName) {
		int returnCode = 0;
		if (packageName != null) {
			synchronized (PageData.mAllDownloadData) {
				ManagerData tmpdata;
				int count = PageData.mAllDownloadData.size();
				for (int i = 0; i < count; i++) {
					tmpdata = PageData.mAllDownloadData.get(i);
					if (packageName.equalsIgnoreCase(tmpdata.strPackageName)) {
						if (tmpdata.fileState == FileData.STATE_DOWNLOADFINISHED) {
							returnCode = 2;
						} else {
							returnCode = 1;
						}
					}
				}
			}
		}
		return returnCode;
	}

	/**
	 * Returns the fileOperation of the last matching download entry, or 5 when packageName is null
	 * or nothing matches.
	 */
	public static int checkDownloadFileOperation(String packageName) {
		int returnCode = 5;
		if (packageName != null) {
			synchronized (PageData.mAllDownloadData) {
				ManagerData tmpdata;
				int count = PageData.mAllDownloadData.size();
				for (int i = 0; i < count; i++) {
					tmpdata = PageData.mAllDownloadData.get(i);
					if (packageName.equalsIgnoreCase(tmpdata.strPackageName)) {
						returnCode = tmpdata.fileOperation;
					}
				}
			}
		}
		return returnCode;
	}

	/**
	 * 安装下载完的数据
	 */
	public static void installDownloadData(String packageName) {
		// Acts on the first matching download entry only. The file path is filePath, fileName and
		// fileExtName joined together.
		if (packageName != null) {
			synchronized (PageData.mAllDownloadData) {
				ManagerData tmpdata;
				int count = PageData.mAllDownloadData.size();
				for (int i = 0; i < count; i++) {
					tmpdata = PageData.mAllDownloadData.get(i);
					if (packageName.equalsIgnoreCase(tmpdata.strPackageName)) {
						if (FileUtil.isFileExists(tmpdata.filePath + tmpdata.fileName
								+ tmpdata.fileExtName)) {
							ApplicationUtil.openFile(mContext, new File(tmpdata.filePath
									+ tmpdata.fileName + tmpdata.fileExtName), tmpdata);
						} else {
							// A missing file shows a toast and goes through removeDownload. That
							// call changes mAllDownloadData, so the loop breaks straight after it.
							Toast.makeText(mContext,
									mContext.getString(R.string.alert_packagenull),
									Toast.LENGTH_SHORT).show();
							// 如果数据文件为空，则视作删除数据
							removeDownload(tmpdata);
						}
						break;
					}
				}
			}
		}
	}

	/**
	 * 删除下载完的数据
	 */
	public static void deleteDownloadData(String packageName) {
		// Only a package name is needed, since removeDownload matches by name without regard to
		// case. createManagerData returns null for a blank name, and removeDownload then returns
		// false.
		if (packageName != null) {
			removeDownload(createManagerData(packageName));
		}
	}

	/**
	 * 添加Package数据
	 */
	public static void addPackage(Context context, ManagerData data) {
		// Records a newly installed package. A null data argument is ignored, and a missing master
		// list is loaded first.
		if (data != null) {
			if (mDBHelper == null) {
				mDBHelper = DataBaseHelper.getInstance(context);
			}
			if (PageData.mAllPackageData == null) {
				loadManagerDatas(context);
			}
			synchronized (PageData.mAllPackageData) {
				ManagerData tmpdata;
				int count = PageData.mAllPackageData.size();
				for (int i = 0; i < count; i++) {
					tmpdata = PageData.mAllPackageData.get(i);
					// An existing entry takes the new version values, and its icon is cleared so
					// it is reloaded.
					if (data.strPackageName.equalsIgnoreCase(tmpdata.strPackageName)) {
						AppinstallData install_data = new AppinstallData();
						// 已经存在相同包名的组件
						tmpdata.strPackageName = data.strPackageName;
						tmpdata.strPackageVersionName = data.strPackageVersionName;
						tmpdata.iPackageVersionCode = data.iPackageVersionCode;
						tmpdata.bmpPackageIcon = null;

						// A non-system entry that was kept after uninstall, for example because it
						// was downloading, is marked installed again and put back into the
						// installed view.
						if (tmpdata.isInstalled == false && !tmpdata.isSystemPackage) {
							// 自己安装的组件，已经被删除，安装成功后，应该恢复本地数据
							tmpdata.isInstalled = true;
							PageData.mPackageDatas.add(tmpdata);
						}
						// The install report carries "IB" by default and "SU" when the entry had a
						// pending update. That update is cleared and the notification count
						// refreshed.
						install_data.actfrom = "IB"; // 自己安装的组件
						if (tmpdata.isHaveUpdate) {
							install_data.actfrom = "SU"; // 更新的
							tmpdata.isHaveUpdate = false;
							PageData.mAllUpdateData.remove(tmpdata);
							// 删除在update界面删除数据,需要处理小红点
							ManagerUtil.runUpdateNotification(mContext, false);
						}
						// A downloaded entry is reported with its id, the user phone, package name
						// and statistic parameter, then leaves the download list.
						if (tmpdata.isInDownload) {
							// 下载过来的
							tmpdata.isInDownload = false;
							install_data.appid = tmpdata.strManagerId;
							install_data.phone = UserData.userphone; // 保存用户手机号
							install_data.pkgname = tmpdata.strPackageName;
							install_data.statisticparam = tmpdata.strStatisticparam;
							AppStoreUtil.Appinstall_Request(context, install_data, false);
							PageData.mAllDownloadData.remove(tmpdata);
						}
						mDBHelper.updateManagerData(MANAGER_DATA_PACKAGE, tmpdata);
						if (Widget.isWidgetEnabled) {
							// 插件中添加
							Intent tmpintent = new Intent(mContext, Widget.class);
							tmpintent.setAction("widgetRefresh");
							mContext.sendBroadcast(tmpintent);

						}
						// The downloaded file is deleted and the package's notification is
						// cancelled; its id is the package name's hashCode.
						FileUtil.deleteFile(tmpdata.filePath + tmpdata.fileName + tmpdata.fileExtName);
						NotificationUtil.cancelNotification(mContext, tmpdata.strPackageName
								.hashCode());
						PageData.refreshMainInterface(ConfigData.ACTION_PRODUCT, tmpdata.strPackageName);
						// Returning here keeps the existing entry from also being added as new.
						return;
					}
				}
				// 没有相同包名的组件
				PageData.mAllPackageData.add(data);
				mDBHelper.addManagerData(MANAGER_DATA_PACKAGE, data);
				if (PageData.mPackageDatas == null) {
					getPackageDatas();
				}
				PageData.mPackageDatas.add(data);
			}
			// Widget refresh, file cleanup, notification cancel and UI refresh mirror the
			// existing-entry path.
			if (Widget.isWidgetEnabled) {
				// 插件中添加
				Intent tmpintent = new Intent(mContext, Widget.class);
				tmpintent.setAction("widgetRefresh");
				mContext.sendBroadcast(tmpintent);

			}
			FileUtil.deleteFile(data.filePath + data.fileName + data.fileExtName);
			NotificationUtil.cancelNotification(mContext, data.strPackageName.hashCode());
			PageData.refreshMainInterface(ConfigData.ACTION_PRODUCT, data.strPackageName);
		}
	}

	/**
	 * 删除Package数据
	 */
	public static void removePackage(Context context, ManagerData data) {
		// Handles an uninstall. Only the first entry whose name matches, ignoring case, is
		// changed.
		if (data != null) {
			if (mDBHelper == null) {
				mDBHelper = DataBaseHelper.getInstance(context);
			}
			if (PageData.mAllPackageData == null) {
				loadManagerDatas(context);
			}
			synchronized (PageData.mAllPackageData) {
				ManagerData tmpdata;
				int count = PageData.mAllPackageData.size();
				for (int i = 0; i < count; i++) {
					tmpdata = PageData.mAllPackageData.get(i);
					if (data.strPackageName.equalsIgnoreCase(tmpdata.strPackageName)) {
						// An installed, non-system entry is marked as uninstalled and taken out of
						// the installed view.
						if (tmpdata.isInstalled && !tmpdata.isSystemPackage) {
							tmpdata.isInstalled = false;
							if (PageData.mPackageDatas == null) {
								getPackageDatas();
							}
							PageData.mPackageDatas.remove(tmpdata);
						}
						// Clearing a pending update also refreshes the update notification count.
						if (tmpdata.isHaveUpdate) {
							tmpdata.isHaveUpdate = false;
							PageData.mAllUpdateData.remove(tmpdata);
							// 删除在update界面删除数据,需要处理小红点
							ManagerUtil.runUpdateNotification(mContext, false);
						}
						// An entry still in the download list stays in memory and in the database
						// so its download survives. Other non-system entries are removed from
						// both. System entries are always kept.
						if (tmpdata.isInDownload) {
							if (!tmpdata.isSystemPackage) {
								tmpdata.isInstalled = false;
							}
							mDBHelper.updateManagerData(MANAGER_DATA_PACKAGE, tmpdata);
						} else if (!tmpdata.isSystemPackage) {
							// Removing by index i is valid because the method returns right after
							// and the loop does not go on.
							PageData.mAllPackageData.remove(i);
							mDBHelper.removeManagerData(MANAGER_DATA_PACKAGE, tmpdata);
						}
						AppStoreUtil.addPackageMapClick(tmpdata);
						PageData.refreshMainInterface(ConfigData.ACTION_PRODUCT, tmpdata.strPackageName);
						return;
					}
				}
			}
		}
	}

	/**
	 * 添加Download数据
	 */
	public static boolean addDownload(ManagerData data, String newStatisticparam) {
		// Checks run in order: the download-allowed flag (with a toast), non-null data and package
		// name, then free disk space. Any failure returns false.
		if (!PageData.isAllowDownload) {
			Toast.makeText(MyApplication.getContext(), "暂未开放下载！", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (data == null || data.strPackageName == null) {
			return false;
		}
		if (!checkDiskSpace()) {
			return false;
		}
		ManagerData tmpdata;
		synchronized (PageData.mAllPackageData) {
			int count = PageData.mAllPackageData.size();
			for (int i = 0; i < count; i++) {
				tmpdata = PageData.mAllPackageData.get(i);
				// For an existing entry, true is returned even when it was already downloading; in
				// that case nothing changes.
				if (data.strPackageName.equalsIgnoreCase(tmpdata.strPackageName)) {
					if (!tmpdata.isInDownload) {
						tmpdata.isUpdateData = data.isUpdateData;
						tmpdata.isInDownload = true;
						PageData.mAllDownloadData.add(tmpdata);
						// With statistics on, iManagerState 1 marks the report as pending until
						// the listener confirms it.
						if (ConfigData.isstatistics){
							tmpdata.iManagerState = 1;
							ProtocolTask pTask = new ProtocolTask();
							pTask.setListener(runOnPostExecuteListener(tmpdata));
							tmpdata.strStatisticparam2 = newStatisticparam;
							pTask.execute("downreport", Request.DownReport(
									tmpdata.strManagerId,
									tmpdata.strStatisticparam2 == null ? tmpdata.strStatisticparam
											: tmpdata.strStatisticparam2, tmpdata.isUpdateData));
						}
						mDBHelper.updateManagerData(MANAGER_DATA_PACKAGE, tmpdata);
						startDownlaod(tmpdata);
						PageData.refreshMainInterface(ConfigData.ACTION_PRODUCT, tmpdata.strPackageName);
					}
					return true;
				}
			}
			// 如果数据库里面没的话，则表示此数据初次下载
			data.isInDownload = true;
			PageData.mAllDownloadData.add(data);
			PageData.mAllPackageData.add(data);
			if (ConfigData.isstatistics){
				data.iManagerState = 1;
				ProtocolTask pTask = new ProtocolTask();
				pTask.setListener(runOnPostExecuteListener(data));
				data.strStatisticparam2 = newStatisticparam;
				pTask.execute("downreport", Request.DownReport(data.strManagerId,
						data.strStatisticparam2 == null ? data.strStatisticparam : data.strStatisticparam2,
						data.isUpdateData));
			}
			mDBHelper.addManagerData(MANAGER_DATA_PACKAGE, data);
		}
		// Starting the download happens outside the master-list lock.
		startDownlaod(data);
		PageData.refreshMainInterface(ConfigData.ACTION_PRODUCT, data.strPackageName);
		return true;
	}

	/**
	 * 一键更新使用
	 */
	public static boolean addDownload(List<ManagerData> list, Context context) {
		// One-click update over a list of entries. It does nothing and returns false for a null
		// list or too little disk space.
		if (list != null && checkDiskSpace()) {
			ManagerData tmpdata;
			synchronized (PageData.mAllDownloadData) {
				// Only when every item is in the update list does anything start. Items already
				// downloading or ignored are skipped.
				if (PageData.mAllUpdateData.containsAll(list)) {
					// 如果是全部下载的话，直接修改数据库的属性，这样可以快速处理
					int count = list.size();
					for (int i = 0; i < count; i++) {
						tmpdata = list.get(i);
						if (tmpdata.isInDownload || tmpdata.isIgnore) {
							// 已经添加的，跳过
						} else {
							Toast.makeText(context,
									tmpdata.strManagerName + "签名检测中，请稍后...",
									50).show();
							// Entries with isSignErr set are reset by getManagerData, queued and
							// started. The others get the signature-different dialog.
							if (tmpdata.isSignErr) {
								tmpdata.isUpdateData = true;
								getManagerData(tmpdata);
								tmpdata.isInDownload = true;
								PageData.mAllDownloadData.add(tmpdata);
								startDownlaod(tmpdata);
								// The bulk update sets isInDownload on every row that matches the
								// where clause. It covers the same rows on each pass of the loop.
								ContentValues values = new ContentValues();
								values.put("isInDownload", 1);
								StringBuffer whereClause = new StringBuffer();
								whereClause.append("isHaveUpdate=1 and ");
								whereClause.append("isIgnored=0 and ");
								whereClause.append("isSignErr=1");
								mDBHelper.updateManagerData(MANAGER_DATA_PACKAGE, values,
										whereClause.toString());
								// 给服务器发消息统计下载
								if (ConfigData.isstatistics){
									ProtocolTask pTask = new ProtocolTask();
									pTask.execute("downreport", Request.DownReport(tmpdata.strManagerId,
											tmpdata.strStatisticparam, tmpdata.isUpdateData));
								}
							} else {
								showDialog(context, tmpdata.strManagerName, tmpdata.strPackageName);

							}
						}
					}
				} else {
					ManagerData newdata, olddata;
					int count1 = list.size();
					for (int i = 0; i < count1; i++) {
						newdata = list.get(i);
						int count2 = PageData.mAllDownloadData.size();
						for (int j = 0; j < count2; j++) {
							olddata = PageData.mAllDownloadData.get(j);
							if (newdata.strPackageName.equalsIgnoreCase(olddata.strPackageName)
									&& newdata.iPackageVersionCode == olddata.iPackageVersionCode) {
								// 如果信息一致，不需要处理
								break;
							}
						}
					}

				}
			}
			// Returns true whenever the list was non-null and space was available, even if nothing
			// was started.
			PageData.refreshMainInterface(ConfigData.ACTION_PRODUCTALL, null);
			return true;
		}
		return false;
	}

	/**
	 * 服务器签名和本地签名不一致时显示弹出对话框
	 */
	public static void showDialog(Context context, String appName, String packName) {
		// Delegates to DialogActivity with the app name and package name to show.
		DialogActivity.showSignDifferent(context, appName, packName);
	}

	/**
	 * Acts on the first master entry that is downloading and whose name matches, ignoring case.
	 * Returns false when nothing matches.
	 */
	public static boolean removeDownload(ManagerData data) {
		if (data != null && data.strPackageName != null) {
			ManagerData tmpdata;
			synchronized (PageData.mAllPackageData) {
				int count = PageData.mAllPackageData.size();
				for (int i = 0; i < count; i++) {
					tmpdata = PageData.mAllPackageData.get(i);
					if (tmpdata.isInDownload
							&& data.strPackageName.equalsIgnoreCase(tmpdata.strPackageName)) {
						// stopDownload cancels the task, stores the stop operation and starts
						// waiting entries before this entry's state is reset.
						stopDownload(tmpdata);
						tmpdata.isInDownload = false;
						// An installed entry keeps its row with all download counters reset. An
						// uninstalled one is removed from both lists and the database; index i is
						// safe because the method returns right after.
						if (tmpdata.isInstalled) {
							tmpdata.fileHashCode = 0;
							tmpdata.fileState = FileData.STATE_UNDOWNLOAD;
							tmpdata.fileOperation = FileData.OPERATION_STOP;
							tmpdata.fileSize = 0;
							tmpdata.fileDownloadSize = 0;
							PageData.mAllDownloadData.remove(tmpdata);
							mDBHelper.updateManagerData(MANAGER_DATA_PACKAGE, tmpdata);
						} else {
							PageData.mAllDownloadData.remove(tmpdata);
							PageData.mAllPackageData.remove(i);
							mDBHelper.removeManagerData(MANAGER_DATA_PACKAGE, tmpdata);
						}
						// The file is deleted and the notification cancelled in both cases.
						FileUtil.deleteFile(tmpdata.filePath + tmpdata.fileName + tmpdata.fileExtName);
						PageData.refreshMainInterface(ConfigData.ACTION_PRODUCT, tmpdata.strPackageName);
						NotificationUtil.cancelNotification(mContext, tmpdata.strPackageName
								.hashCode());
						return true;
					}
				}
			}
		}
		return false;
	}

	public static boolean removeDownload(List<ManagerData> list) {
		if (list == null) {
			return false;
		} else {
			ManagerData tmpdata;
			synchronized (PageData.mAllDownloadData) {
				// Only this path changes anything. Entries also in the update list, and installed
				// ones, are reset and kept; the others are dropped from the package list. The files
				// are deleted in both cases.
				if (PageData.mAllDownloadData.containsAll(list)) {
					// 如果是全部下载的话，直接修改数据库的属性，这样可以快速处理

					int count = list.size();
					for (int i = 0; i < count; i++) {
						tmpdata = list.get(i);
						if (PageData.mAllUpdateData.contains(tmpdata) || tmpdata.isInstalled) {
							tmpdata.isInDownload = false;
							tmpdata.fileHashCode = 0;
							tmpdata.fileState = FileData.STATE_UNDOWNLOAD;
							tmpdata.fileOperation = FileData.OPERATION_STOP;
							tmpdata.fileSize = 0;
							tmpdata.fileDownloadSize = 0;
							mDBHelper.updateManagerData(MANAGER_DATA_PACKAGE, tmpdata);
						} else {
							PageData.mAllPackageData.remove(tmpdata);
						}
						FileUtil.deleteFile(tmpdata.filePath + tmpdata.fileName + tmpdata.fileExtName);
					}
					// The in-memory loop is followed by two bulk statements. Rows downloading with
					// an update get their download columns zeroed first, so the second statement,
					// which deletes the remaining downloading rows, does not remove them.
					ContentValues values = new ContentValues();
					values.put("fileHashCode", 0);
					values.put("fileState", 0);
					values.put("fileOperation", 0);
					values.put("isInDownload", 0);
					values.put("fileSize", 0);
					values.put("fileDownloadSize", 0);
					StringBuffer whereClause = new StringBuffer();
					whereClause.append("isInDownload=1");
					whereClause.append(" and isHaveUpdate=1 ");
					mDBHelper.updateManagerData(MANAGER_DATA_PACKAGE, values, whereClause.toString());
					StringBuffer whereClause2 = new StringBuffer();
					whereClause2.append("isInDownload=1");
					mDBHelper.removeManagerData(MANAGER_DATA_PACKAGE, whereClause2.toString());
					// Clearing the list also empties it when the argument is mAllDownloadData
					// itself, as runDeleteAll passes.
					PageData.mAllDownloadData.clear();
				} else {
					ManagerData newdata, olddata;
					int count1 = list.size();
					for (int i = 0; i < count1; i++) {
						newdata = list.get(i);
						int count2 = PageData.mAllDownloadData.size();
						for (int j = 0; j < count2; j++) {
							olddata = PageData.mAllDownloadData.get(j);
							if (newdata.strPackageName.equalsIgnoreCase(olddata.strPackageName)
									&& newdata.iPackageVersionCode == olddata.iPackageVersionCode) {
								// 如果信息一致，不需要处理
								break;
							}
						}
					}

				}
			}
			// Returns true for any non-null list, whichever branch ran.
			PageData.refreshMainInterface(ConfigData.ACTION_PRODUCTALL, null);
			return true;
		}
	}

	/**
	 * 启动等待状态的线程任务
	 */
	public static void startDownlaod() {
		// Starts waiting entries in list order. Once the task limit is reached, each further
		// startDownlaod call just keeps the entry waiting.
		synchronized (PageData.mAllDownloadData) {
			ManagerData tmpdata;
			int count = PageData.mAllDownloadData.size();
			for (int i = 0; i < count; i++) {
				tmpdata = PageData.mAllDownloadData.get(i);
				if (tmpdata.fileOperation == FileData.OPERATION_WAIT) {
					startDownlaod(tmpdata);
				}
			}
		}
		PageData.refreshMainInterface(ConfigData.ACTION_MANAGER, null);
	}

	/**
	 * Restarts every stopped entry that has not finished. Entries beyond the task limit become
	 * waiting.
	 */
	public static void startDownlaodAll() {
		synchronized (PageData.mAllDownloadData) {
			ManagerData tmpdata;
			int count = PageData.mAllDownloadData.size();
			for (int i = 0; i < count; i++) {
				tmpdata = PageData.mAllDownloadData.get(i);
				if (tmpdata.fileState != FileData.STATE_DOWNLOADFINISHED
						&& tmpdata.fileOperation == FileData.OPERATION_STOP) {
					startDownlaod(tmpdata);
				}
			}
		}
		PageData.refreshMainInterface(ConfigData.ACTION_MANAGER, null);
	}

	/**
	 * 启动下载线程任务
	 */
	public static void startDownlaod(ManagerData data) {
		// At the limit the entry is set to waiting. The UI is refreshed only when it was not
		// already waiting. With iDownMaxNumber 3 and three running tasks, a fourth request waits.
		if (mAsyncTasks.size() >= iDownMaxNumber) {
			if (data.fileOperation != FileData.OPERATION_WAIT) {
				data.fileOperation = FileData.OPERATION_WAIT;
				PageData.refreshMainInterface(ConfigData.ACTION_PRODUCT, data.strPackageName);
			}
			return;
		}
		if (checkDiskSpace()) {
			DownloadAsyncTask tmptask;
			synchronized (mAsyncTasks) {
				int count = mAsyncTasks.size();
				for (int i = 0; i < count; i++) {
					tmptask = mAsyncTasks.get(i);
					// A fileHashCode equal to a running task's hashCode means the entry already
					// has a task, so no second task starts.
					if (data.fileHashCode == tmptask.hashCode()) {
						return; // 已经启动，跳过
					}
				}
				tmptask = new DownloadAsyncTask(mContext);
				// The new task's hashCode is stored so stopDownload and finishDownload can find
				// this task again.
				data.fileHashCode = tmptask.hashCode();
				data.fileOperation = FileData.OPERATION_START;
				tmptask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data); // 不占用串行队列，下载时其它请求照常
				mAsyncTasks.add(tmptask);
				mDBHelper.updateManagerData(MANAGER_DATA_PACKAGE, data);
				PageData.refreshMainInterface(ConfigData.ACTION_PRODUCT, data.strPackageName);
			}
		} else {
			// With too little space the entry is marked for retry and reported; restartDownlaod
			// picks retry entries up later.
			data.fileOperation = FileData.OPERATION_RETRY;
			ApplicationUtil.addReportItemData("SPACE-NO-ENOUGH", data.strManagerId, false);
		}
	}

	/**
	 * 继续失败的的线程任务
	 */
	public static void restartDownlaod() {
		// Retry entries are started first, then waiting entries through startDownlaod().
		synchronized (PageData.mAllDownloadData) {
			ManagerData tmpdata;
			int count = PageData.mAllDownloadData.size();
			for (int i = 0; i < count; i++) {
				tmpdata = PageData.mAllDownloadData.get(i);
				if (tmpdata.fileOperation == FileData.OPERATION_RETRY) {
					startDownlaod(tmpdata);
				}
			}
		}
		startDownlaod();
	}

	/**
	 * 暂停下载线程任务
	 */
	public static void pauseDownload() {
		// Pauses all running and waiting entries, then refreshes the whole manager view.
		stopDownload(FileData.OPERATION_PAUSE);
		PageData.refreshMainInterface(ConfigData.ACTION_MANAGER, null);
	}

	/**
	 * Pauses one entry, which also frees its slot for a waiting entry.
	 */
	public static void pauseDownload(ManagerData data) {
		stopDownload(FileData.OPERATION_PAUSE, data);
		PageData.refreshMainInterface(ConfigData.ACTION_PRODUCT, data.strPackageName);
	}

	/**
	 * Marks every running or waiting entry for retry so restartDownlaod can resume them.
	 */
	public static void retryDownload() {
		stopDownload(FileData.OPERATION_RETRY);
		PageData.refreshMainInterface(ConfigData.ACTION_MANAGER, null);
	}

	/**
	 * Marks one entry for retry and refreshes only that package's view.
	 */
	public static void retryDownload(ManagerData data) {
		stopDownload(FileData.OPERATION_RETRY, data);
		PageData.refreshMainInterface(ConfigData.ACTION_PRODUCT, data.strPackageName);
	}

	/**
	 * 終止下载线程任务
	 */
	public static void stopDownload() {
		// Stops all running and waiting entries and cancels their tasks.
		stopDownload(FileData.OPERATION_STOP);
		PageData.refreshMainInterface(ConfigData.ACTION_MANAGER, null);
	}

	/**
	 * Stops one entry; removeDownload relies on this before resetting the entry's fields.
	 */
	public static void stopDownload(ManagerData data) {
		stopDownload(FileData.OPERATION_STOP, data);
		PageData.refreshMainInterface(ConfigData.ACTION_PRODUCT, data.strPackageName);
	}

	/**
	 * Calls onCancelled on every task directly and empties the task list. Running or waiting
	 * entries then get operationType and a zero task hash.
	 */
	private static void stopDownload(int operationType) {
		DownloadAsyncTask tmptask;
		synchronized (mAsyncTasks) {
			int count = mAsyncTasks.size();
			for (int i = 0; i < count; i++) {
				tmptask = mAsyncTasks.get(i);
				tmptask.onCancelled();
			}
			mAsyncTasks.clear();
		}
		// The null check lets this run before the download list has been loaded; the task list is
		// still cleared.
		if (PageData.mAllDownloadData != null) {
			synchronized (PageData.mAllDownloadData) {
				ManagerData tmpdata;
				int count = PageData.mAllDownloadData.size();
				for (int i = 0; i < count; i++) {
					tmpdata = PageData.mAllDownloadData.get(i);
					if (tmpdata.fileOperation == FileData.OPERATION_START
							|| tmpdata.fileOperation == FileData.OPERATION_WAIT) {
						tmpdata.fileOperation = operationType;
						tmpdata.fileHashCode = 0;
						mDBHelper.updateManagerData(MANAGER_DATA_PACKAGE, tmpdata);
					}
				}
				// The bulk statement applies the same change to downloading rows whose
				// fileOperation is in the listed codes, which also covers rows not held in memory.
				ContentValues values = new ContentValues();
				values.put("fileOperation", operationType);
				values.put("fileHashCode", 0);
				StringBuffer whereClause = new StringBuffer();
				whereClause.append("isInDownload=1");
				whereClause.append(" and fileOperation in (1, 4)");
				mDBHelper.updateManagerData(MANAGER_DATA_PACKAGE, values, whereClause.toString());
			}
		}
	}

	/**
	 * Cancels only the task whose hashCode equals the entry's fileHashCode. The entry gets
	 * operationType even when no task matched, such as a waiting entry.
	 */
	private static void stopDownload(int operationType, ManagerData data) {
		DownloadAsyncTask tmptask;
		synchronized (mAsyncTasks) {
			int count = mAsyncTasks.size();
			for (int i = 0; i < count; i++) {
				tmptask = mAsyncTasks.get(i);
				if (data.fileHashCode == tmptask.hashCode()) {
					data.fileHashCode = 0;
					tmptask.onCancelled();
					mAsyncTasks.remove(i);
					break;
				}
			}
		}
		data.fileOperation = operationType;
		mDBHelper.updateManagerData(MANAGER_DATA_PACKAGE, data);
		// The freed slot is filled by waiting entries.
		startDownlaod(); // 启动后续线程
	}

	/**
	 * 某个線程任务执行结束
	 */
	public static void finishDownload(ManagerData data) {
		// Called for an entry whose task has ended. Nothing but the final startDownlaod() runs
		// when no task matches its fileHashCode.
		DownloadAsyncTask tmptask;
		synchronized (mAsyncTasks) {
			int count = mAsyncTasks.size();
			for (int i = 0; i < count; i++) {
				tmptask = mAsyncTasks.get(i);
				if (data.fileHashCode == tmptask.hashCode()) {
					data.fileHashCode = 0;
					// A retry state is kept so restartDownlaod can resume the entry; any other
					// state becomes stop.
					if (data.fileOperation != FileData.OPERATION_RETRY) {
						data.fileOperation = FileData.OPERATION_STOP; // 非错误状态才重置
					}
					tmptask.onCancelled();
					mAsyncTasks.remove(i);
					mDBHelper.updateManagerData(MANAGER_DATA_PACKAGE, data);
					PageData.refreshMainInterface(ConfigData.ACTION_PRODUCT, data.strPackageName);
					// A finished download sends "softdown" when statistics are on and a report is
					// pending. The listener moves iManagerState from 2 back to 0.
					if (data.fileState == FileData.STATE_DOWNLOADFINISHED) {
						if (ConfigData.isstatistics && data.iManagerState != 0) {
							// 给服务器发消息统计下载完成
							ProtocolTask pTask = new ProtocolTask();
							pTask.setListener(runOnPostExecuteListener(data));
							pTask.execute("softdown", Request.SoftDown(
									data.strManagerId,
									data.strStatisticparam2 == null ? data.strStatisticparam
											: data.strStatisticparam2, data.isUpdateData));
						}
						// With external storage, the notification opens the file through
						// ACTION_VIEW using the MIME type from FileType. Otherwise the
						// notification goes through the broadcast receiver. Both use the package
						// name's hashCode as id, the same id that addPackage and removeDownload
						// cancel.
						if (FileUtil.haveSDCard()) {
							File tmpfile = new File(data.filePath + data.fileName + data.fileExtName);
							Intent notificationIntent = new Intent(Intent.ACTION_VIEW);
							notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							notificationIntent.setDataAndType(Uri.fromFile(tmpfile), FileType
									.getMIMEType(tmpfile));
							Notification notification = new Notification();
							notification.icon = R.mipmap.ic_launcher;
							notification.tickerText = mContext
									.getString(R.string.noti_downloadprompt);
							if (SettingData.setting_downloadbell) {
								notification.defaults = Notification.DEFAULT_SOUND;
							}
							notification.flags = Notification.FLAG_AUTO_CANCEL;
							NotificationUtil.sendActivityNotification(mContext, data.strPackageName
									.hashCode(), notification, notificationIntent,
									mContext.getString(R.string.noti_downloadtitle),
									data.strManagerName
											+ mContext.getString(R.string.noti_downloadmessageend));
						} else {
							finishDownloadNotification(data);
						}
					}
					break;
				}
			}
		}
		// Runs even when no task matched, so waiting entries always get a chance to start.
		startDownlaod(); // 启动后续线程
	}

	private static void finishDownloadNotification(ManagerData data) {
		// The receiver gets the action and the path parts as separate extras, not an opened file.
		Intent notificationIntent = new Intent(mContext, BroadcastReceiver.class);
		notificationIntent.setAction("RECEIVER_FINISHDOWNLOAD");
		notificationIntent.putExtra("filePackageName", data.strPackageName);
		notificationIntent.putExtra("filePath", data.filePath);
		notificationIntent.putExtra("fileName", data.fileName);
		notificationIntent.putExtra("fileExtName", data.fileExtName);
		Notification notification = new Notification();
		notification.icon = R.mipmap.ic_launcher;
		notification.tickerText = mContext.getString(R.string.noti_downloadprompt);
		if (SettingData.setting_downloadbell) {
			notification.defaults = Notification.DEFAULT_SOUND;
		}
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		NotificationUtil.sendBroadcastNotification(mContext, data.strPackageName.hashCode(),
				notification, notificationIntent, mContext.getString(R.string.noti_downloadtitle),
				data.strManagerName + mContext.getString(R.string.noti_downloadmessageend));
	}

	/**
	 * The context must be a ManagerActivity, or the cast throws ClassCastException. It also
	 * replaces the shared mContext.
	 */
	public static void runUpdateAll(Context context) {
		((ManagerActivity) context).checkAllAppSign();
		mContext = context;
	}

	/**
	 * Cancels every task first, then passes the download list itself to removeDownload, so its
	 * containsAll check holds and the bulk path runs.
	 */
	public static void runDeleteAll() {
		DownloadAsyncTask tmptask;
		synchronized (mAsyncTasks) {
			int count = mAsyncTasks.size();
			for (int i = 0; i < count; i++) {
				tmptask = mAsyncTasks.get(i);
				tmptask.onCancelled();
			}
			mAsyncTasks.clear();
		}
		removeDownload(PageData.mAllDownloadData);
	}

	/**
	 * Returns null for a null or whitespace-only name, otherwise a bare entry holding only the
	 * package name.
	 */
	public static ManagerData createManagerData(String packageName) {
		ManagerData tmpdata = null;
		if (packageName == null || packageName.trim().equals("")) {
			return tmpdata;
		} else {
			tmpdata = new ManagerData();
			tmpdata.strPackageName = packageName;
			return tmpdata;
		}
	}

	/**
	 * Finds the first master entry by name, ignoring case, sets its id and URL, and resets its
	 * file fields through getManagerData. Returns null when any argument is null or nothing
	 * matches.
	 */
	public static ManagerData setExistsManagerData(String packageName, String productId,
			String downloadUrl) {
		ManagerData tmpdata;
		if (packageName == null || productId == null || downloadUrl == null) {
			tmpdata = null;
		} else {
			int count = PageData.mAllPackageData.size();
			for (int i = 0; i < count; i++) {
				tmpdata = PageData.mAllPackageData.get(i);
				if (packageName.equalsIgnoreCase(tmpdata.strPackageName)) {
					tmpdata.strManagerId = productId;
					tmpdata.strManagerDownloadUrl = downloadUrl;
					return getManagerData(tmpdata);
				}
			}
			tmpdata = null;
		}
		return tmpdata;
	}

	/**
	 * Builds a new, not-yet-downloaded entry from product data, filling both the manager fields
	 * and the package fields.
	 */
	public static ManagerData getManagerData(ProductData data) {
		ManagerData tmpdata = new ManagerData();
		tmpdata.fileState = FileData.STATE_UNDOWNLOAD; // 任务状态，成功、失败等等,
		tmpdata.fileOperation = FileData.OPERATION_STOP;
		tmpdata.fileUrl = data.strDownloadUrl;
		tmpdata.filePath = ConfigData.sdcardpath + "/zshiliu/Application/";
		try {
			// The file name is the package name followed by the version code, so "a.b" at version
			// 7 gives "a.b7". The extension is the URL from its last dot. A null URL, or one with
			// no dot, throws, and the fallback uses strId with ".apk".
			tmpdata.fileName = data.strPackageName + data.iVersionCode;
			tmpdata.fileExtName = data.strDownloadUrl.substring(data.strDownloadUrl
					.lastIndexOf("."));
		} catch (Exception e) {
			tmpdata.fileName = data.strId;
			tmpdata.fileExtName = ".apk";
		}

		tmpdata.iLayoutType = ConfigData.LAYOUTTYPE_DOWNLOAD;
		tmpdata.strManagerId = data.strId;
		tmpdata.strManagerName = data.strName;
		tmpdata.strManagerMade = data.strMade;
		tmpdata.strManagerFree = data.strFee;
		tmpdata.iManagerScore = data.strScore;
		tmpdata.strManagerType = data.strType;
		tmpdata.strManagerIconUrl = data.strIconUrl;
		tmpdata.strManagerDownloadUrl = data.strDownloadUrl;
		tmpdata.strManagerPackageName = data.strPackageName;
		tmpdata.strManagerVersionName = data.strVersionName;
		tmpdata.iManagerVersionCode = data.iVersionCode;
		tmpdata.strManagerAd = data.strAd;
		tmpdata.strStatisticparam = data.strStatisticParam;

		tmpdata.strPackageName = data.strPackageName;
		tmpdata.iPackageVersionCode = data.iVersionCode;
		return tmpdata;
	}

	/**
	 * Resets the same object in place and returns it. Unlike the product overload it has no
	 * fallback, so a null or dot-less download URL throws.
	 */
	public static ManagerData getManagerData(ManagerData data) {
		data.fileState = FileData.STATE_UNDOWNLOAD; // 任务状态，成功、失败等等,
		data.fileOperation = FileData.OPERATION_STOP;
		data.fileUrl = data.strManagerDownloadUrl;
		data.filePath = ConfigData.sdcardpath + "/zshiliu/Application/";
		data.fileName = data.strPackageName + data.iPackageVersionCode;
		data.fileExtName = data.strManagerDownloadUrl.substring(data.strManagerDownloadUrl
				.lastIndexOf("."));
		return data;
	}

	/**
	 * 判断该文件是否完成或者是够存在于本地
	 */
	private static File loadFile(FileData data) {
		// Uses the external path when storage is present, otherwise an app-private file named from
		// fileName and fileExtName only.
		File file;
		try {
			if (FileUtil.haveSDCard()) {
				file = new File(data.filePath + data.fileName + data.fileExtName);
			} else {
				file = mContext.getFileStreamPath(data.fileName + data.fileExtName);
			}
			if (file.exists()) {
				// The downloaded size is taken from the file length. With fileSize 2048, a
				// 2048-byte file marks the entry finished, while 1000 bytes leaves its state
				// unchanged.
				if (data.fileDownloadSize != file.length()) { // 如果文件存在，但大小未记录，则恢复该文件大小
					data.fileDownloadSize = file.length();
				}
				if (data.fileDownloadSize == data.fileSize) { // 文件下载完毕，重置任务状态
					data.fileState = FileData.STATE_DOWNLOADFINISHED;
				}
			} else {
				// A missing file resets both counters and the state, so the download starts over.
				data.fileSize = 0;
				data.fileDownloadSize = 0;
				data.fileState = FileData.STATE_UNDOWNLOAD;
			}
			return file;
		} catch (Exception e) {
			// Any exception gives null; getDownloadDatas ignores the return value.
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 判断因否存在下载的线程
	 */
	public static boolean isDownloading() {
		// True while any download task is tracked, including tasks not yet cleaned up by
		// finishDownload.
		return mAsyncTasks.size() > 0;
	}

	/**
	 * 提供外部服务更新通知栏
	 */
	public static void runUpdateNotification(Context context, boolean isSound) {
		// The count leaves out ignored updates.
		int count = 0;
		if (PageData.mAllUpdateData != null) {
			count = getUpdateListConutEXIgnore();
		}
		Intent notificationIntent = new Intent(context, BroadcastReceiver.class);
		notificationIntent.setAction("RECEIVER_JUMPTOUPDATE");
		Notification notification = new Notification();
		notification.icon = R.mipmap.ic_launcher;
		notification.tickerText = context.getString(R.string.noti_updateprompt);
		// Sound only when the caller asks for it and the notify setting is on.
		if (isSound && SettingData.setting_notify) {
			notification.defaults = Notification.DEFAULT_SOUND;
		}
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.number = count;
		// Posted only when the update setting is on and the count is above zero; otherwise the
		// update notification is cancelled.
		if (SettingData.setting_update && count > 0) {
			NotificationUtil.sendBroadcastNotification(context, NotificationUtil.NOTIFICATION_UPDATE, notification, notificationIntent,
					context.getString(R.string.noti_updatetitle), context
							.getString(R.string.noti_updatemessagestart)
							+ count + context.getString(R.string.noti_updatemessageend));
		} else {
			NotificationUtil.cancelNotification(context, NotificationUtil.NOTIFICATION_UPDATE);
		}
		if (PageData.mAllUpdateData != null) {
			System.out.println("count==" + count);
			// An empty update list sends null. A list where every entry is ignored sends "0",
			// since the count skips ignored entries.
			PageData.refreshMainInterface(ConfigData.ACTION_MANAGERPROMPT, PageData.mAllUpdateData.size() == 0 ? null
					: String.valueOf(count));
		}
	}

	/**
	 * The tab index is chosen by list identity: 1 for mPackageDatas, 2 for mAllUpdateData, 0 for
	 * anything else.
	 */
	public static void runSort(List<ManagerData> list, int sortType) {
		int currentTab = 0;
		try {
			if (list == PageData.mPackageDatas) {
				currentTab = 1;
			} else if (list == PageData.mAllUpdateData) {
				currentTab = 2;
			}
			// The flag is cleared, then set back to true when any label is null or an exception is
			// caught. An empty label makes charAt(0) throw, which also sets it.
			mIsNeedSort[currentTab] = false;
			ManagerData tmpdata1, tmpdata2;
			// Only the first character of each label is compared, and entries with a null label
			// keep their place. With labels "b" then "a", the ascending pass swaps them to "a",
			// "b".
			if (MANAGER_SORT_ASC == sortType) {
				int count = list.size();
				for (int i = 1; i < count; i++) {
					tmpdata1 = list.get(i);
					if (tmpdata1.strPackageLabel == null) {
						mIsNeedSort[currentTab] = true;
					} else {
						for (int j = 0; j < i; j++) {
							tmpdata2 = list.get(j);
							if (tmpdata2.strPackageLabel != null
									&& tmpdata1.strPackageLabel.charAt(0) < tmpdata2.strPackageLabel
											.charAt(0)) {
								ManagerData tmp = list.get(i);
								list.set(i, list.get(j));
								list.set(j, tmp);
							}
						}
					}
				}
			} else if (MANAGER_SORT_DESC == sortType) {
				int count = list.size();
				for (int i = 0; i < count; i++) {
					tmpdata1 = list.get(i);
					if (tmpdata1.strPackageLabel == null) {
						mIsNeedSort[currentTab] = true;
					} else {
						for (int j = 0; j < i; j++) {
							tmpdata2 = list.get(j);
							if (tmpdata2.strPackageLabel != null
									&& tmpdata1.strPackageLabel.charAt(0) > tmpdata2.strPackageLabel
											.charAt(0)) {
								ManagerData tmp = list.get(i);
								list.set(i, list.get(j));
								list.set(j, tmp);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			mIsNeedSort[currentTab] = true;
		}
	}

	/**
	 * The tab must be 0 to 3, the size of mIsNeedSort.
	 */
	public static boolean isNeedSort(int tab) {
		return mIsNeedSort[tab];
	}

	/**
	 * The shared report listener moves iManagerState from nonzero to 2 on a "downreport" reply and
	 * from 2 to 0 on a "softdown" reply. The failure callbacks change nothing, so a state of 1 is
	 * sent again by getDownloadDatas on the next load.
	 */
	private static ProtocolTask.TaskListener runOnPostExecuteListener(final ManagerData data) {
		return new ProtocolTask.TaskListener() {

			@Override
			public void onPostExecute(InputStream is) {
				String action = null;
				action = Parse.Action(is);
				if (action != null) {
					if (action.equals("downreport") && data.iManagerState != 0) {
						data.iManagerState = 2;
						mDBHelper.updateManagerData(MANAGER_DATA_PACKAGE, data);
					} else if (action.equals("softdown") && data.iManagerState == 2) {
						data.iManagerState = 0;
						mDBHelper.updateManagerData(MANAGER_DATA_PACKAGE, data);
					}
				}
			}

			@Override
			public void onNetworkingFailed() {

			}

			@Override
			public void onNetworkingError() {

			}
		};
	}

	/**
	 * 插件信息管理
	 */
	public static boolean runSaveWidgetData(Context context, List<ManagerData> list) {
		// Replaces the whole widget category and returns the helper's add result.
		if (mDBHelper == null) {
			mDBHelper = DataBaseHelper.getInstance(context);
		}
		mDBHelper.removeManagerData(MANAGER_DATA_WIDGET);
		return mDBHelper.addManagerData(MANAGER_DATA_WIDGET, list);
	}

	/**
	 * 計算手机存储空间
	 */
	private static boolean checkDiskSpace() {
		// Free space is available blocks times block size and must be strictly above 5 MiB. With
		// 4096-byte blocks, 1280 available blocks give exactly 5,242,880 bytes, which fails and
		// shows a toast.
		boolean returnValue = false;
		File file;
		if (FileUtil.haveSDCard()) {
			file = Environment.getExternalStorageDirectory();
		} else {
			file = Environment.getDataDirectory();
		}
		StatFs statfs = new StatFs(file.getPath());
		long blocSize = statfs.getBlockSize();
		long blockCount = statfs.getBlockCount();
		long availaBlock = statfs.getAvailableBlocks();
		long freespace = 5 * 1024 * 1024; // 预留空间，如果小于等于5M，停止下载
		if (freespace < availaBlock * blocSize) {
			returnValue = true;
		} else {
			if (FileUtil.haveSDCard()) {
				Toast.makeText(mContext, mContext.getString(R.string.alert_sdcardspacenull),
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(mContext, mContext.getString(R.string.alert_phonespacenull),
						Toast.LENGTH_SHORT).show();
			}
		}
		return returnValue;
	}

	/**
	 * Clears the ignore list and calls IgnoreListData.GetListData. The loop then reads whatever
	 * mAllIgnoreData holds after that call.
	 */
	public static void getIgnoreDatas(Context context) {
		if (PageData.mAllIgnoreData == null) {
			PageData.mAllIgnoreData = new ArrayList<ManagerData>();
		}
		synchronized (PageData.mAllIgnoreData) {
			PageData.mAllIgnoreData.clear();
			IgnoreListData.GetListData(mContext); //数据库重新获取list更改
			ManagerData tmpdata;
			if (PageData.mAllIgnoreData == null) {
				PageData.mAllIgnoreData = new ArrayList<ManagerData>();
			}
			int count = PageData.mAllIgnoreData.size();
			for (int i = 0; i < count; i++) {
				tmpdata = PageData.mAllIgnoreData.get(i);
				// An ignored entry marks the update entry whose package name equals its
				// strManagerPackageName.
				for (int j = 0; j < PageData.mAllUpdateData.size(); j++) {
					ManagerData tmpUpdatedata = PageData.mAllUpdateData.get(j);
					if (tmpdata.strManagerPackageName.equals(tmpUpdatedata.strPackageName)) {
						tmpUpdatedata.isIgnore = true;
						break;
					}
				}
			}
		}
		// Rebuilds the ignore list from the isIgnore flags just set.
		getIgnoreDataForUpdate();
	}

	/**
	 * 更新全局数据，但数据未保存时
	 */
	public static void refreshIgnoreDatas(List<ManagerData> list) {
		// The list argument is only checked for null or empty. The marking reads mAllIgnoreData,
		// and the lock is on mAllUpdateData.
		if (list == null || list.size() == 0 || PageData.mAllUpdateData == null) {
			return;
		}
		synchronized (PageData.mAllUpdateData) {
			int count = PageData.mAllIgnoreData.size();
			for (int i = 0; i < count; i++) {
				ManagerData tmpdata = PageData.mAllIgnoreData.get(i);
				for (int j = 0; j < PageData.mAllUpdateData.size(); j++) {
					ManagerData tmpUpdatedata = PageData.mAllUpdateData.get(j);
					if (tmpdata.strManagerPackageName.equals(tmpUpdatedata.strPackageName)) {
						tmpUpdatedata.isIgnore = true;
						break;
					}
				}
			}
		}
		getIgnoreDataForUpdate();
	}

	/**
	 * Rebuilds the ignore list from the isIgnore flags on update entries.
	 */
	public static void getIgnoreDataForUpdate() {
		synchronized (PageData.mAllUpdateData) {
			PageData.mAllIgnoreData.clear();
			ManagerData tmpUpdatedata = null;
			for (int j = 0; j < PageData.mAllUpdateData.size(); j++) {
				tmpUpdatedata = PageData.mAllUpdateData.get(j);
				if (tmpUpdatedata.isIgnore) {
					PageData.mAllIgnoreData.add(tmpUpdatedata);
				}
			}
		}
		// Each ignored entry is moved to the end of the update list, so [A ignored, B, C] becomes
		// [B, C, A].
		synchronized (PageData.mAllIgnoreData) {
			ManagerData tmpUpdatedata = null;
			for (int j = 0; j < PageData.mAllIgnoreData.size(); j++) {
				tmpUpdatedata = PageData.mAllIgnoreData.get(j);
				if (PageData.mAllUpdateData.contains(tmpUpdatedata)) {
					PageData.mAllUpdateData.remove(tmpUpdatedata);
					PageData.mAllUpdateData.add(tmpUpdatedata);
				}
			}
		}
		// The update tab is marked as not needing a sort, since this ordering should stay.
		mIsNeedSort[2] = false;
	}

	/**
	 * Checks the download-allowed flag, then whether a signature request for this entry is already
	 * in flight.
	 */
	public static void checkAppSign(final ManagerData appData, ProtocolTask task) {
		if (!PageData.isAllowDownload) {
			Toast.makeText(MyApplication.getContext(), "暂未开放下载！", Toast.LENGTH_SHORT).show();
			return;
		}
		if (appData.isUpdataBtnRequesting) {
			Toast.makeText(mContext, "正在检查签名", Toast.LENGTH_SHORT).show();
			return;
		}
		// A null MD5 in the installed signature data queues the download at once. Null data does
		// nothing.
		ApkInfoData data = ApkInfoUtil.getInstallEdSign(mContext, appData.strPackageName);
		if (data != null && data.strMD5Key == null) {
			Toast.makeText(mContext, appData.strPackageLabel + "加入下载表", Toast.LENGTH_SHORT).show();
			addDownload(getManagerData(appData), null);
		} else if (data != null) {
			// The flag blocks repeat requests until any callback clears it.
			appData.isUpdataBtnRequesting = true;
			data.strPackageName = appData.strPackageName;
			ProtocolTask signTask = new ProtocolTask();
			signTask.setListener(new ProtocolTask.TaskListener() {
				@Override
				public void onNetworkingFailed() {
					appData.isUpdataBtnRequesting = false;
				}

				@Override
				public void onNetworkingError() {
					appData.isUpdataBtnRequesting = false;
				}

				@Override
				public void onPostExecute(InputStream is) {
					appData.isUpdataBtnRequesting = false;
					List<ApkInfoData> listData = Parse.Parse_SignCheck(is);// 返回的再把上面的替换掉
					boolean isHas = false;
					ApkInfoData data = null;
					ManagerData updateApp = null;
					// Each result is matched to an update entry by exact package name, and an "N"
					// result clears isSignErr. If none match, appData uses the last result.
					if (listData != null && listData.size() > 0) {
						for (int j = 0; j < listData.size(); j++) {
							data = listData.get(j);
							for (int i = 0; i < PageData.mAllUpdateData.size(); i++) {
								if (PageData.mAllUpdateData.get(i).strPackageName.equals(data
										.strPackageName)) {
									isHas = true;
									updateApp = PageData.mAllUpdateData.get(i);
									updateApp.isUpdataBtnRequesting = false;
									if (data.strKeyResult.equals("N")) {
										updateApp.isSignErr = false;
									}
									break;
								}
							}
						}
						if (!isHas) {
							updateApp = appData;
							if (data.strKeyResult.equals("N")) {
								updateApp.isSignErr = false;
							}
						}
						// More than one result shows the dialog for the first update entry. A
						// single result shows the dialog when isSignErr is false, or marks the
						// entry as an update and queues it when true.
						if (listData.size() > 1 || updateApp == null) {
							updateApp = PageData.mAllUpdateData.get(0);
							updateApp.isUpdataBtnRequesting = false;
							showDialog(mContext, updateApp.strPackageLabel, updateApp.strPackageName);
						} else {
							updateApp.isUpdataBtnRequesting = false;
							if (!updateApp.isSignErr) {
								showDialog(mContext, updateApp.strPackageLabel, updateApp.strPackageName);
							} else {
								updateApp.isUpdateData = true;
								Toast.makeText(mContext, updateApp.strPackageLabel + "加入下载表", Toast.LENGTH_SHORT)
										.show();
								addDownload(getManagerData(updateApp), null);
							}
						}

					}
				}

			});
			signTask.execute("signature", Request.Rschecksign(data.strPackageName, data.strMD5Key));
		}
	}

	/**
	 * Exact, case-sensitive name match. Returns null when the list is missing or nothing matches.
	 */
	public static ManagerData getUpdataData(String packName) {
		if (PageData.mAllUpdateData != null) {
			for (int i = 0; i < PageData.mAllUpdateData.size(); i++) {
				if (PageData.mAllUpdateData.get(i).strPackageName.equals(packName)) {
					return PageData.mAllUpdateData.get(i);
				}
			}
			return null;
		} else {
			return null;
		}
	}

	/**
	 * Delegates to ApplicationUtil with the shared context.
	 */
	public static void unInstallforUodate(String packageName) {
		ApplicationUtil.unInstall(mContext, packageName);
	}

	// 获取非忽略的升级数量
	public static int getUpdateListConutEXIgnore() {
		// Counts update entries that are not ignored: 5 updates with 2 ignored give 3, and a null
		// list gives 0.
		int count = 0;
		if (PageData.mAllUpdateData == null) {
			count = 0;
		} else {
			for (int i = 0; i < PageData.mAllUpdateData.size(); i++) {
				if (PageData.mAllUpdateData.get(i).isIgnore == false) {
					count += 1;
				}
			}
		}
		return count;
	}
}
