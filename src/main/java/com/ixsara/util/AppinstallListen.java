/*
 * Receives the result of sending a list of installed apps and keeps a local backlog in the
 * "config2" SharedPreferences under ConfigData.sp_userinstallapp. A fresh list (isCache false) is
 * appended to the backlog when the network fails, the connection errors or the protocol reply is
 * not OK. A resent backlog (isCache true) is cleared only after a successful reply, and it is
 * never appended again on failure, so it stays as it was for the next attempt.
 */
package com.ixsara.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixsara.bean.ConfigData;
import com.ixsara.protocol.Parse;
import com.ixsara.task.ProtocolTask;

import java.io.InputStream;

/**
 * 数据包监听
 */
public class AppinstallListen implements ProtocolTask.TaskListener {
	private Context context;
	/**
	 * True when listData was itself read from the stored backlog rather than built fresh.
	 */
	private boolean isCache;
	private String listData;
	private SharedPreferences sharedata;
	
	public AppinstallListen(Context context, String list, boolean iscache) {
		this.context = context;
		this.listData = list;
		this.isCache = iscache;
		sharedata = context.getSharedPreferences("config2", Context.MODE_PRIVATE);
	}

	@Override
	public void onNetworkingFailed() {
		if (!isCache){
			// 网络错误，则本地保存数据
			String str = sharedata.getString(ConfigData.sp_userinstallapp, "");
			// Appending to the stored text without a separator relies on listData carrying its own
			// delimiters.
			str += listData;
			sharedata.edit().putString(ConfigData.sp_userinstallapp, str)
					.commit();
		}
	}

	@Override
	public void onNetworkingError() {
		if (!isCache){
			// 网络错误，则本地保存数据
			String str = sharedata.getString(ConfigData.sp_userinstallapp, "");
			str += listData;
			sharedata.edit().putString(ConfigData.sp_userinstallapp, str)
					.commit();
		}
	}

	@Override
	public void onPostExecute(InputStream io) {
		// Parse.appinstall is called first so that ProtocelOK can check the reply it has just
		// read.
		Parse.appinstall(io);
		if(AppStoreUtil.ProtocelOK(context))
		{
			// A successful send of fresh data changes nothing stored, and any older backlog is
			// kept.
			if (isCache){
				sharedata.edit().putString(ConfigData.sp_userinstallapp, "")
				.commit();
			}
		}
		else
		{
			if (!isCache){
				// 协议返回失败，则本地保存数据
				String str = sharedata.getString(ConfigData.sp_userinstallapp, "");
				str += listData;
				sharedata.edit().putString(ConfigData.sp_userinstallapp, str)
						.commit();
			}

		}
	}
}
