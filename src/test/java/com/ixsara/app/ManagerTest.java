/*
 * Robolectric tests that drive the store's manager screen, with its installed, download and update
 * lists, through the main tab activity, the stub Device and the StoreTest server. Each test signs
 * in, installs or downloads apps, and then checks rows through labels() and states() and uses row
 * menus through tap() and menu(). The helpers must run in order: manager() sets the main field
 * that exit() later uses. exit() waits for the ignore list to be written before starting a new
 * process, so the next manager() sees what was stored. Some tests swap the server through
 * DownloadTest.serve, or point store.url at a local HttpServer.
 */
package com.ixsara.app;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixsara.R;
import com.ixsara.StoreTest;
import com.ixsara.adapter.DownloadAdapter;
import com.ixsara.adapter.ManagerAdapter;
import com.ixsara.adapter.PackageAdapter;
import com.ixsara.adapter.UpdateAdapter;
import com.ixsara.bean.ManagerData;
import com.ixsara.bean.PageData;
import com.ixsara.db.DataBaseHelper;
import com.ixsara.db.StringSQL;
import com.ixsara.util.ApkInfoUtil;
import com.ixsara.util.ManagerUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import stub.Device;

import static com.ixsara.app.DownloadTest.button;
import static com.ixsara.app.DownloadTest.firstList;
import static com.ixsara.app.DownloadTest.lastStarted;
import static com.ixsara.app.DownloadTest.managerList;
import static com.ixsara.app.DownloadTest.product;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(qualifiers = "h720dp") // 下载列表四行都显示
public class ManagerTest extends StoreTest {

	/**
	 * Runs before every test, so each one begins as a freshly started process would.
	 */
	@Before
	public void restart() {
		newProcess();
	}

	/** Taps the item with that text in the menu the manager popped up last. */
	static void menu(String item) {
		// The latest popup is checked to be showing so that a stale, already dismissed menu from
		// an earlier tap fails the test instead of being clicked.
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu != null && menu.isShowing());
		ArrayList<View> found = new ArrayList<View>();
		menu.getContentView().findViewsWithText(found, item, View.FIND_VIEWS_WITH_TEXT);
		// The first view whose text matches is clicked; if nothing matches, get(0) throws and the
		// test fails.
		found.get(0).performClick();
	}

	@Test
	public void theInstalledTabsLongPressMenuOpensAndUninstallsThatApp() throws Exception {
		MainTabActivity main = signIn();
		// 正在下载的记事本也在管理数据里（未安装），其后是在别处装上的天气
		server.holdApks = new CountDownLatch(1);
		button(product(firstList(main), "随手记事本")).performClick();
		Device.install("com.example.weather", 302);
		main.findViewById(R.id.btn_manager).performClick();
		Activity manager = Device.open(lastStarted());
		manager.findViewById(R.id.manager_rb1).performClick();
		ListView installed = managerList(manager, PackageAdapter.class);
		// Index 1 is used because row 0 is the notes entry, which is still downloading.
		assertEquals("com.example.weather", ((TextView) installed.getChildAt(1).findViewById(R.id.manager_label)).getText().toString());

		installed.getChildAt(1).performLongClick();
		menu("打开");
		assertEquals("com.example.weather", lastStarted().getComponent().getPackageName());
		installed.getChildAt(1).performLongClick();
		menu("卸载");
		// The app only asks the system to uninstall, with an ACTION_DELETE intent and a package:
		// URI, so Device.uninstall stands in for the user confirming.
		Intent delete = lastStarted();
		assertEquals(Intent.ACTION_DELETE, delete.getAction());
		assertEquals("package:com.example.weather", delete.getDataString());
		Device.uninstall("com.example.weather");
		Device.run(100);
		// After the removal only the downloading notes row is left.
		assertEquals(1, installed.getChildCount());
		// Releases the held downloads so no server thread stays blocked after the test.
		server.holdApks.countDown();
	}

	/** The name on each row of a manager list, one a line. */
	static String labels(ListView rows) {
		// Reads only the rows currently laid out as children, not the adapter's full item count.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < rows.getChildCount(); i++)
			sb.append(((TextView) rows.getChildAt(i).findViewById(R.id.manager_label)).getText()).append('\n');
		return sb.toString();
	}

	/** The main button's text on each row of a manager list, one a line. */
	static String states(ListView rows) {
		// Runs the device for 100 ms first so that pending state changes reach the buttons before
		// they are read.
		Device.run(100);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < rows.getChildCount(); i++)
			sb.append(((Button) rows.getChildAt(i).findViewById(R.id.manager_bt)).getText()).append('\n');
		return sb.toString();
	}

	static void tap(ListView list, int row) {
		// The row is a child index, used as both position and id, so this relies on the list being
		// unscrolled with every row laid out.
		list.performItemClick(list.getChildAt(row), row, row);
	}

	@Test
	public void eachDownloadRowsMenuPausesContinuesRetriesDeletesAndInstalls() throws Exception {
		MainTabActivity main = signIn();
		ListView list = firstList(main);
		// With the APKs held, no download finishes while the rows are paused and resumed.
		server.holdApks = new CountDownLatch(1);
		for (String name : new String[] { "随手记事本", "晴天天气", "口袋计算器", "快传文件" })
			button(product(list, name)).performClick();
		main.findViewById(R.id.btn_manager).performClick();
		Activity manager = Device.open(lastStarted());
		ListView downloads = managerList(manager, DownloadAdapter.class);
		assertEquals("暂停\n暂停\n暂停\n暂停\n", states(downloads)); // 三个下载中，第四个等待

		// Pausing the waiting row 3 and the running row 0 gives the trace continue, pause, pause,
		// continue.
		tap(downloads, 3);
		menu("暂停下载");
		tap(downloads, 0);
		menu("暂停下载");
		assertEquals("继续\n暂停\n暂停\n继续\n", states(downloads));
		tap(downloads, 0);
		menu("继续下载");
		tap(downloads, 1);
		menu("暂停下载");
		// With only 1000 free blocks, row 3 cannot restart and its button becomes retry, while row
		// 0, resumed before this call, keeps running.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 1000, 1000); // 空间不足
		tap(downloads, 3);
		menu("继续下载");
		assertEquals("暂停\n继续\n暂停\n重试\n", states(downloads));
		// 50000 free blocks give room again, so the retry restarts row 3.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		tap(downloads, 3);
		menu("重新下载");
		assertEquals("暂停\n继续\n暂停\n暂停\n", states(downloads));

		tap(downloads, 1);
		menu("删除任务");
		// Deleting asks for confirmation; the positive button removes the paused weather row.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
		server.holdApks.countDown();
		// Once released, the three remaining downloads finish and each button turns to install, in
		// the same row order as before.
		assertTrue(Device.waitFor(() -> states(downloads).equals("安装\n安装\n安装\n")));
		assertEquals("随手记事本\n口袋计算器\n快传文件\n", labels(downloads));
		tap(downloads, 0);
		menu("安装应用");
		// The install intent points at the downloaded APK file.
		assertTrue(lastStarted().getDataString().endsWith("/com.example.notes21.apk"));
	}

	/**
	 * Set by manager() and read by exit() and the ignore test, so exit() needs an earlier
	 * manager() call.
	 */
	MainTabActivity main;

	/** Signs in with older versions of the notes and weather apps installed, and opens the manager on their updates. */
	Activity updates() throws Exception {
		// Versions older than the catalog's, so the update check offers both apps.
		Device.install("com.example.notes", 20);
		Device.install("com.example.weather", 300);
		return manager();
	}

	/** Signs in, lets the main screen's service check for updates and opens the manager. */
	Activity manager() throws Exception {
		main = signIn();
		// Starting the services runs the update check, whose result is posted as notification 1.
		Device.runServices();
		assertTrue(Device.waitFor(() -> notifications().getNotification(1) != null)); // 查到的更新
		main.findViewById(R.id.btn_manager).performClick();
		return Device.open(lastStarted());
	}

	/** Closes the manager, exits the app from the main screen's back menu and lets the process end. */
	void exit(Activity manager) throws Exception {
		// The back button finishes the manager, and closeFinished destroys it so its state is
		// written.
		manager.findViewById(R.id.btn_back).performClick();
		Device.closeFinished();
		assertTrue(Device.waitFor(() -> PageData.mAllIgnoreData == null)); // 忽略列表已写进 ignorelist.txt
		// Back on the main screen's current tab opens the exit confirmation popup, whose positive
		// button ends the app.
		main.getLocalActivityManager().getCurrentActivity().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.dialog_positive).performClick();
		Device.closeFinished();
		// Pending work is drained before the simulated restart so nothing from this process runs
		// into the next.
		Device.settle();
		newProcess();
	}

	/** The update count the main screen's check showed (the manager button's badge and the update notification show the same). */
	static int updateCount() {
		// Throws if no update notification has been posted, so callers go through manager() first.
		return notifications().getNotification(1).number;
	}

	static ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/** The update list, with the notes app installed in the signature the server has for it (the weather app's differs). */
	Activity updatesOfSignedNotes() throws Exception {
		Device.install("com.example.notes", 20);
		// The installed notes key is swapped into the catalog, so the server's notes signature
		// matches while the weather signature still differs.
		String sign = ApkInfoUtil.getInstallEdSign(RuntimeEnvironment.getApplication(), "com.example.notes").strMD5Key;
		server = DownloadTest.serve(server, "1E6211F6D6E11E53B6C81E7125479456", sign);
		return updates();
	}

	@Test
	public void updatesCheckTheSignatureAndADifferingOneIsUpdatedThroughUninstalling() throws Exception {
		Activity manager = updatesOfSignedNotes();
		ListView list = managerList(manager, UpdateAdapter.class);
		assertEquals("com.example.notes\ncom.example.weather\n", labels(list));

		manager.findViewById(R.id.manager_btall).performClick();
		// One signature request covers both apps, and only the mismatched weather opens the
		// dialog.
		Intent dialog = Device.started().get(0);
		assertEquals(1, server.received("signature").size());
		assertEquals("com.example.weather", dialog.getStringExtra("package_name"));
		assertTrue(Device.waitFor(() -> states(list).equals("安装\n升级\n"))); // 记事本的已下载
		// Cancelling leaves the weather row on upgrade while the notes download goes on.
		Device.open(dialog).findViewById(R.id.dialog_negative).performClick();

		list.getChildAt(1).findViewById(R.id.manager_bt).performClick(); // 只升级天气
		dialog = Device.started().get(0);
		// Confirming sends the user to uninstall weather, which must happen before its differently
		// signed update can be installed.
		Device.open(dialog).findViewById(R.id.dialog_positive).performClick();
		assertEquals("package:com.example.weather", lastStarted().getDataString()); // 卸载
		Device.uninstall("com.example.weather");
		manager.findViewById(R.id.manager_rb3).performClick();
		ListView downloads = managerList(manager, DownloadAdapter.class);
		// After the uninstall the weather update downloads, and both finished files are listed on
		// the download tab.
		assertTrue(Device.waitFor(() -> states(downloads).equals("安装\n安装\n")));
		assertEquals("随手记事本\n晴天天气\n", labels(downloads));
	}

	@Test
	public void deletingAllDownloadsKeepsAnInstalledAppAndDeletesItsFile() throws Exception {
		Activity manager = updatesOfSignedNotes();
		ListView list = managerList(manager, UpdateAdapter.class);
		list.getChildAt(0).findViewById(R.id.manager_bt).performClick(); // 升级记事本
		assertTrue(Device.waitFor(() -> states(list).startsWith("安装\n")));
		// The notes download's notification is keyed by the package name's hashCode, and its
		// content intent holds the APK path.
		File apk = new File(shadowOf(notifications().getNotification("com.example.notes".hashCode()).contentIntent).getSavedIntent().getData().getPath());
		assertTrue(apk.exists());
		exit(manager);
		// 服务器上的记事本回到装着的版本：它不再有更新，下载的文件还在下载列表里
		server = DownloadTest.serve(server, "package=\"com.example.notes\" versionCode=\"21\"", "package=\"com.example.notes\" versionCode=\"20\"");
		manager = manager();
		manager.findViewById(R.id.manager_rb3).performClick();
		assertEquals("随手记事本\n", labels(managerList(manager, DownloadAdapter.class)));
		// On the download tab this button removes every task, and the test checks that it also
		// deletes the file.
		manager.findViewById(R.id.manager_btall).performClick();
		assertFalse(apk.exists());
		exit(manager); // 重新开始后，已安装的记事本还在
		manager = manager();
		manager.findViewById(R.id.manager_rb1).performClick();
		// Only the download was dropped; the installed notes app still heads the installed list.
		assertTrue(labels(managerList(manager, PackageAdapter.class)).startsWith("com.example.notes\n"));
	}

	/** An app signed with an EC key (self-signed, CN=Developer): its certificate has no RSA modulus. */
	static final String EC_CERTIFICATE = "3082013f3081e7a00302010202082b2321e9bb3a6b53300a06082a8648ce3d04030230143112301006035504031309446576656c6f7065723020170d"
			+ "3236313231353139333335375a180f32313236313132313139333335375a30143112301006035504031309446576656c6f7065723059301306072a86"
			+ "48ce3d020106082a8648ce3d0301070342000479226791ddfc0c1a9c48eea410f350f4b2bf6e32f1be4d3ae97465c80984c35bc2985eab130311bead"
			+ "cd307b4759cad1546116d7435a44591acbe9761a7192faa321301f301d0603551d0e04160414ec2a4bcaf27440c06f33ce947e5bde4b87640313300a"
			+ "06082a8648ce3d040302034700304402207de6907a5f33be0e1fd2f4ee493b52537a24956edecc4cc80a7a8312328a849d02206f95dd590c5b44b35d"
			+ "bcd1f19543ce0b26990989a2c4c84f01504eff1001eef5";

	@Test
	public void anInstalledAppWhosePublicKeyIsNotReadMatchesNoSignature() throws Exception {
		PackageInfo info = new PackageInfo();
		info.packageName = "com.example.ec";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = info.packageName;
		info.signatures = new Signature[] { new Signature(EC_CERTIFICATE) };
		// The package is put straight into the shadow package manager, so no APK file is involved.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		// An installed app whose certificate has no RSA modulus must compare as not matching.
		assertFalse(ApkInfoUtil.isCompareSign(RuntimeEnvironment.getApplication(), "1E6211F6D6E11E53B6C81E7125479456", "com.example.ec"));
	}

	@Test
	public void aSignatureCheckTheServerAnswersWithoutResultsLeavesTheUpdateAsItWas() throws Exception {
		Activity manager = updates();
		ListView list = managerList(manager, UpdateAdapter.class);
		// 签名检查的回复只有 atom（如服务器无法解析请求时），没有 apk 结果
		byte[] reply = "\0<data><atom><state>0</state><content>请求无法解析</content></atom></data>".getBytes(StandardCharsets.UTF_8);
		// Port 0 binds any free loopback port; every path gets the same 200 reply with the fixed
		// body.
		HttpServer refusing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		refusing.createContext("/", ex -> {
			ex.sendResponseHeaders(200, reply.length);
			ex.getResponseBody().write(reply);
			ex.close();
		});
		refusing.start();
		// Points the app at this server for the signature check that the following click sends.
		System.setProperty("store.url", "http://127.0.0.1:" + refusing.getAddress().getPort() + "/store");
		list.getChildAt(1).findViewById(R.id.manager_bt).performClick();
		Device.settle();
		// The server is stopped only after settle() has let the check complete.
		refusing.stop(0);
		assertEquals("升级\n升级\n", states(list));
		// No started activity means no signature dialog was opened from the empty result.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
	}

	@Test
	public void theUpdateOfAnAppRemovedMeanwhileIsLeftAsItWas() throws Exception {
		Activity manager = updates();
		ListView list = managerList(manager, UpdateAdapter.class);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage("com.example.weather"); // 列表还没刷新
		// The click acts on a row for an app that the package manager no longer knows.
		list.getChildAt(1).findViewById(R.id.manager_bt).performClick();
		Device.settle();
		assertEquals("升级\n升级\n", states(list));
	}

	@Test
	public void anIgnoredUpdateStaysIgnoredAcrossRestartsAndTheBadgeCountsTheOthers() throws Exception {
		Activity manager = updates();
		ListView list = managerList(manager, UpdateAdapter.class);
		// manager_bt1 ignores the weather update.
		list.getChildAt(1).findViewById(R.id.manager_bt1).performClick(); // 忽略天气
		exit(manager);

		manager = manager();
		// The badge stays visible after the restart, but the count excludes the ignored weather
		// update.
		assertEquals(View.VISIBLE, main.findViewById(R.id.maintab_managerprompt).getVisibility());
		assertEquals(1, updateCount());
		list = managerList(manager, UpdateAdapter.class);
		assertEquals("com.example.notes\ncom.example.weather\n", labels(list));
		// The ignored row is still listed, now offering to cancel the ignore through manager_bt2.
		assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.manager_bt2).getVisibility()); // 取消忽略
		list.getChildAt(1).findViewById(R.id.manager_bt2).performClick();
		exit(manager);

		manager = manager();
		// Cancelling the ignore, after another restart, puts weather back into the count.
		assertEquals(2, updateCount());
		list = managerList(manager, UpdateAdapter.class);
		assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.manager_bt2).getVisibility());

		// 再忽略天气，从管理界面的菜单退出。设备上列表的 finish() 随之结束首页（Activity.finishFromChild），
		// 首页在管理界面之下已停止，先于管理界面销毁
		list.getChildAt(1).findViewById(R.id.manager_bt1).performClick();
		// Exits through the manager's own menu this time, to check that the ignore is also stored
		// on that path.
		MenuTest.menu(manager, R.id.menuexit).getContentView().findViewById(R.id.dialog_positive).performClick();
		assertTrue(main.getLocalActivityManager().getCurrentActivity().isFinishing() && manager.isFinishing());
		// Finishes main explicitly, as the device would when the child finishes.
		main.finish();
		Device.closeFinished(); // 按打开的先后：首页，再管理界面
		assertTrue(Device.waitFor(() -> PageData.mAllIgnoreData == null));
		Device.settle();
		newProcess();
		manager();
		// A count of 1 shows the ignore made just before the menu exit was stored.
		assertEquals(1, updateCount());
	}

	@Test
	public void aDatabaseOfVersion1Or2IsUpgradedAndItsAppsAreNeitherIgnoredNorMarkedAsWronglySigned() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		for (int version = 1; version <= 2; version++) {
			// 第 3 版之前的 managerdata 还没有 isIgnored、isSignErr 两列
			app.deleteDatabase(DataBaseHelper.DATABASE_NAME);
			SQLiteDatabase old = app.openOrCreateDatabase(DataBaseHelper.DATABASE_NAME, 0, null);
			// Builds the older schema by removing the two newer columns from the current create
			// statement.
			old.execSQL(StringSQL.getSQL_CreateManagerData().replace(", isIgnored INTEGER, isSignErr INTEGER", ""));
			old.execSQL("insert into managerdata (managertab, strPackageName) values (?, ?)",
					new Object[] { ManagerUtil.MANAGER_DATA_PACKAGE, "com.example.notes" });
			old.setVersion(version);
			old.close();
			// The new process reopens the database through DataBaseHelper, which upgrades it from
			// the version just set.
			newProcess();
			ManagerData notes = DataBaseHelper.getInstance(app).getManagerData(ManagerUtil.MANAGER_DATA_PACKAGE).get(0);
			assertEquals("com.example.notes", notes.strPackageName);
			assertTrue(notes.isSignErr && !notes.isIgnore);
			// Closes the helper so the next pass can delete and recreate the file.
			DataBaseHelper.getInstance(app).close();
		}
	}

	@Test
	public void theManagerListKeepsShowingInstalledAndDownloadRowsAfterAChange() throws Exception {
		ManagerData installed = new ManagerData();
		// Layout type 1 is an installed row and 2 a download row, so the adapter must keep two
		// view types apart.
		installed.iLayoutType = 1;
		installed.strPackageName = "com.example.weather";
		ManagerData download = new ManagerData();
		download.iLayoutType = 2;
		download.strManagerName = "随手记事本";
		ManagerAdapter adapter = new ManagerAdapter(RuntimeEnvironment.getApplication());
		ListView rows = new ListView(RuntimeEnvironment.getApplication());
		rows.setAdapter(adapter);
		adapter.setAdapterData(Arrays.asList(installed, download));
		// 第二次布局回收第一次的两行
		for (int i = 0; i < 2; i++) {
			rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			rows.layout(0, 0, 480, 800);
			adapter.notifyDataSetChanged();
		}
		assertEquals("com.example.weather\n0\n随手记事本\n", Device.texts(rows));
	}
}
