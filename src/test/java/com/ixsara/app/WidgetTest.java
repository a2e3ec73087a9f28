/*
 * Drives the home-screen Widget through Robolectric's widget host against the store server that
 * StoreTest provides, checking what the widget's name view shows. Before each test, a fresh
 * process adds one widget. Adding it must ask for a service start carrying StartServiceTask 2, and
 * that start is then run at once. The tests step through the products the widloop reply marks as
 * widgets, open the detail and manager screens, race a late Picasso icon against navigation,
 * reload after a process restart and remove the widget. NAMES and IDS must list the widget
 * products in the reply's order, because one index is used in both lists.
 */
package com.ixsara.app;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixsara.R;
import com.ixsara.StoreTest;
import com.ixsara.bean.PageData;
import com.ixsara.service.KaiqiService;
import com.squareup.picasso.Picasso;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Arrays;
import java.util.List;

import stub.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WidgetTest extends StoreTest {

	/** 目录里 widget="Y" 的应用，按下发顺序 */
	static final List<String> NAMES = Arrays.asList("随手记事本", "晴天天气", "方块消消乐", "城市跑酷");
	/**
	 * Kept in the same order as NAMES, so NAMES.indexOf(shown()) is also the index of the product
	 * id the detail screen must receive.
	 */
	static final List<String> IDS = Arrays.asList("1001", "1002", "2001", "2002");

	private Application app;
	private ShadowAppWidgetManager widgets;
	private int id;

	@Before
	public void addWidget() throws Exception {
		newProcess();
		app = RuntimeEnvironment.getApplication();
		widgets = shadowOf(AppWidgetManager.getInstance(app));
		id = widgets.createWidget(Widget.class, R.layout.widget);
		// The intent is only peeked and stays queued, so Device.runServices on the next line still
		// finds and starts it.
		assertEquals(2, shadowOf(app).peekNextStartedService().getIntExtra("StartServiceTask", 0));
		Device.runServices();
	}

	/**
	 * Each call asks the widget manager for the widget's view again, so the text comes from the
	 * latest update and not from an earlier view tree.
	 */
	private String shown() {
		return ((TextView) widgets.getViewFor(id).findViewById(R.id.widget_name)).getText().toString();
	}

	/**
	 * After the click, 10 ms of device clock runs so that work the click posts to the main looper,
	 * including the widget's update, happens before the caller checks the view.
	 */
	private void click(int view) {
		widgets.getViewFor(id).findViewById(view).performClick();
		Device.run(10);
	}

	@Test
	public void theWidgetShowsTheLoopsProductsStepsThroughThemAndOpensThem() throws Exception {
		signIn();
		// Before signing in has been followed by a service run, the name view shows none of the
		// catalog's widget names.
		assertFalse(NAMES.contains(shown()));
		Device.runServices();
		assertTrue(Device.waitFor(() -> NAMES.contains(shown())));
		// The first widloop request body must carry the widget flag Y.
		assertTrue(server.received("widloop").get(0).contains("<widget>Y</widget>"));
		int i = NAMES.indexOf(shown());
		click(R.id.widget_down);
		// Down steps forward and wraps around; with i = 3, (3 + 1) % 4 = 0, so the first name
		// shows again.
		assertEquals(NAMES.get((i + 1) % 4), shown());
		click(R.id.widget_up);
		assertEquals(NAMES.get(i), shown());

		click(R.id.widget_name);
		// The first started activity is opened so that what it starts in turn is what the next
		// started() returns, and that must be the product detail for the shown product.
		Device.open(Device.started().get(0));
		Intent detail = Device.started().get(0);
		assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(IDS.get(i), detail.getStringExtra("product_id"));

		click(R.id.widget_download);
		Device.open(Device.started().get(0));
		// The download tap is followed through one opened activity to ManagerActivity, which must
		// be on its manager_rb3 tab and list the shown product's name.
		ManagerActivity manager = Device.open(Device.started().get(0));
		assertTrue(((RadioButton) manager.findViewById(R.id.manager_rb3)).isChecked());
		assertTrue(Device.texts(manager.getWindow().getDecorView()).contains(NAMES.get(i)));
		// Lets AsyncTask work started by these screens finish before the widget is removed.
		Device.settle();

		// Removing the widget must end in a service start with task 3; the loop drains every
		// queued start and keeps only the last, because earlier starts may still be queued.
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setComponent(new ComponentName(app, Widget.class)));
		Device.run(10);
		Intent last = null;
		for (Intent next = shadowOf(app).getNextStartedService(); next != null; next = shadowOf(app).getNextStartedService())
			last = next;
		assertEquals(3, last.getIntExtra("StartServiceTask", 0));
	}

	@Test
	public void anEarlierRefreshsLateIconLeavesTheWidgetOnTheNewestProduct() throws Exception {
		// The service is started with task 1 directly instead of signing in, then run, so the
		// widget loads its products.
		app.startService(new Intent(app, KaiqiService.class).putExtra("StartServiceTask", 1));
		Device.runServices();
		assertTrue(Device.waitFor(() -> NAMES.contains(shown())));
		int i = NAMES.indexOf(shown());
		Picasso picasso = Picasso.with(app);
		// 当前应用的图标进了缓存
		assertTrue(Device.waitFor(() -> picasso.getSnapshot().size > 0));
		int cached = picasso.getSnapshot().size;
		// 上：上一个应用的图标到了，而 Picasso 要等设备时钟走过 200 ms 才交付
		click(R.id.widget_up);
		// This waits up to 20 s of real time, not device time, because the icon reaches Picasso's
		// cache on Picasso's own threads.
		for (long end = System.nanoTime() + 20_000_000_000L; picasso.getSnapshot().size == cached && System.nanoTime() < end;)
			Thread.sleep(10);
		assertTrue(picasso.getSnapshot().size > cached);
		// 下：当前应用的图标从缓存立刻显示；晚到的旧图标不能把小部件带回上一个应用
		click(R.id.widget_down);
		// Device time moves well past the 200 ms, so the held-back icon is due before the
		// real-time sleep below.
		Device.run(1000);
		// 时钟走过后，Picasso 的分发线程才把到了的图标交给主线程
		Thread.sleep(200);
		Device.run(10);
		// The late icon of the previous product must not move the name back; the widget still
		// shows product i.
		assertEquals(NAMES.get(i), shown());
	}

	@Test
	public void aNetworkChangeInANewProcessKeepsTheStoredProducts() throws Exception {
		app.startService(new Intent(app, KaiqiService.class).putExtra("StartServiceTask", 1));
		Device.runServices();
		assertTrue(Device.waitFor(() -> NAMES.contains(shown())));
		// 新进程：内存里还没有小部件数据，只有数据库里存着的
		PageData.loopWidget = null;
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Device.runServices();
		// The test waits until the key time appears in the NETTIME preferences before it steps the
		// widget.
		assertTrue(Device.waitFor(() -> app.getSharedPreferences("NETTIME", 0).contains("time")));
		click(R.id.widget_down);
		// The message argument reports the shown text if the step lands outside the catalog's
		// names.
		assertTrue(shown(), NAMES.contains(shown()));
	}

	@Test
	public void theServiceKeepsTheWidgetsScreenReceiverUntilTheWidgetIsRemoved() throws Exception {
		Intent screenOn = new Intent(Intent.ACTION_SCREEN_ON);
		// Exactly one receiver is registered for SCREEN_ON while the widget exists; after DISABLED
		// and the service run, none may remain.
		assertEquals(1, shadowOf(app).getReceiversForIntent(screenOn).size());
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setComponent(new ComponentName(app, Widget.class)));
		Device.runServices();
		assertTrue(shadowOf(app).getReceiversForIntent(screenOn).isEmpty());
	}
}
