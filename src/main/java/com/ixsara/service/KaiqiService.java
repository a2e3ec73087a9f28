/*
 * Runs a background job picked by the task id in the start intent. One job sends the list of
 * installed apps in an update check and re-arms a daily alarm. Another sets a boot alarm that runs
 * that check 30 seconds later, a third runs a network check at most once an hour, and two more
 * register or remove a screen on/off receiver. Checks go through a ProtocolTask whose listener
 * parses the reply into the shared AtomData and PageData statics, refreshes package and ignore
 * data, posts notifications and broadcasts a refresh to the widget. Each start ends with stopSelf
 * unless the receiver is held, because onDestroy unregisters it.
 */
package com.ixsara.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.ixsara.app.Widget;
import com.ixsara.bean.AtomData;
import com.ixsara.bean.ConfigData;
import com.ixsara.bean.PageData;
import com.ixsara.protocol.Parse;
import com.ixsara.protocol.Request;
import com.ixsara.task.ProtocolTask;
import com.ixsara.util.AppStoreUtil;
import com.ixsara.util.ApplicationUtil;
import com.ixsara.util.FileUtil;
import com.ixsara.util.ManagerUtil;
import com.ixsara.util.MessageUtil;

import java.io.InputStream;

/**
 * 开启应用程序服务
 */
public class KaiqiService extends Service {

	/**
	 * 小部件广播接受器
	 */
	private static Widget mWidget;

	/**
	 * Alarm state is reused across starts; the listeners also overwrite tmpintent to build widget
	 * refresh broadcasts.
	 */
	private AlarmManager am;
	private PendingIntent pi;
	private Intent tmpintent;
	/**
	 * 网络交互的任务
	 */
	private static ProtocolTask mProtocolTask;
	/**
	 * 用于记录请求时间
	 */
	long time;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// A null intent falls to TASK_DEFAULT, which does no work and goes straight to the
		// stopSelf check below.
		int taskId = intent == null ? ConfigData.TASK_DEFAULT : intent.getIntExtra(ConfigData.STARTSERVICETASK, ConfigData.TASK_DEFAULT);
		switch (taskId) {
		case ConfigData.TASK_WIDLOOP: {
			// The shared user data and package list are filled only when empty, since the request
			// below is built from PageData.mAllPackageData.
			if (AtomData.uid == null) {
				AppStoreUtil.initAtom(this);
			}
			if (PageData.mAllPackageData == null) {
				ManagerUtil.loadManagerDatas(getApplicationContext());
			}
			mProtocolTask = new ProtocolTask();
			mProtocolTask.setListener(runRequestWidLoop);
			// The reply arrives in runRequestWidLoop on the main thread.
			mProtocolTask.execute(new String[] { "widloop",
					Request.WidLoop(ApplicationUtil.getAllAppsString(PageData.mAllPackageData)) });
			am = (AlarmManager) getSystemService(ALARM_SERVICE);
			tmpintent = new Intent(getApplicationContext(),
					KaiqiService.class);
			try {
				SharedPreferences setting = getSharedPreferences("config2",
						MODE_PRIVATE);
				boolean update = setting.getBoolean("setting_update", true);// 是否开启更新提醒
				long nexttime = ConfigData.ONEDAY24HOUR;
				// The alarm starts this same service with TASK_WIDLOOP again, so the check repeats
				// every ONEDAY24HOUR while the setting is on.
				tmpintent.putExtra(ConfigData.STARTSERVICETASK, ConfigData.TASK_WIDLOOP);
				// Request code 0 with FLAG_UPDATE_CURRENT gives the same PendingIntent every time,
				// here and in the boot case, so set replaces any earlier alarm and cancel removes
				// it.
				pi = PendingIntent.getService(getApplicationContext(), 0,
						tmpintent, PendingIntent.FLAG_UPDATE_CURRENT);
				// The setting defaults to true when never saved; turning it off cancels the
				// repeat, but the check above has already been sent for this run.
				if (update) {
					am.set(AlarmManager.RTC, System.currentTimeMillis()
							+ nexttime, pi);
				} else {
					am.cancel(pi);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		case ConfigData.TASK_WIDGET_REGISTER: {
			// The receiver is kept in the static field, and that keeps the service running past
			// the stopSelf check at the end.
			mWidget = new Widget();
			registerWidget();
			break;
		}
		case ConfigData.TASK_WIDGET_UNREGISTER: {
			unregisterWidget();
			break;
		}
		case ConfigData.TASK_WIDGET_BOOT: {
			am = (AlarmManager) getSystemService(ALARM_SERVICE);
			tmpintent = new Intent(getApplicationContext(),
					KaiqiService.class);
			// The first TASK_WIDLOOP check is scheduled 30000 ms from now, replacing any pending
			// daily alarm.
			long nexttime = 30 * 1000;
			try {
				tmpintent.putExtra(ConfigData.STARTSERVICETASK, ConfigData.TASK_WIDLOOP);
				pi = PendingIntent.getService(getApplicationContext(), 0,
						tmpintent, PendingIntent.FLAG_UPDATE_CURRENT);
				am.set(AlarmManager.RTC, System.currentTimeMillis()
						+ nexttime, pi);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		case ConfigData.TASK_WIDLOOP_NET: {
			if (AtomData.uid == null) {
				AppStoreUtil.initAtom(this);
			}
			// The request runs only when no time is stored or more than 3600000 ms have passed;
			// e.g. stored 1000 and now 3601001 gives 3600001, which is more than flagTime, so it
			// runs.
			long flagTime = 60 * 60 * 1000;
			SharedPreferences mTimesp = getSharedPreferences("NETTIME", MODE_PRIVATE);
			long oldtime = mTimesp.getLong("time", 0);
			// The field holds the start time so that runWidLoop can store it, and only after a
			// successful reply; a failure leaves the old value so the next start tries again.
			time = System.currentTimeMillis();
			if (oldtime == 0 || time - oldtime > flagTime) {
				AppStoreUtil.Appinstall_Request(this, null, true);//开始系统检测
				mProtocolTask = new ProtocolTask();
				mProtocolTask.setListener(runWidLoop);
				mProtocolTask.execute(new String[] { "widloop",Request.WidLoop(null) });
			}
			break;
		}
		default:
			break;
		}
		// 小部件的接收器注册着时服务不停，否则 onDestroy 会反注册它
		if (mWidget == null) {
			stopSelf(startId);
		}
	}

	/**
	 * 注册小部件
	 */
	public void registerWidget() {
		// Only screen on and off are received; a failed registration is just logged, and mWidget
		// stays set, so the service keeps running.
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.SCREEN_OFF");
		filter.addAction("android.intent.action.SCREEN_ON");
		try {
			registerReceiver(mWidget, filter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 反注册小部件
	 */
	public void unregisterWidget() {
		try {
			// The null check makes repeated calls harmless, e.g. the unregister task followed by
			// onDestroy; clearing the field lets the next start stop the service.
			if (mWidget != null) {
				unregisterReceiver(mWidget);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		mWidget = null;
	}

	@Override
	public void onDestroy() {
		unregisterWidget();
		super.onDestroy();
	}

	/**
	 * 网络状态监听,根据不同状态作出相应处理
	 */
	private ProtocolTask.TaskListener runRequestWidLoop = new ProtocolTask.TaskListener() {

		@Override
		public void onPostExecute(InputStream is) {
			// Parsing fills AtomData.state and the PageData loop fields; only state "1" applies
			// the result, and any other value changes nothing and sends no widget refresh.
			FileUtil.deleteProtocolFromFile("report");
			Parse.Parse_WidLoop(is);
			if(AtomData.state.equals("1")){
				ManagerUtil.refreshPackageDatas(PageData.loopUpdate);
				ManagerUtil.refreshIgnoreDatas(PageData.mAllUpdateData);
				MessageUtil.handleMessage(KaiqiService.this);
				ManagerUtil.runUpdateNotification(getApplicationContext(), true);
				// Only this full-list reply saves widget data; the hourly runWidLoop path skips
				// this step.
				ManagerUtil.runSaveWidgetData(getApplicationContext(), PageData.loopWidget);
				if (Widget.isWidgetEnabled) {
					// The flag tells the widget whether the refresh carries fresh data; the
					// failure callbacks set it false and send the same broadcast.
					Widget.isGetDataSuccessfull = true;
					tmpintent = new Intent(getApplicationContext(), Widget.class);
					tmpintent.setAction("widgetRefresh");
					sendBroadcast(tmpintent);
				}
			}
		}

		@Override
		public void onNetworkingFailed() {
			// Server failure and network error are handled alike: the widget refreshes with the
			// failure flag.
			if (Widget.isWidgetEnabled) {
				Widget.isGetDataSuccessfull = false;
				tmpintent = new Intent(getApplicationContext(), Widget.class);
				tmpintent.setAction("widgetRefresh");
				sendBroadcast(tmpintent);
			}
		}

		@Override
		public void onNetworkingError() {
			if (Widget.isWidgetEnabled) {
				Widget.isGetDataSuccessfull = false;
				tmpintent = new Intent(getApplicationContext(), Widget.class);
				tmpintent.setAction("widgetRefresh");
				sendBroadcast(tmpintent);
			}
		}
	};

	private ProtocolTask.TaskListener runWidLoop = new ProtocolTask.TaskListener() {
		@Override
		public void onPostExecute(InputStream is) {
			FileUtil.deleteProtocolFromFile("report");
			// This reply answers the request sent without an app list, so the NET parser is used.
			Parse.Parse_WidLoopNET(is);
			if (AtomData.state.equals("1")) {
				ManagerUtil.refreshPackageDatas(PageData.loopUpdate);
				ManagerUtil.refreshIgnoreDatas(PageData.mAllUpdateData);
				MessageUtil.handleMessage(KaiqiService.this);
				ManagerUtil.runUpdateNotification(getApplicationContext(), true);
				if (Widget.isWidgetEnabled) {
					Widget.isGetDataSuccessfull = true;
					tmpintent = new Intent(getApplicationContext(), Widget.class);
					tmpintent.setAction("widgetRefresh");
					sendBroadcast(tmpintent);
				}
				// The start time of this successful check is stored, so TASK_WIDLOOP_NET starts in
				// the next hour are skipped.
				SharedPreferences mTimesp = getApplicationContext().getSharedPreferences("NETTIME", MODE_PRIVATE);
				SharedPreferences.Editor dataEditor = mTimesp.edit();
				dataEditor.putLong("time", time);
				dataEditor.commit();
				// The value is cleared after saving; the next TASK_WIDLOOP_NET start sets it again
				// before sending.
				time = 0;
			}
		}

		@Override
		public void onNetworkingFailed() {
			if (Widget.isWidgetEnabled) {
				Widget.isGetDataSuccessfull = false;
				tmpintent = new Intent(getApplicationContext(), Widget.class);
				tmpintent.setAction("widgetRefresh");
				sendBroadcast(tmpintent);
			}
		}

		@Override
		public void onNetworkingError() {
			if (Widget.isWidgetEnabled) {
				Widget.isGetDataSuccessfull = false;
				tmpintent = new Intent(getApplicationContext(), Widget.class);
				tmpintent.setAction("widgetRefresh");
				sendBroadcast(tmpintent);
			}
		}
	};

	/**
	 * 取消网络请求
	 * @return 始终返回true
	 */
	public static boolean runTaskCancel() {
		
		// Only the latest task is reachable through the static field; cancel(true) also reaches
		// ProtocolTask.onCancelled, which cancels its connection.
		if (mProtocolTask != null) {
			mProtocolTask.cancel(true);
		}
		return true;

	}

}
