/*
 * Base class for the store's Robolectric tests, setting up the world the app sees and tearing it
 * down again. Before each test it starts a StoreServer from stubs/catalog.xml, points the app at
 * it through the store.url system property and prepares Device. After each test it stops the
 * server, lets Device settle and resets the static process state. Subclasses enter the app through
 * launcher, login and signIn, which build on one another. They can also call newProcess themselves
 * to reset the process.
 */
package com.ixsara;

import android.content.Intent;

import com.ixsara.app.LoginActivity;
import com.ixsara.app.MainTabActivity;
import com.ixsara.app.ManagerActivity;
import com.ixsara.bean.PageData;
import com.ixsara.db.DataBaseHelper;
import com.ixsara.service.KaiqiService;
import com.ixsara.util.ManagerUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

import stub.Device;
import stub.StoreServer;

/**
 * 测试基类：每个测试一个新的替身商店服务器，应用指向它，设备替身做好宿主的准备。
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StoreTest {

	protected StoreServer server;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system choose a free port, so server.url() is the only way to learn the
		// address.
		server = StoreServer.start(0, new File("stubs/catalog.xml"));
		// The app takes its server address from this property, and tests may repoint it mid-run,
		// as BrowseTest does with a silent socket.
		System.setProperty("store.url", server.url());
		Device.prepare();
	}

	/** The server goes away first; the app's requests still under way end while its process does, so none answers into the next test. */
	@After
	public void stopServer() throws Exception {
		server.stop();
		Device.settle();
		newProcess();
	}

	/** 桌面图标的启动 Intent */
	protected static Intent launcher() {
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.ixsara", LoginActivity.class.getName());
	}

	/** 从桌面图标启动：登录页登录后，返回它要打开的首页的 Intent */
	protected static Intent login() throws Exception {
		Device.open(launcher());
		// Index 0 of started() must be the home-screen Intent. It is returned unopened so callers
		// can build the activity their own way, as AnalyticsTest does with
		// Robolectric.buildActivity.
		return Device.started().get(0);
	}

	/** 从桌面图标启动，登录后打开首页 */
	protected static MainTabActivity signIn() throws Exception {
		return Device.open(login());
	}

	/**
	 * 应用进程重新开始：打开的界面关掉，静态字段里的进程状态（管理数据、数据库连接、登记的界面、下载开关、升级状态、积分弹窗）不再有，文件和数据库留着。
	 * Robolectric 在一次运行的各个测试间保留这些静态字段。
	 */
	protected static void newProcess() {
		Device.closeAll();
		PageData.clearManagerData();
		PageData.initMap();
		PageData.mAllIgnoreData = null;
		PageData.getMainList().clear();
		PageData.isAllowDownload = true;
		PageData.hasUpdate = false;
		PageData.updateForce = false;
		PageData.hasPop = false;
		// GetScoreToast is called repeatedly and the loop ends only once it returns null, which
		// leaves no score toast for the next test.
		while (PageData.GetScoreToast() != null) {
		}
		// These fields are reached by reflection. Setting them to null makes the next test's code
		// fill them anew instead of reusing the previous application's objects.
		ReflectionHelpers.setStaticField(ManagerUtil.class, "mContext", null);
		ReflectionHelpers.setStaticField(ManagerUtil.class, "mDBHelper", null);
		// mAsyncTasks is emptied in place, so the list object ManagerUtil holds stays the same
		// one.
		ReflectionHelpers.<List<?>>getStaticField(ManagerUtil.class, "mAsyncTasks").clear();
		ReflectionHelpers.setStaticField(DataBaseHelper.class, "dh", null);
		ReflectionHelpers.setStaticField(DataBaseHelper.class, "db", null);
		ReflectionHelpers.setStaticField(KaiqiService.class, "mWidget", null);
		ManagerActivity.isCurrent = false;
		MainTabActivity.mJumpType = 0;
	}
}
