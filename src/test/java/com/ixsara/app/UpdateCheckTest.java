/*
 * Tests the update check that KaiqiService runs as task 1. The tests cover the notification it
 * posts under id 1 for apps with a newer version in the store, the alarm that repeats it daily,
 * the check 30 s after boot, the hourly limit on checks after network changes, and switching the
 * check off in settings. Each test installs notes version 20 against the store's version 21 and
 * reads alarms and notifications through Robolectric's shadows.
 */
package com.ixsara.app;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.ixsara.R;
import com.ixsara.StoreTest;
import com.ixsara.service.KaiqiService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import stub.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UpdateCheckTest extends StoreTest {

	private Application app;
	private ShadowAlarmManager alarms;
	private NotificationManager nm;

	@Before
	public void device() {
		newProcess();
		app = RuntimeEnvironment.getApplication();
		alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// 已安装随手记事本 20 版，商店有 21 版
		Device.install("com.example.notes", 20);
	}

	/** The alarm that starts KaiqiService task 1, in ms from now; -1 when none is set. */
	private long checkAlarm() {
		// Matches the alarm by the intent saved in its PendingIntent: the KaiqiService component
		// with StartServiceTask 1. An alarm set 30000 ms ahead reads a little under 30000 here,
		// less the time passed since it was set.
		for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
			Intent it = shadowOf(a.operation).getSavedIntent();
			if (KaiqiService.class.getName().equals(it.getComponent().getClassName()) && it.getIntExtra("StartServiceTask", 0) == 1)
				return a.triggerAtTime - System.currentTimeMillis();
		}
		// -1 means no such alarm is set, as asserted once the setting is off.
		return -1;
	}

	@Test
	public void theMainScreensCheckNotifiesTheUpdatesAndTheNotificationOpensTheManagersUpdates() throws Exception {
		MainTabActivity main = signIn();
		Device.runServices();
		// Notification 1 counts the apps that can be updated, here only the notes app.
		assertTrue(Device.waitFor(() -> shadowOf(nm).getNotification(1) != null));
		Notification n = shadowOf(nm).getNotification(1);
		assertEquals(1, n.number);
		assertEquals("您有1个应用可以升级", shadowOf(n).getContentText().toString());
		// 管理按钮上的角标出现（其数字由 TextSwitcher 的切换动画逐个跳到，Robolectric 的 ViewAnimator 不播放切换动画）
		assertEquals(View.VISIBLE, main.findViewById(R.id.maintab_managerprompt).getVisibility());
		// 每天再查一次
		long next = checkAlarm();
		// The bound is the last minute before 24 h, allowing for the time passed since the alarm
		// was set.
		assertTrue(next > 24 * 3600 * 1000L - 60000 && next <= 24 * 3600 * 1000L);

		n.contentIntent.send();
		// The notification's intent first opens an intermediate screen, which then starts the
		// manager on its updates tab.
		Device.open(Device.started().get(0));
		ManagerActivity manager = Device.open(Device.started().get(0));
		assertTrue(((RadioButton) manager.findViewById(R.id.manager_rb2)).isChecked());
		assertTrue(Device.texts(manager.getWindow().getDecorView()).contains("com.example.notes"));
		Device.settle();
	}

	@Test
	public void afterBootTheCheckRunsIn30sAndNetworkChangesCheckAtMostHourly() throws Exception {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		Device.runServices();
		long next = checkAlarm();
		// After boot, the check is set 30 s ahead.
		assertTrue(next > 29000 && next <= 30000);
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		Device.runServices();
		assertTrue(Device.waitFor(() -> shadowOf(nm).getNotification(1) != null));
		// The check reports each installed package and its version joined by '|'.
		assertTrue(server.received("widloop").get(0).contains("<res>com.example.notes|20</res>"));

		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Device.runServices();
		// The time key in the NETTIME preferences being written marks the network-change check as
		// having run.
		assertTrue(Device.waitFor(() -> app.getSharedPreferences("NETTIME", 0).contains("time")));
		assertEquals(2, server.received("widloop").size());
		// 一小时内网络再变化不再检查：接下来的请求是每日检查的
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Device.runServices();
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		Device.runServices();
		assertTrue(Device.waitFor(() -> server.received("widloop").size() >= 3));
		// Exactly three requests: the second network change added none, and the third came from
		// the fired alarm.
		assertEquals(3, server.received("widloop").size());
		assertTrue(server.received("widloop").get(2).contains("<res>com.example.notes|20</res>"));
	}

	@Test
	public void switchingTheUpdateSettingOffStopsTheDailyCheckAndItsNotification() throws Exception {
		app.startService(new Intent(app, KaiqiService.class).putExtra("StartServiceTask", 1));
		Device.runServices();
		assertTrue(Device.waitFor(() -> shadowOf(nm).getNotification(1) != null));
		ActivityController<SettingActivity> setting = Robolectric.buildActivity(SettingActivity.class).setup();
		ListView rows = (ListView) setting.get().findViewById(R.id.setting_listview);
		// Clicking row 0 switches the update setting off.
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		setting.pause().stop().destroy();

		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		Device.runServices();
		// With the setting off, firing the alarm leaves no check alarm behind, and the earlier
		// notification is removed.
		assertEquals(-1, checkAlarm());
		assertTrue(Device.waitFor(() -> shadowOf(nm).getNotification(1) == null));
	}
}
