/*
 * Runs one of several background jobs picked by the constructor's task id. It reports the start,
 * each progress item and the end to a RefreshInterface on the main thread, tagged with that id.
 * The icon jobs cache images on disk under the upper-case hex MD5 of the icon URL: a cached file
 * is decoded, and otherwise the image is fetched, decoded and saved. The package job fills size,
 * label and icon for each item from the package manager. Cancellation sets a flag that the loops
 * and callbacks check; a cancelled job returns 0, and a finished job usually returns its task id.
 */
package com.ixsara.task;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.ixsara.bean.ManagerData;
import com.ixsara.inter.RefreshInterface;
import com.ixsara.net.HttpUrlConnect;
import com.ixsara.util.ApplicationUtil;
import com.ixsara.util.BitmapUtil;
import com.ixsara.util.FileUtil;
import com.ixsara.util.ManagerUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * 管理程序异步任务
 */
public class ManagerAsyncTask extends AsyncTask<Object, Object, Integer> {

	/**
	 * 上下文对象
	 */
	Context mContext;
	/**
	 * 刷新接口
	 */
	RefreshInterface mInterface;
	/**
	 * 任务ID
	 */
	int mTaskId;
	/**
	 * MD5摘要
	 */
	MessageDigest md5;
	/**
	 * 默认异步任务
	 */
	public static final int ASYNCTASK_DEFAULT = 0;
	/**
	 * 加载数据异步任务
	 */
	public static final int ASYNCTASK_LOADMANAGERDATA = 1;
    /**
     * 加载包数据异步任务
     */
	public static final int ASYNCTASK_LOADPACKAGEDATA = 2;
	/**
	 * 加载下载数据异步任务
	 */
	public static final int ASYNCTASK_LOADDOWNLOADDATA = 3;
	/**
	 * 文件下载异步任务
	 */
	public static final int ASYNCTASK_DOWNLOADFILE = 4;
	/**
	 * 文件小程序图标下载异步任务
	 */
	public static final int ASYNCTASK_DOWNLOADWIDGETICON = 5;

	/**
	 * 是否取消
	 */
	boolean isCancelled = false;

	/**
	 * 管理异步任务 构造函数
	 * @param context 上下文对象
	 * @param currentInterface 当前接口
	 * @param taskId 任务ID
	 */
	public ManagerAsyncTask(Context context, RefreshInterface currentInterface,int taskId) {

		mContext = context;
		mInterface = currentInterface;
		mTaskId = taskId;

	}

	/**
	 * 后台运行程序
	 * @param params Object参数
	 * @return Integer 返回Integer类型
	 */
	@Override
	protected Integer doInBackground(Object... params) {
		
		try {
			// One digest serves every icon in this run; digest() resets it after each use, so each
			// name depends only on its own URL.
			md5 = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) 
		{
			e.printStackTrace();
		}

		switch (mTaskId) {
		case ASYNCTASK_DOWNLOADFILE:

			// This id does no work here and returns ASYNCTASK_DEFAULT.
			return ASYNCTASK_DEFAULT;
		case ASYNCTASK_DOWNLOADWIDGETICON: {
			// The first parameter must be a single ManagerData.
			ManagerData data = (ManagerData) params[0];
			HttpUrlConnect huc = new HttpUrlConnect();
			if (isCancelled) {
				return 0;
			}
			// Without an icon URL nothing is fetched, and the task still returns its own id.
			if (data.strManagerIconUrl == null || data.strManagerIconUrl.trim().equals(""))
				return  ASYNCTASK_DOWNLOADWIDGETICON;
			md5.update(data.strManagerIconUrl.getBytes());
			// This is the cache file name; a 16-byte digest becomes 32 upper-case hex characters.
			String newName = byte2hex(md5.digest());
			byte[] buffer = FileUtil.getBytesFromFile(newName);
			if (buffer != null) {
				data.bmpManagerIcon = BitmapUtil.Bytes2Bimap(buffer);
			} else {
				// GotoConnFile returns a status in slot 0 and bytes in slot 1; only an OK result
				// is decoded and cached.
				Object[] result = huc.GotoConnFile(data.strManagerIconUrl);
				if (((Integer) result[0]).intValue() == HttpUrlConnect.OK) {
					buffer = (byte[]) result[1];
					data.bmpManagerIcon = BitmapUtil.Bytes2Bimap(buffer);
					FileUtil.saveBytesToFile(buffer, newName);
				}
			}
			return isCancelled? 0 : ASYNCTASK_DOWNLOADWIDGETICON;
		}
		case ASYNCTASK_LOADDOWNLOADDATA: {
			// The first parameter must be a List of ManagerData.
			List<ManagerData> list = (List<ManagerData>) params[0];
			int count = list.size();
			HttpUrlConnect huc = new HttpUrlConnect();
			for (int i = 0; i < count; i++) {

				if(isCancelled) return 0;
				
				ManagerData data = list.get(i);
				// Items without an icon URL are skipped and never published.
				if(data.strManagerIconUrl==null||data.strManagerIconUrl.trim().equals(""))
					continue;
				md5.update(data.strManagerIconUrl.getBytes());
				String newName = byte2hex(md5.digest());
				byte[] buffer = FileUtil.getBytesFromFile(newName);

				if (buffer != null) {
					data.bmpManagerIcon = BitmapUtil.Bytes2Bimap(buffer);
				} else {
					Object[] result = huc.GotoConnFile(data.strManagerIconUrl);
					if (((Integer) result[0]).intValue() == HttpUrlConnect.OK) {
						buffer = (byte[]) result[1];
						data.bmpManagerIcon = BitmapUtil.Bytes2Bimap(buffer);
						FileUtil.saveBytesToFile(buffer, newName);
					}
				}
				// Only items that got an icon are published, with one progress callback each.
				if (data.bmpManagerIcon != null) {
					publishProgress(new Object[] { data });
				}

			}

			return isCancelled? 0 : ASYNCTASK_LOADDOWNLOADDATA;
		}
		case ASYNCTASK_LOADMANAGERDATA: {
			
			// Loads on the application context and publishes no progress.
			ManagerUtil.loadManagerDatas(mContext.getApplicationContext());
			return ASYNCTASK_LOADMANAGERDATA;

		}
		case ASYNCTASK_LOADPACKAGEDATA: {
            
			List<ManagerData> list = (List<ManagerData>) params[0];
			int count = list.size();
			for (int i = 0; i < count; i++) {

				if (isCancelled)
					return 0;
				ManagerData data = list.get(i);

		    	try
		    	{
		    		// A package that is not installed throws NameNotFoundException; it is logged
		    		// and skipped, with no save and no progress.
		    		ApplicationUtil.getPackageSize(mContext, data);
		    		data.strPackageLabel = mContext.getPackageManager().getPackageInfo(data.strPackageName, 0).applicationInfo.loadLabel(mContext.getPackageManager()).toString();
		    		data.bmpPackageIcon = BitmapUtil.drawableToBitmap(mContext.getPackageManager().getPackageInfo(data.strPackageName, 0).applicationInfo.loadIcon(mContext.getPackageManager()));
		    		// The record is saved before publishing, so the stored data matches what the
		    		// interface receives.
		    		ManagerUtil.saveDownloadData(data);
		    		publishProgress(new Object[] { data });
		    	}
		    	catch (PackageManager.NameNotFoundException e) 
		    	{
					e.printStackTrace();
				}
			
			}

			return isCancelled? 0 : ASYNCTASK_LOADPACKAGEDATA;
		}
		default:
			return ASYNCTASK_DEFAULT;
		}

	}

	/**
	 * 执行前方法
	 */
	@Override
	protected void onPreExecute() {

		// Callbacks are skipped after cancellation and when no interface was given.
		if (!isCancelled&&mInterface != null) {
			mInterface.runPreExecute(mTaskId);
		}

	}

	/**
	 * 执行后方法
	 */
	@Override
	protected void onPostExecute(Integer result) {

		if (!isCancelled&&mInterface != null) {
			mInterface.runPostExecute(mTaskId);
		}

	}

	/**
	 * 运行时方法
	 */
	@Override
	protected void onProgressUpdate(Object... values) {

		if (!isCancelled&&mInterface != null) {
			mInterface.runProgressUpdate(mTaskId, values);
		}

	}
    /**
     * 取消
     */
	@Override
	protected void onCancelled() {
		
		super.onCancelled();
		// Sets the flag that blocks the later callbacks and is checked by the background loops.
		isCancelled = true;
	}

	/**
	 * 将字节转换成16进制
	 * @param bytes 字节数组
	 * @return String 返回的是字符类型
	 */
	private String byte2hex(byte[] bytes) {
		StringBuffer sb = new StringBuffer();
		for (byte b : bytes) {
			// Masking with 0xff turns a negative byte into 0 to 255, and a single digit gets a
			// leading zero; e.g. byte -1 gives "ff" and byte 10 gives "0a".
			String hex = Integer.toHexString(b & 0xff);

			if (hex.length() == 1)
				sb.append("0").append(hex);
			else {
				sb.append(hex);
			}
		}

		return sb.toString().toUpperCase();
	}

}
