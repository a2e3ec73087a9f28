/*
 * Opens product detail pages and checks what each page shows and sends. Pages are reached from the
 * home list, its ad entry, a recommendation, or a bare product id. open() waits for the
 * detail_loading view to disappear so each test reads a finished page, and openFirstProduct
 * reaches one by tapping the first product row. Other tests cover the screenshot viewer, the
 * points popup and its timer, comment paging, scoring, a failed submit, and AsyncImageLoader
 * cancelling loads held back by a local HttpServer.
 */
package com.ixsara.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ixsara.R;
import com.ixsara.StoreTest;
import com.ixsara.util.AsyncImageLoader;
import com.ixsara.widget.CustomGallery;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import stub.Device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 应用详情：详情、截图浏览、评论、推荐、分享、积分弹窗和不存在的应用。
 */
public class DetailTest extends StoreTest {

	/** Opens the detail of the first product of the main screen's list, as a tap on it does. */
	private ProductDetailActivity openFirstProduct() throws Exception {
		ListView list = (ListView) BrowseTest.shownPage(signIn()).findViewById(R.id.reslist);
		list.setSelection(1);
		Device.run(100);
		// Tapping the left half opens that product; the Intent it starts is opened by hand through
		// open.
		list.getChildAt(0).findViewById(R.id.resource_list_item_left).performClick();
		return open(Device.started().get(0));
	}

	private static ProductDetailActivity open(Intent intent) throws Exception {
		final ProductDetailActivity detail = Device.open(intent);
		// The waitFor result is ignored, so a page whose loading view never goes away is still
		// returned once the wait ends.
		Device.waitFor(() -> detail.findViewById(R.id.detail_loading).getVisibility() == View.GONE);
		return detail;
	}

	@Test
	public void theListAdOpensItsProductWithInfoPointsShareAndRecommendations() throws Exception {
		ListView list = (ListView) BrowseTest.shownPage(signIn()).findViewById(R.id.reslist);
		// A click on list position 0 itself, not on a product half, opens the product that entry
		// points to (1005, as the share link below shows).
		list.performItemClick(list.getChildAt(0), 0, 0);
		ProductDetailActivity detail = open(Device.started().get(0));
		String info = Device.texts(detail.findViewById(R.id.detail_content));
		assertTrue(info, info.startsWith("详情\n评论\n推荐\n邻里聊聊\n免费\n大小:2.8MB\n版本:V4.0.0\n更新:2024-03-02\n下载次数:45021\n"
				+ "开发商：邻里网络\n"));
		assertEquals(2, ((ViewGroup) detail.findViewById(R.id.info_screenshots)).getChildCount());
		// 带积分的应用：积分弹窗
		PopupWindow points = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(points.isShowing());
		assertEquals("您终于找到我了，安装该应用，将获得20积分",
				((TextView) points.getContentView().findViewById(R.id.flash_text_src)).getText().toString());
		// 提示出来后三秒内按返回键关掉弹窗：它的计时器照样停下
		View tip = points.getContentView().findViewById(R.id.flash_img_txt);
		Device.waitFor(() -> tip.getVisibility() == View.VISIBLE);
		points.dismiss();
		// cancelled() probes the timer by scheduling onto it; waitFor repeats the probe until the
		// dismissal has cancelled mTimer_img.
		assertTrue(Device.waitFor(() -> cancelled(detail.mTimer_img)));

		detail.findViewById(R.id.btn_right).performClick();
		Intent share = Device.started().get(0).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Hi，我正在用邻里聊聊，很不错，推荐你也看看！" + server.url().replace("/store", "/files/apk/1005.apk"),
				share.getStringExtra(Intent.EXTRA_TEXT));

		detail.findViewById(R.id.detail_subtab3).performClick();
		Device.run(100);
		ListView recommend = (ListView) detail.findViewById(R.id.recommend_list);
		assertTrue(Device.texts(recommend).matches("兴趣小组\n1.5MB\n.+\n相册日记\n1.8MB\n.+\n"));
		recommend.getChildAt(0).findViewById(R.id.resource_list_item_right).performClick();
		assertEquals("1007", Device.started().get(0).getStringExtra(ProductDetailActivity.PRODUCT_ID));
		// Opening a recommended product also finishes the current detail page instead of stacking
		// a second one.
		assertTrue(detail.isFinishing());
	}

	@Test
	public void aScreenshotOpensThePictureViewerOnIt() throws Exception {
		ProductDetailActivity detail = openFirstProduct();
		((ViewGroup) detail.findViewById(R.id.info_screenshots)).getChildAt(1).performClick();
		Intent intent = Device.started().get(0);
		// The viewer receives all three screenshot URLs in order, each under the server's /files/
		// path.
		String files = server.url().replace("/store", "/files/");
		assertArrayEquals(new String[] { files + "shot1.png", files + "shot2.png", files + "shot3.png" },
				intent.getStringArrayExtra(ProductPictureActivity.PICTURE_URL));
		ProductPictureActivity pictures = Device.open(intent);
		final CustomGallery gallery = (CustomGallery) pictures.findViewById(R.id.p_p_screenshots);
		assertEquals(3, gallery.getChildCount());
		// The gallery opens scrolled one page width in, on the second picture, the one that was
		// clicked.
		assertEquals(gallery.getWidth(), gallery.getScrollX());
		// 先取选中的那张大图（240 宽，占位图只有 32）
		assertTrue(Device.waitFor(() -> ((BitmapDrawable) ((ImageView) gallery.getChildAt(1)).getDrawable()).getBitmap().getWidth() == 240));
	}

	@Test
	public void cancellingAnImageLoaderCancelsEachOfItsLoads() throws Exception {
		// 一个加载器同时取两张图，图片服务器先压着两个请求；取消加载器后两个都不再交付图片
		byte[] png = Files.readAllBytes(new File("stubs/files/shot1.png").toPath());
		// release holds every image response. arrived counts requests that reach the handler, so
		// the test knows both loads are in flight before it cancels.
		CountDownLatch release = new CountDownLatch(1);
		Semaphore arrived = new Semaphore(0);
		HttpServer images = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		images.setExecutor(Executors.newCachedThreadPool());
		// The cached pool gives each exchange its own thread, so both requests can wait on the
		// latch at once.
		images.createContext("/", ex -> {
			arrived.release();
			try {
				release.await();
				ex.sendResponseHeaders(200, png.length);
				ex.getResponseBody().write(png);
			} catch (Exception e) {
			}
			// The exchange is closed even if waiting or writing failed, so the client always sees
			// the connection end.
			ex.close();
		});
		images.start();
		String url = "http://127.0.0.1:" + images.getAddress().getPort() + "/";
		AsyncImageLoader loader = new AsyncImageLoader(RuntimeEnvironment.getApplication());
		List<Bitmap> got = new ArrayList<Bitmap>();
		// got::add records whatever each load delivers, null included, so the list's size counts
		// finished loads.
		loader.loadImage(url + "a.png", null, got::add, true);
		assertTrue(arrived.tryAcquire(20, TimeUnit.SECONDS));
		loader.loadImage(url + "b.png", null, got::add, true);
		assertTrue(arrived.tryAcquire(20, TimeUnit.SECONDS));
		// Cancelled while both requests are still held. The release afterwards lets both downloads
		// complete, and the loader must then deliver null for each.
		loader.onCancelled();
		release.countDown();
		assertTrue(Device.waitFor(() -> got.size() == 2));
		images.stop(0);
		// Both deliveries are null, so the images fetched after cancellation were not handed on.
		assertEquals(Arrays.asList(null, null), got);
	}

	@Test
	public void commentsAreSentWithTheirScoreAndMoreShowsThemAll() throws Exception {
		final ProductDetailActivity detail = openFirstProduct();
		detail.findViewById(R.id.detail_subtab2).performClick();
		assertEquals("小林\n阿杰\n青青\n", names(detail));
		detail.findViewById(R.id.detail_comments_button).performClick();
		// An empty comment is refused on the spot with a toast, before any request.
		assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());

		detail.findViewById(R.id.comment_more).performClick();
		Device.waitFor(() -> detail.findViewById(R.id.comment_more).getVisibility() == View.GONE);
		// The next-page comment request carries the product id and the page value NP.
		assertTrue(server.received("comment").get(0).contains("<rid>1001</rid><page>NP</page>"));
		assertEquals("小林\n阿杰\n青青\n老王\n", names(detail));

		((RatingBar) detail.findViewById(R.id.comment_score)).setRating(3.5f);
		((EditText) detail.findViewById(R.id.comment_edit)).setText("好用");
		detail.findViewById(R.id.detail_comments_button).performClick();
		Device.waitFor(() -> "评论提交成功".equals(ShadowToast.getTextOfLatestToast()));
		// The comment text goes out as XML character references of 好用, and the 3.5 rating is
		// doubled to 7.
		assertTrue(server.received("score").get(0).contains("<rid>1001</rid><ucomment>&#x597d;&#x7528;</ucomment><uscore>7</uscore>"));
		// The new comment is listed first, ahead of the four loaded before.
		assertEquals("用户10001\n小林\n阿杰\n青青\n老王\n", names(detail));

		// 应用已下架，提交失败：评论留在输入框里
		server = DownloadTest.serve(server, "<product id=\"1001\"", "<product id=\"1901\"");
		((EditText) detail.findViewById(R.id.comment_edit)).setText("还行");
		// serve returned a new server, kept in the field so the teardown stops it; against the
		// edited catalog this submit fails.
		detail.findViewById(R.id.detail_comments_button).performClick();
		// Waits until the progress toast has been replaced by the result toast.
		Device.waitFor(() -> !"正在提交评论".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("提交评论失败", ShadowToast.getTextOfLatestToast());
		assertEquals("还行", ((EditText) detail.findViewById(R.id.comment_edit)).getText().toString());
	}

	/** Whether a timer is cancelled: a cancelled timer takes no more tasks. */
	private static boolean cancelled(Timer timer) {
		// Timer.schedule throws IllegalStateException once the timer is cancelled; on a live timer
		// the empty task just runs.
		try {
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
				}
			}, 0);
			return false;
		} catch (IllegalStateException e) {
			return true;
		}
	}

	/** The users of the comments the comment list holds, one a line. */
	private static String names(ProductDetailActivity detail) {
		ListView list = (ListView) detail.findViewById(R.id.comment_list);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Builds each row from the adapter instead of reading list children, so comments
			// scrolled out of view are counted too.
			sb.append(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.com_user)).getText()).append('\n');
		}
		return sb.toString();
	}

	@Test
	public void theNoProductTextAndNoPopupWithoutPoints() throws Exception {
		Intent unknown = new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class)
				.putExtra(ProductDetailActivity.PRODUCT_ID, "9999");
		ProductDetailActivity detail = open(unknown);
		assertEquals("暂无相关内容\n", Device.texts(detail.findViewById(R.id.detail_loadfailed)));

		// new Intent(unknown) copies the component and extras, and putExtra then replaces the
		// product id with 1003.
		detail = open(new Intent(unknown).putExtra(ProductDetailActivity.PRODUCT_ID, "1003"));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.detail_content).getVisibility());
		// Neither page in this test carries points, so no popup has been shown at all.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
	}
}
