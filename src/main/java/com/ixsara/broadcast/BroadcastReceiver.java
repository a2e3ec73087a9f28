/*
 * Reacts to system broadcasts (package added, removed or replaced, boot finished, connectivity
 * changed) and to two app-defined actions, routing each to ManagerUtil, MainTabActivity,
 * KaiqiService or the installer. Each action is handled in its own branch of onReceive and reads
 * only that intent's data and extras. The branches share static state held elsewhere:
 * PageData.mAllDownloadData decides whether downloads are managed through ManagerUtil,
 * MainTabActivity.mJumpType tells the activity where to go, and AtomData.uid is checked after
 * boot.
 */
package com.ixsara.broadcast;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import com.ixsara.R;
import com.ixsara.app.MainTabActivity;
import com.ixsara.bean.AtomData;
import com.ixsara.bean.ConfigData;
import com.ixsara.bean.ManagerData;
import com.ixsara.bean.PageData;
import com.ixsara.dialog.DialogActivity;
import com.ixsara.net.NetworkUtil;
import com.ixsara.service.KaiqiService;
import com.ixsara.util.AppStoreUtil;
import com.ixsara.util.ApplicationUtil;
import com.ixsara.util.FileUtil;
import com.ixsara.util.ManagerUtil;

import java.io.File;

public class BroadcastReceiver extends android.content.BroadcastReceiver {
	public static final String RECEIVER_JUMPTOUPDATE="RECEIVER_JUMPTOUPDATE";
	public static final String RECEIVER_FINISHDOWNLOAD="RECEIVER_FINISHDOWNLOAD";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action=intent.getAction();
		Intent tmpintent;
		PackageInfo pi;
		ManagerData updateData;
		String filePath,fileName,fileExtName;
		
		Log.d("XX", "action:["+action+"]");
		
		if(Intent.ACTION_PACKAGE_ADDED.equals(action))
		{
			// strip the "package:" prefix of the data URI
			String packageName = intent.getDataString().substring(8);
			try {
				pi = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
				ManagerUtil.addPackage(context, ApplicationUtil.getManagerData(pi)); 
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		else if(Intent.ACTION_PACKAGE_REMOVED.equals(action))
		{
			// Same eight-character prefix cut as above, e.g. "package:com.example.app" becomes
			// "com.example.app".
			String packageName = intent.getDataString().substring(8);
			intent.getStringExtra("123");
	        Log.d("XX","ACTION_PACKAGE_REMOVED()===["+intent.getDataString()+"]");
			// Removal of this app itself is ignored; every other package may have a pending update
			// record and a managed entry.
			if(!packageName.equals(context.getPackageName()))
			{
				// If the removed package has an update record flagged isdlg, it is marked as
				// update data and queued for download, and the flag is cleared so a later removal
				// does not queue it twice.
				updateData=ManagerUtil.getUpdataData(packageName);
				if(updateData!=null&&updateData.isdlg){
	        		updateData.isUpdateData=true;
	        		Toast.makeText(context, updateData.strPackageLabel+ "加入下载表", Toast.LENGTH_SHORT).show();
	        		ManagerUtil.addDownload(updateData, null);
	        		updateData.isdlg=false;
	        	}
				// Once a package is gone the lookup throws NameNotFoundException, and the catch
				// removes a record built from the package name alone.
				try {
					pi = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
					ManagerUtil.removePackage(context, ApplicationUtil.getManagerData(pi));
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace(); 
					ManagerUtil.removePackage(context, ManagerUtil.createManagerData(packageName));
				}
			}
		}
		else if(Intent.ACTION_PACKAGE_REPLACED.equals(action))
		{
			String packageName = intent.getDataString().substring(8);
			// When this app itself was replaced, the downloaded self-update file named after
			// app_name plus ".apk" is deleted from the app's private files directory.
			if(packageName.equals(context.getPackageName()))
				context.deleteFile(context.getString(R.string.app_name)+".apk");
		}
		else if(RECEIVER_JUMPTOUPDATE.equals(action))
		{
			tmpintent=new Intent(context, MainTabActivity.class);
			// NEW_TASK is required to start an activity from a receiver context.
			tmpintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The jump type is set before starting the activity so MainTabActivity can read it
			// when it starts.
			MainTabActivity.mJumpType=3;
			context.startActivity(tmpintent);
		}
		else if (Intent.ACTION_BOOT_COMPLETED.equals(action)) 	//开机启动
		{
			AppStoreUtil.initAtom(context);
			// After the atom data is loaded at boot, an empty or blank uid makes a dialog appear
			// before the background service starts.
			if(AtomData.uid.trim().equals(""))
				DialogActivity.showUidNull(context);
			
			tmpintent=new Intent(context, KaiqiService.class);
			tmpintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			tmpintent.putExtra(ConfigData.STARTSERVICETASK, ConfigData.TASK_WIDGET_BOOT);
			context.startService(tmpintent);
			return;
		}
		else if(RECEIVER_FINISHDOWNLOAD.equals(action))
		{
			System.out.println("RECEIVER_FINISHDOWNLOAD.equals=== "+action);
			
			String packageName = intent.getStringExtra("filePackageName");
			filePath = intent.getStringExtra("filePath");
			fileName = intent.getStringExtra("fileName");
			fileExtName = intent.getStringExtra("fileExtName");
			
			System.out.println("packageName.equals=== "+packageName);
			System.out.println("filePath.equals=== "+filePath);
			System.out.println("fileName.equals=== "+fileName);
			System.out.println("fileExtName.equals=== "+fileExtName);
			
			// A download-finished intent without a package name does nothing.
			if (packageName!=null) 
			{
				// When managed downloads exist, installation goes through ManagerUtil by package
				// name; otherwise the file is opened from path, name and extension joined without
				// separators, e.g. "/sdcard/dl/" + "app" + ".apk".
				if (PageData.mAllDownloadData!=null&&PageData.mAllDownloadData.size()>0) {
					ManagerUtil.installDownloadData(packageName);
				}else {
					synchronized (packageName) {
						// A package name of a single space skips opening the file.
						if (!packageName.equals(" ")) {
							if (FileUtil.isFileExists(filePath+fileName+fileExtName)) 
								ApplicationUtil.openFile(context, new File(filePath+fileName+fileExtName),null);	
							else
								Toast.makeText(context, context.getString(R.string.alert_packagenull), Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		}
		else if(ConnectivityManager.CONNECTIVITY_ACTION.equals(action))
		{
			//1.网络第一次有效
			//2.网络切换
			if(NetworkUtil.isNetWorking(context))
			{
				if(PageData.mAllDownloadData!=null)
					ManagerUtil.restartDownlaod();
			}
			else
			{
				if(PageData.mAllDownloadData!=null)
					ManagerUtil.retryDownload();
			}
			
			// The main interface is refreshed on every connectivity change, whichever way the
			// network went.
			PageData.refreshMainInterface(ConfigData.ACTION_CONNECT,null);
			 ConnectivityManager conn=(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);	 
		     NetworkInfo wifiInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		     NetworkInfo gprsInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		     // devices without a radio of a type report no info for it
		     NetworkInfo.State wifi = wifiInfo!=null ? wifiInfo.getState() : null;
		     NetworkInfo.State gprs = gprsInfo!=null ? gprsInfo.getState() : null;
	        
		     // Mobile connected without Wi-Fi starts the service with the network loop task;
		     // neither connected only logs; Wi-Fi connected starts the same task. If either
		     // NetworkInfo is missing, only the Wi-Fi branch can match.
		     if (wifi!=null && gprs!=null && NetworkInfo.State.CONNECTED != wifi
	                    && NetworkInfo.State.CONNECTED == gprs) 
	        {
	            System.out.println("手机网络连接成功");
	            tmpintent=new Intent(context, KaiqiService.class);
				tmpintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				tmpintent.putExtra(ConfigData.STARTSERVICETASK, ConfigData.TASK_WIDLOOP_NET);
				context.startService(tmpintent);
	        } 
		     else if (wifi!=null && gprs!=null && 
		    		 		NetworkInfo.State.CONNECTED != wifi 
		    		 			&& NetworkInfo.State.CONNECTED != gprs) 
	        {
	            System.out.println("手机没有任何的网络");
	        } 
		     else if (wifi!=null && NetworkInfo.State.CONNECTED == wifi)
	        {
	        	System.out.println("无线网络连接成功");
	        	tmpintent=new Intent(context, KaiqiService.class);
				tmpintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				tmpintent.putExtra(ConfigData.STARTSERVICETASK, ConfigData.TASK_WIDLOOP_NET);
				context.startService(tmpintent);
	        }
		}
	}
}
