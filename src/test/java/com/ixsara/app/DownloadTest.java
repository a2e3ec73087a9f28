/*
 * Follows a download from the tap on a product's state button through progress in the detail page
 * and the manager, the installer notification and installation, to the server's reports. It also
 * covers the cases that refuse or break a download. Helpers find the shown list and a product's
 * half row, and pick the manager's lists by adapter class. Others change what the app meets: a
 * server restarted on an edited catalog, a mobile wap network, or APK responses held on
 * StoreServer.holdApks. Download entries are read from the static PageData.mAllDownloadData.
 */
package com.ixsara.app;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsara.R;
import com.ixsara.StoreTest;
import com.ixsara.adapter.DownloadAdapter;
import com.ixsara.bean.ManagerData;
import com.ixsara.bean.PageData;
import com.ixsara.util.ManagerUtil;
import com.ixsara.widget.MyViewPager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import stub.Device;
import stub.StoreServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DownloadTest extends StoreTest {

	/** Robolectric 在一次运行的各个测试间保留进程的静态字段，所以每个测试前后都重新开始进程。 */
	@Before
	public void restart() {
		// JUnit runs the superclass's @Before first, so the server is already up when the process
		// is reset here.
		newProcess();
	}

	/** The product list the main screen shows first, once its rows are there. */
	static ListView firstList(MainTabActivity main) throws Exception {
		// 500 ms lets the sub-tab screen build its pager before it is looked up.
		Device.run(500);
		MyViewPager pager = (MyViewPager) main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.viewPager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			// The shown page is the child whose left edge equals the pager's scroll offset.
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				ListView list = (ListView) pager.getChildAt(i).findViewById(R.id.reslist);
				assertTrue(Device.waitFor(() -> {
					Device.run(100);
					// More than one child is required, so a list with only a single row is not
					// taken yet.
					return list.getChildCount() > 1;
				}));
				return list;
			}
		}
		throw new AssertionError("no list shown");
	}

	/** The half of a list row that shows the named product. */
	static View product(ListView list, String name) {
		// Walks the rows by selection, since only rows on screen exist as children, running 100 ms
		// after each so the list lays out.
		for (int row = 0; row < list.getCount(); row++) {
			list.setSelection(row);
			Device.run(100);
			for (int i = 0; i < list.getChildCount(); i++) {
				for (int half : new int[] { R.id.resource_list_item_left, R.id.resource_list_item_right }) {
					View v = list.getChildAt(i).findViewById(half);
					// Matching name plus a newline keeps a name from matching a longer one it
					// begins, e.g. "手电" does not match "手电筒\n".
					if (v != null && v.getVisibility() == View.VISIBLE && Device.texts(v).startsWith(name + "\n"))
						return v;
				}
			}
		}
		throw new AssertionError(name + " not in the list");
	}

	static Button button(View product) {
		// The left and right halves carry their own button ids, chosen from the half's own id.
		return (Button) product.findViewById(product.getId() == R.id.resource_list_item_left
				? R.id.resource_list_item_left_statebutton : R.id.resource_list_item_right_statebutton);
	}

	/** The manager's list that shows rows of the given adapter class. */
	static ListView managerList(Activity manager, Class<?> adapter) {
		// The manager holds several ListViews, so the whole decor view is walked and the adapter
		// class tells them apart.
		Device.run(100);
		List<View> lists = new ArrayList<View>();
		collect(manager.getWindow().getDecorView(), lists);
		for (View v : lists)
			if (adapter.isInstance(((ListView) v).getAdapter()))
				return (ListView) v;
		throw new AssertionError("no list with " + adapter.getSimpleName());
	}

	/**
	 * Depth-first, so lists are collected in view-tree order, nested ones included.
	 */
	private static void collect(View v, List<View> lists) {
		if (v instanceof ListView)
			lists.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), lists);
	}

	static String text(Activity activity, int id) {
		View v = activity.findViewById(id);
		// Returns null while the view does not exist, so it can be polled inside waitFor.
		return v == null ? null : ((TextView) v).getText().toString();
	}

	/** Stops the server and starts one on a copy of the catalog with one piece of text replaced (its files are the catalog's). */
	static StoreServer serve(StoreServer server, String from, String to) throws Exception {
		// A fresh temporary directory holds the edited catalog and a symbolic link named files
		// pointing to stubs/files.
		File dir = Files.createTempDirectory("catalog").toFile();
		File files = new File(dir, "files");
		File catalog = new File(dir, "catalog.xml");
		// deleteOnExit deletes in reverse order of registration, so the catalog and the link are
		// removed before the directory, which must be empty to go.
		dir.deleteOnExit();
		files.deleteOnExit();
		catalog.deleteOnExit();
		Files.createSymbolicLink(files.toPath(), new File("stubs/files").getAbsoluteFile().toPath());
		String xml = new String(Files.readAllBytes(new File("stubs/catalog.xml").toPath()), StandardCharsets.UTF_8);
		// Every occurrence of from is replaced; if from is absent the catalog is copied unchanged.
		Files.write(catalog.toPath(), xml.replace(from, to).getBytes(StandardCharsets.UTF_8));
		// The old server is stopped first. The caller must keep the returned server, because
		// StoreTest stops only the one in its field.
		server.stop();
		server = StoreServer.start(0, catalog);
		System.setProperty("store.url", server.url());
		return server;
	}

	/** The device moves to a mobile network whose access point is uniwap (a wap network without a proxy). */
	static void wap() {
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE,
				0, true, NetworkInfo.State.CONNECTED);
		// The type name and the access point name are written straight into the NetworkInfo by
		// reflection.
		ReflectionHelpers.setField(info, "mTypeName", "MOBILE");
		ReflectionHelpers.setField(info, "mExtraInfo", "uniwap");
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(info);
	}

	/** After the first APK request, APK requests wait until the server stops (the connection breaks off). */
	static void stallAfterFirstApk(StoreServer server) {
		CountDownLatch stall = new CountDownLatch(1);
		// The latch starts at 0, and its await returns at once while swapping in stall. So the
		// first APK request passes, and every later one waits on stall, which is never counted
		// down.
		server.holdApks = new CountDownLatch(0) {
			@Override
			public void await() {
				// The swap happens on the first await, so it is the first APK request, not this
				// helper call, that arms the stall.
				server.holdApks = stall;
			}
		};
	}

	/** The download entry of a package and its file. */
	static ManagerData download(String packageName) {
		// Matched by package name; a missing entry fails the test instead of returning null.
		for (ManagerData data : PageData.mAllDownloadData)
			if (data.strPackageName.equals(packageName))
				return data;
		throw new AssertionError(packageName + " not downloading");
	}

	static File file(ManagerData data) {
		// The three parts are joined without a separator, so filePath must already end with one.
		return new File(data.filePath + data.fileName + data.fileExtName);
	}

	static Intent lastStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void aProductDownloadsWithProgressOpensTheInstallerAndIsReportedOnceInstalled() throws Exception {
		MainTabActivity main = signIn();
		ListView list = firstList(main);
		// A latch of one holds the APK response, keeping the download in progress while the detail
		// page and the manager are checked; countDown below releases it.
		server.holdApks = new CountDownLatch(1);
		button(product(list, "随手记事本")).performClick();
		// The button changes as soon as the tap is handled, before any bytes arrive.
		assertEquals("已下载", button(product(list, "随手记事本")).getText().toString());

		// 下载进行中，详情页照常向服务器取数据，并显示下载进度
		product(list, "随手记事本").performClick();
		Activity detail = Device.open(lastStarted());
		assertTrue(Device.waitFor(() -> "状态：下载中".equals(text(detail, R.id.info_progressstate))));
		assertEquals("暂停", text(detail, R.id.operater_button1));
		main.findViewById(R.id.btn_manager).performClick();
		Activity manager = Device.open(lastStarted());
		ListView downloads = managerList(manager, DownloadAdapter.class);
		assertEquals("暂停", ((Button) downloads.getChildAt(0).findViewById(R.id.manager_bt)).getText().toString());
		server.holdApks.countDown();

		assertTrue(Device.waitFor(() -> "安装".equals(text(detail, R.id.operater_button1))));
		assertTrue(Device.waitFor(() -> server.received("downreport").size() == 1 && server.received("softdown").size() == 1));
		assertTrue(server.received("softdown").get(0).contains("<rid>1001</rid>"));
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification id is the package name's hashCode, and its content intent is the
		// installer Intent.
		Intent installer = shadowOf(shadowOf(nm).getNotification("com.example.notes".hashCode()).contentIntent).getSavedIntent();
		File apk = new File(installer.getData().getPath());
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		// The APK must be exactly this long, so a partial write fails here.
		assertEquals(1258291, apk.length());

		((Button) detail.findViewById(R.id.operater_button1)).performClick();
		assertEquals(installer.getData(), lastStarted().getData());
		// Installing the package is what triggers the appinstall report, the 已安装 state and the
		// removal of the APK checked below.
		Device.install("com.example.notes", 21);
		assertTrue(Device.waitFor(() -> server.received("appinstall").size() == 1));
		assertTrue(server.received("appinstall").get(0).contains("<appid>1001</appid>"));
		assertEquals("已安装", button(product(list, "随手记事本")).getText().toString());
		assertFalse(apk.exists());
	}

	@Test
	public void aDownloadIsRefusedWhenSpaceIsShort() throws Exception {
		// With 1000 free and available blocks, the space is below what this download needs, so the
		// tap is refused before any request.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 1000, 1000); // 4 MB
		ListView list = firstList(signIn());
		button(product(list, "随手记事本")).performClick();
		assertEquals("SD卡空间不足，无法下载", ShadowToast.getTextOfLatestToast());
		assertEquals("下载", button(product(list, "随手记事本")).getText().toString());
	}

	@Test
	public void aDownloadIsRefusedWhenTheServerDisabledDownloads() throws Exception {
		// The disable element is inserted just before the hotword entry, the only change to the
		// catalog.
		server = serve(server, "<hotword>记事</hotword>", "<disable>DOWNLOAD</disable><hotword>记事</hotword>");
		ListView list = firstList(signIn());
		button(product(list, "随手记事本")).performClick();
		assertEquals("暂未开放下载！", ShadowToast.getTextOfLatestToast());
		assertEquals("下载", button(product(list, "随手记事本")).getText().toString());
		// No downreport shows the refusal came before the download was ever reported.
		assertEquals(0, server.received("downreport").size());
	}

	@Test
	public void aCancelledDownloadStops() throws Exception {
		ListView list = firstList(signIn());
		server.holdApks = new CountDownLatch(1);
		button(product(list, "随手记事本")).performClick();
		// Cancels the first task ManagerUtil holds while its APK response is still held, and only
		// then releases the response.
		ReflectionHelpers.<List<AsyncTask<?, ?, ?>>>getStaticField(ManagerUtil.class, "mAsyncTasks").get(0).cancel(true);
		server.holdApks.countDown();
		Device.settle();
		// File.length is 0 for an empty file or a missing one; either way the cancelled task wrote
		// nothing.
		assertEquals(0, file(download("com.example.notes")).length());
	}

	@Test
	public void aDownloadOnAWapNetworkThatBreaksOffEnds() throws Exception {
		wap();
		ListView list = firstList(signIn());
		// Only the first APK request is answered; later ones wait until server.stop below breaks
		// their connections.
		stallAfterFirstApk(server);
		button(product(list, "随手记事本")).performClick();
		ManagerData data = download("com.example.notes");
		assertTrue(Device.waitFor(() -> file(data).length() > 0));
		server.stop();
		// The break is noticed on a download thread, so fileHashCode is polled before fileState is
		// compared.
		assertTrue(Device.waitFor(() -> data.fileHashCode == 0));
		assertEquals(2, data.fileState);
	}
}
