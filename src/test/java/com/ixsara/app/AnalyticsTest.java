/*
 * Checks what the app reports through MobclickAgent and to the store server. The first test covers
 * the page on screen, counted tab clicks, and the tab hit counts sent in the logout request once
 * the home screen exits through the back-key dialog. The second shows that a share on the product
 * detail page is held until the background services run, then goes out in their widloop request.
 * MobclickAgent's static fields are read directly and outlive a single test, so event counts are
 * compared as differences.
 */
package com.ixsara.app;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.ixsara.R;
import com.ixsara.StoreTest;
import com.umeng.analytics.MobclickAgent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stub.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class AnalyticsTest extends StoreTest {

	@Test
	public void mainTabReportsItsPageAndTabClicksAndBackThenExitSendsTheTabCountsInLogout() throws Exception {
		// setup drives the activity to resumed, which is when it reports itself as the current
		// page.
		ActivityController<MainTabActivity> main = Robolectric.buildActivity(MainTabActivity.class, login()).setup();
		assertEquals(MainTabActivity.class.getName(), MobclickAgent.currentPage);

		// eventCounts keeps its totals across tests in the run, so the click is checked against
		// the count read just before it rather than against 1.
		int clicks = MobclickAgent.eventCounts.getOrDefault("main_tab", 0);
		((RadioButton) main.get().findViewById(R.id.radioButton2)).performClick();
		assertEquals(clicks + 1, (int) MobclickAgent.eventCounts.get("main_tab"));
		assertEquals("游戏", MobclickAgent.lastEvent.get("tab"));

		// 列表上按返回键：退出确认；确定后列表结束，系统随之结束其所在的首页（Activity.finishFromChild）
		Activity list = main.get().getLocalActivityManager().getCurrentActivity();
		// MenuTest.press delivers the key to the list activity and returns the popup that key
		// shows.
		PopupWindow exit = MenuTest.press(list, KeyEvent.KEYCODE_BACK);
		assertEquals("确定要退出应用商店吗？\n确定\n取消\n", Device.texts(exit.getContentView()));
		exit.getContentView().findViewById(R.id.dialog_positive).performClick();
		assertTrue(list.isFinishing());
		// currentPage is cleared on pause, so it is already null before stop and destroy run.
		main.pause();
		assertNull(MobclickAgent.currentPage);
		main.stop().destroy();

		// logout is sent off the main thread after destroy, so the server's record is polled.
		assertTrue(Device.waitFor(() -> server.received("logout").size() > 0));
		String logout = server.received("logout").get(0);
		// fid 2 is the tab clicked above (radioButton2); hits must be a positive integer without a
		// leading zero.
		assertTrue(logout, logout.matches(".*<ftab><fid>2</fid><hits>[1-9][0-9]*</hits></ftab>.*"));
	}

	@Test
	public void aShareOnTheDetailPageGoesOutWithTheNextWidloop() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// 首页启动后台服务（任务1），在详情页分享之后才让它运行
		Device.open(login());

		// The detail page is opened directly by product id, with no list tap before it.
		ProductDetailActivity detail = Device.open(new Intent(app, ProductDetailActivity.class).putExtra("product_id", "1002"));
		assertEquals(ProductDetailActivity.class.getName(), MobclickAgent.currentPage);
		assertTrue(Device.waitFor(() -> Device.texts(detail.getWindow().getDecorView()).contains("晴天天气")));
		detail.findViewById(R.id.btn_right).performClick();
		assertEquals(Intent.ACTION_CHOOSER, Device.started().get(0).getAction());

		// The services the home screen started run only now, after the share, so the share report
		// must be in the widloop they send.
		Device.runServices();
		assertTrue(Device.waitFor(() -> server.received("widloop").size() > 0));
		String widloop = server.received("widloop").get(0);
		assertTrue(widloop, widloop.contains("<report><type>DETAIL-SHARE</type><resid>1002</resid></report>"));
	}
}
