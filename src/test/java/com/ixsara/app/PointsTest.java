/*
 * Covers the points store. One test exchanges a product through ExChangeDialog and finds its code
 * again in the order opened from the spending record. Others cover the refusals for an unbound
 * phone, too few points or no stock, the product page's retry, the paging of the income list, the
 * rules page, the points popup after an install, and Parse.orderdetail on a day with no records.
 * Tests sign in, reach the user center's rows through MemberTest's helpers, and stop, restart or
 * reconfigure the stub server between steps.
 */
package com.ixsara.app;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.ixsara.R;
import com.ixsara.StoreTest;
import com.ixsara.bean.AppinstallData;
import com.ixsara.protocol.Parse;
import com.ixsara.util.AppStoreUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stub.Device;
import stub.StoreServer;

import static com.ixsara.app.MemberTest.bind;
import static com.ixsara.app.MemberTest.center;
import static com.ixsara.app.MemberTest.click;
import static com.ixsara.app.MemberTest.row;
import static com.ixsara.app.MemberTest.smallPages;
import static com.ixsara.app.MemberTest.texts;
import static com.ixsara.app.MemberTest.userCenter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PointsTest extends StoreTest {

	@Test
	public void anExchangeShowsItsCodeAndTheSpendingRecordOpensTheOrderWithIt() throws Exception {
		MainTabActivity main = signIn();
		// Binding comes first because an exchange asks for a bound phone, as the next test shows.
		bind(click(row(userCenter(main), 0).findViewById(R.id.userpagetext1)), server, "13800138000");
		ExChangeDialog dialog = click(row(userCenter(main), 1).findViewById(R.id.resource_list_item_left_statebutton));
		// The mug costs 100 points, fewer than the account holds.
		assertEquals("您确定要消耗100积分兑换定制马克杯\n确认\n取消\n", texts(dialog));
		dialog.findViewById(R.id.dialogexchange_layoutbuttons_left).performClick();
		Device.waitFor(() -> texts(dialog).startsWith("恭喜您"));
		// Captures the eight-digit exchange code from the success text so it can be matched on the
		// order page later.
		Matcher code = Pattern.compile("恭喜您,兑换成功\n兑换码：(\\d{8})\n.*").matcher(texts(dialog));
		assertTrue(texts(dialog), code.find());

		// After a success, the dialog's right button opens the personal center.
		PersonaCenterActivity center = click(dialog.findViewById(R.id.dialogexchange_layoutbuttons_right));
		MyScoreDetailActivity detail = click(center.findViewById(R.id.myscorelist));
		detail.findViewById(R.id.activitymyscoredetail_subtab2).performClick();
		ListView spending = (ListView) ((ViewPager) detail.findViewById(R.id.activitymyscoredetail_viewpager))
				.getChildAt(1).findViewById(R.id.layout_myscoredetali_content_listview);
		// Waits for more than two list children so the record and its footer are in before the
		// text is read.
		Device.waitFor(() -> spending.getChildCount() > 2);
		assertTrue(Device.texts(spending), Device.texts(spending).endsWith("\n兑换定制马克杯\n- 100\n没有更多了\n"));
		// the footer opens nothing; the record opens its order
		shadowOf(spending).performItemClick(spending.getCount() - 1);
		shadowOf(spending).performItemClick(1);
		// Since the footer click starts nothing, the first started intent is the record's order.
		OrderDetailActivity order = Device.open(Device.started().get(0));
		Device.waitFor(() -> order.findViewById(R.id.activityorderdetail_contentinfo).getVisibility() == View.VISIBLE);
		// The order shows the same code the dialog did.
		assertTrue(texts(order).contains("兑 换 码：" + code.group(1)));
	}

	@Test
	public void anExchangeAsksForThePhoneThenForPointsThenForStock() throws Exception {
		MainTabActivity main = signIn();
		// 移动电源 needs 300 points of the 200
		ExChangeDialog dialog = click(row(userCenter(main), 1).findViewById(R.id.resource_list_item_right_statebutton));
		// Without a bound phone the dialog asks to bind instead of exchanging, and its left button
		// opens the binding screen.
		assertEquals("兑换商品需要进行账户与手机绑定,您现在要绑定手机号码?\n绑定\n取消\n", texts(dialog));
		bind(click(dialog.findViewById(R.id.dialogexchange_layoutbuttons_left)), server, "13800138000");
		MineActivity mine = userCenter(main);
		dialog = click(row(mine, 1).findViewById(R.id.resource_list_item_right_statebutton));
		// With the phone bound, the 300-point power bank still fails because the account holds
		// 200, and the dialog offers the rules instead.
		assertEquals("亲积分不够啦，赶紧去多赚些积分吧！\n确认\n积分规则\n", texts(dialog));
		// 话费充值卡10元: 150 points, none in stock
		dialog = click(row(mine, 2).findViewById(R.id.resource_list_item_left_statebutton));
		assertEquals("提交失败，商品库存不足\n确定\n", texts(dialog));
		// None of the three refusals sent a productorder request.
		assertEquals(0, server.received("productorder").size());
	}

	@Test
	public void theProductPageShowsTheProductAndLoadsItAgainOnRetry() throws Exception {
		MineActivity mine = userCenter(signIn());
		// Stopping the server first makes the product page's first load fail.
		server.stop();
		OrderDetailActivity page = click(row(mine, 1).findViewById(R.id.resource_list_item_right));
		Device.waitFor(() -> page.findViewById(R.id.activityorderdetail_loadfailed).getVisibility() == View.VISIBLE);
		// A new server is started on the stub catalog and store.url is repointed, so the retry
		// click below reaches it.
		server = StoreServer.start(0, new File("stubs/catalog.xml"));
		System.setProperty("store.url", server.url());
		page.findViewById(R.id.loadfailed_info).performClick();
		Device.waitFor(() -> page.findViewById(R.id.activityorderdetail_contentinfo).getVisibility() == View.VISIBLE);
		assertEquals("返回\n商品详情\n移动电源\n商品编号：5002\n300\n库存数量：2\n兑换\n10000毫安时移动电源，双口输出。\n", texts(page));
	}

	@Test
	public void theIncomeShowsAFailedFirstLoadAndEachPageOnceWhenScrolledAwayAndBackWhileOneLoads() throws Exception {
		PersonaCenterActivity center = center(signIn(), server);
		// The server stops after the center has loaded, so only the detail page's first load
		// fails.
		server.stop();
		MyScoreDetailActivity detail = click(center.findViewById(R.id.myscorelist));
		View income = ((ViewPager) detail.findViewById(R.id.activitymyscoredetail_viewpager)).getChildAt(0);
		assertTrue(Device.waitFor(() -> income.findViewById(R.id.layout_myscoredetail_loadfailed).getVisibility() == View.VISIBLE));

		// 三条收入一页一条；请求由测试逐个放行
		server = smallPages(server);
		// Adds the 2024-03-02 record to the server's traces field by reflection, on a date newer
		// than the existing records.
		ReflectionHelpers.<List<String[]>>getField(server, "traces").add(new String[] { "INCOME", "2024-03-02", "连续签到", "10", null });
		List<Runnable> held = new ArrayList<Runnable>();
		// AsyncTask work is handed to the held list instead of running, so each page request runs
		// only when the test removes it from the list and runs it.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		income.findViewById(R.id.loadfailed_info).performClick();
		// Runs the first page's request; Device.run(100) then lets its result reach the list.
		held.remove(0).run();
		Device.run(100);
		// 第二页已答复还没显示时，列表滑离底部又滑回
		held.remove(0).run();
		ListView list = (ListView) income.findViewById(R.id.layout_myscoredetali_content_listview);
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
		// The first call, with item 0 first and one item visible, leaves the list short of its
		// bottom. The second call, with every item visible, brings it back to the bottom while the
		// second page's reply is still undelivered, which is a second trigger for loading.
		scroll.onScroll(list, 0, 1, list.getCount());
		scroll.onScroll(list, 0, list.getCount(), list.getCount());
		Device.run(100);
		// Runs every remaining held request, including any that a repeated trigger queued, so a
		// duplicate load would show up as a repeated record in the text below.
		while (!held.isEmpty()) {
			held.remove(0).run();
			Device.run(100);
		}
		// Newest date first, and each record exactly once.
		assertEquals("2024-03-02\n连续签到\n+ 10\n2024-03-01\n每日签到\n+ 5\n新用户注册赠送\n+ 200\n没有更多了\n", Device.texts(income));
	}

	@Test
	public void theRulesLinkListsTheServersRules() throws Exception {
		CreditRuleActivity rules = click(row(userCenter(signIn()), 0).findViewById(R.id.userpagetext2));
		Device.waitFor(() -> rules.findViewById(R.id.creditrule_list).getVisibility() == View.VISIBLE);
		assertEquals("返回\n积分规则\n怎样获得积分\n安装带积分标识的应用，安装完成后即得到详情页标明的积分，每个应用只计一次。\n"
				+ "怎样使用积分\n在积分商城选择商品兑换，每次兑换一件，扣除商品标明的积分。\n库存\n库存为零的商品暂时不能兑换。\n"
				+ "兑换须知\n兑换前请先绑定手机号码，兑换码可在积分明细的支出记录里查看。\n", texts(rules));
	}

	@Test
	public void anInstallThatEarnsPointsPopsThemUpAndThePopupClosesItself() throws Exception {
		MainTabActivity main = signIn();
		AppinstallData install = new AppinstallData();
		install.appid = "1001";
		install.pkgname = "com.example.notes";
		install.actfrom = "IB";
		// The install request for app 1001 is made directly, and the points popup it starts is
		// opened from the first started intent.
		AppStoreUtil.Appinstall_Request(main, install, false);
		ImageDialog popup = Device.open(Device.started().get(0));
		assertEquals("安装随手记事本，获得10积分\n", texts(popup));
		// The popup finishes on its own without any click.
		assertTrue(Device.waitFor(popup::isFinishing));
	}

	@Test
	public void aDayWithNoRecordsInItsListKeepsItsDate() throws Exception {
		// A trace whose detaillist is empty still counts as one day in the list at index 2 of the
		// parsed result.
		Object[] page = Parse.orderdetail(new ByteArrayInputStream(("<data><currentpage>1</currentpage><totalpage>1</totalpage>"
				+ "<trace><date>2024-03-02</date><detaillist></detaillist></trace></data>").getBytes(StandardCharsets.UTF_8)));
		assertEquals(1, ((List<?>) page[2]).size());
	}
}
