/*
 * Drives the home screen's category lists against the StoreServer catalog and inspects the views
 * they build. The helpers locate the page the ViewPager shows, scroll a ListView to its end, and
 * read its last row's texts or its adapter's layout type, which tells a loading or failed row from
 * a product row. Tests call these after Device.run or Device.waitFor has let loads and gallery
 * timers advance. Paging is verified through the serlist, reslist and sortlist requests the server
 * records. A socket that never answers produces the failed row.
 */
package com.ixsara.app;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ixsara.R;
import com.ixsara.StoreTest;
import com.ixsara.adapter.ProductsAdapter;
import com.ixsara.bean.ProductData;
import com.ixsara.bean.SettingData;
import com.ixsara.widget.LoadingView;
import com.ixsara.widget.MyGallery;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;

import stub.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 分类浏览：首页三个标签、子标签的分页列表与广告轮播，以及由广告和分类打开的列表页。
 */
public class BrowseTest extends StoreTest {

	/** The list page of the sub-tab the shown category tab is on, once its first page has loaded. */
	static View shownPage(MainTabActivity main) throws Exception {
		// The sub-tab screen is the current activity of the home screen's LocalActivityManager, so
		// this works only while MainTabActivity hosts it.
		Activity sub = main.getLocalActivityManager().getCurrentActivity();
		final ViewPager pager = (ViewPager) sub.findViewById(R.id.viewPager);
		final View[] page = new View[1];
		Device.waitFor(() -> {
			for (int i = 0; i < pager.getChildCount(); i++) {
				View child = pager.getChildAt(i);
				// The shown child is the one whose left edge equals currentItem times the pager
				// width; in a 480-pixel pager, item 1 is the child at left 480. It must also have
				// list rows, so a page still loading is skipped.
				if (child.getLeft() == pager.getCurrentItem() * pager.getWidth()
						&& ((ListView) child.findViewById(R.id.reslist)).getChildCount() > 0) {
					page[0] = child;
				}
			}
			// The result of waitFor is ignored, so if no page qualifies in time the method returns
			// null and the caller fails on it.
			return page[0] != null;
		});
		return page[0];
	}

	/** Drags a list up until its last row shows. */
	static void scrollToEnd(ListView list) {
		// Each pass scrolls by one list height. The cap of 50 passes ends the loop for a list
		// whose last row never becomes visible.
		for (int i = 0; i < 50 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
			list.scrollListBy(list.getHeight());
		}
	}

	/** The texts of a list's last shown row. */
	static String lastRow(ListView list) {
		// The last child is the list's last row only after scrollToEnd; otherwise it is just the
		// lowest row on screen.
		return Device.texts(list.getChildAt(list.getChildCount() - 1));
	}

	/** The layout type of a list's last row (ProductsAdapter.LAYOUTTYPE_*). */
	static int lastRowType(ListView list) {
		ListAdapter adapter = list.getAdapter();
		// Reads the type of the adapter's last item rather than the last visible child, so it
		// works without scrolling; while a next page loads, that item is the loading row.
		return adapter.getItemViewType(adapter.getCount() - 1);
	}

	private static int dot(View page, int index) {
		ImageView dot = (ImageView) ((ViewGroup) page.findViewById(R.id.gallery_index)).getChildAt(index);
		// The resource the dot image was created from tells the selected adv_dot_s from adv_dot_n.
		return shadowOf(dot.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void categoryTabsShowPagedListsUnderTheAdGallery() throws Exception {
		MainTabActivity main = signIn();
		View page = shownPage(main);
		Activity sub = main.getLocalActivityManager().getCurrentActivity();
		assertEquals("推荐\n最新\n分类\n", Device.texts(sub.findViewById(R.id.tabs)));
		// 两条轮播广告，两个指示点；轮播换到下一条时指示点跟着换
		assertEquals(2, ((ViewGroup) page.findViewById(R.id.gallery_index)).getChildCount());
		// 200 ms lets the gallery apply its selection to the dots before they are read.
		Device.run(200);
		assertEquals(R.drawable.adv_dot_s, dot(page, 0));
		MyGallery gallery = (MyGallery) page.findViewById(R.id.gallery);
		gallery.setSelection(gallery.getSelectedItemPosition() + 1);
		Device.run(200);
		assertEquals(R.drawable.adv_dot_n, dot(page, 0));
		assertEquals(R.drawable.adv_dot_s, dot(page, 1));

		final ListView list = (ListView) page.findViewById(R.id.reslist);
		// After setSelection(1), child 0 is the row at adapter position 1, which holds two
		// products side by side.
		list.setSelection(1);
		Device.run(100);
		View row = list.getChildAt(0);
		assertTrue(Device.texts(row).matches("随手记事本\n1.2MB\n.+\n晴天天气\n2.1MB\n.+\n"));
		assertEquals(4.5f, ((RatingBar) row.findViewById(R.id.rightp_score)).getRating(), 0f);
		scrollToEnd(list);
		// Reaching the end starts the page-2 request, and the list shows a loading row until the
		// response arrives.
		assertEquals(ProductsAdapter.LAYOUTTYPE_LOADING, lastRowType(list));
		Device.waitFor(() -> lastRowType(list) != ProductsAdapter.LAYOUTTYPE_LOADING);
		scrollToEnd(list);
		assertTrue(lastRow(list).matches("录音笔\n384KB\n.+\n手电筒\n160KB\n.+\n"));
		// The third serlist request the server saw must be category 11, page 2.
		assertTrue(server.received("serlist").get(2).contains("<cid>11</cid><page>2</page>"));

		((RadioButton) main.findViewById(R.id.radioButton2)).performClick();
		page = shownPage(main);
		sub = main.getLocalActivityManager().getCurrentActivity();
		assertEquals("推荐\n排行\n分类\n", Device.texts(sub.findViewById(R.id.tabs)));
		assertTrue(Device.texts(page.findViewById(R.id.reslist)).startsWith("方块消消乐\n"));
	}

	@Test
	public void theNextPageShowsTheLoadingRowAndAFailedOneARetryRow() throws Exception {
		final ListView list = (ListView) shownPage(signIn()).findViewById(R.id.reslist);
		// 一个只收不答的服务器：请求一直挂着，最后断开
		ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		silent.setSoTimeout(20000);
		// The app reads this property per request, so only the page-2 request goes to the silent
		// socket.
		System.setProperty("store.url", "http://127.0.0.1:" + silent.getLocalPort() + "/store");
		scrollToEnd(list);
		Socket call = silent.accept();
		Device.run(100);
		scrollToEnd(list);
		// 加载行的动画在 lod0..lod9 之间换帧
		LoadingView loading = (LoadingView) list.getChildAt(list.getChildCount() - 1).findViewById(R.id.refresh_bar);
		int frame = shadowOf(loading.getDrawable()).getCreatedFromResId();
		assertTrue(frame >= R.drawable.lod0 && frame <= R.drawable.lod9);
		Device.run(100);
		assertNotEquals(frame, shadowOf(loading.getDrawable()).getCreatedFromResId());
		// Closing the accepted socket without any reply breaks the pending request, which the list
		// turns into a failed row.
		call.close();
		silent.close();
		Device.waitFor(() -> lastRowType(list) == ProductsAdapter.LAYOUTTYPE_LOADFAILED);
		scrollToEnd(list);
		View retry = list.getChildAt(list.getChildCount() - 1);
		assertEquals("网络连接失败，请重试\n", Device.texts(retry));

		// The real server is restored before the retry click, so the retried page-2 request
		// succeeds and is recorded as the server's third serlist.
		System.setProperty("store.url", server.url());
		retry.findViewById(R.id.loadfailed_info).performClick();
		Device.waitFor(() -> lastRowType(list) != ProductsAdapter.LAYOUTTYPE_LOADING);
		scrollToEnd(list);
		assertTrue(lastRow(list).contains("手电筒\n160KB\n"));
		assertTrue(server.received("serlist").get(2).contains("<cid>11</cid><page>2</page>"));
	}

	@Test
	public void adsAndSortEntriesOpenTheirListsWithTitles() throws Exception {
		MainTabActivity main = signIn();
		View page = shownPage(main);
		MyGallery gallery = (MyGallery) page.findViewById(R.id.gallery);
		gallery.setSelection(gallery.getSelectedItemPosition() + 1);
		Device.run(200);
		gallery.performItemClick(gallery.getSelectedView(), gallery.getSelectedItemPosition(), 0);
		Intent ad = Device.started().get(0);
		assertEquals("reslist", ad.getStringExtra(ProductsListActivity.ACTION));
		ProductsListActivity reslist = Device.open(ad);
		final ListView list = (ListView) reslist.findViewById(R.id.list);
		Device.waitFor(() -> list.getChildCount() > 0);
		assertEquals("示例应用市场", ((TextView) reslist.findViewById(R.id.tv_title)).getText().toString());
		assertTrue(server.received("reslist").get(0).contains("<cid>32</cid><page>1</page>"));
		scrollToEnd(list);
		assertTrue(lastRow(list).startsWith("手电筒\n160KB\n"));

		// Child 2 of the tab bar's first group is the third tab, whose page lists the sort entries
		// instead of products.
		Activity sub = main.getLocalActivityManager().getCurrentActivity();
		((ViewGroup) ((ViewGroup) sub.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(2).performClick();
		ListView sorts = (ListView) shownPage(main).findViewById(R.id.reslist);
		assertEquals("工具\n记事、天气、计算，日常好帮手\n社交\n聊天交友，分享生活\n影音\n音乐、视频、有声书\n", Device.texts(sorts));
		sorts.performItemClick(sorts.getChildAt(0), 0, 0);
		ProductsListActivity sortlist = Device.open(Device.started().get(0));
		final ListView tools = (ListView) sortlist.findViewById(R.id.list);
		Device.waitFor(() -> tools.getChildCount() > 0);
		assertEquals("工具", ((TextView) sortlist.findViewById(R.id.tv_title)).getText().toString());
		assertTrue(server.received("sortlist").get(0).contains("<cid>101</cid><page>1</page>"));
		// 只有一页：滑到底不再请求
		scrollToEnd(tools);
		// 500 ms gives a second page load time to start; a sortlist count of 1 proves none did.
		Device.run(500);
		assertTrue(lastRow(tools).contains("手电筒\n160KB\n"));
		assertEquals(1, server.received("sortlist").size());
	}

	@Test
	public void aPageOfPairsAddedToTheSingleLineListShowsEachProductOnItsOwnRow() {
		// setting_listview is static, so its value is saved here and restored right after add,
		// before any assertion can fail and leave it changed.
		boolean line = SettingData.setting_listview;
		ProductData left = new ProductData(), right = new ProductData();
		left.iLayoutType = ProductsAdapter.LAYOUTTYPE_RESALL;
		left.rightProductData = right;
		ProductsAdapter adapter = new ProductsAdapter(RuntimeEnvironment.getApplication(), null);
		SettingData.setting_listview = true;
		// With the single-line setting on, add splits a RESALL item that holds a right product
		// into two items: left at position 0, right at position 1.
		adapter.add(new ArrayList<ProductData>(Arrays.asList(left)));
		SettingData.setting_listview = line;
		assertEquals(Arrays.asList(left, right), Arrays.asList(adapter.getItem(0), adapter.getItem(1)));
	}
}
