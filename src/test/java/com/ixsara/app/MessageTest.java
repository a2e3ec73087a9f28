/*
 * Drives the store's message flow under Robolectric: stub catalog messages either arrive as
 * notifications, whose tap opens a DialogActivity, or pop that dialog directly when a background
 * check runs. The helpers tap, pop and check all use the Application and NotificationManager
 * fetched before each test. check asks KaiqiService for task 1, pop runs the services and opens
 * the dialog they started, and tap opens the dialog behind a posted notification. Each test then
 * clicks the dialog's buttons and asserts on the intent the click started.
 */
package com.ixsara.app;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ixsara.R;
import com.ixsara.StoreTest;
import com.ixsara.bean.PageData;
import com.ixsara.dialog.DialogActivity;
import com.ixsara.service.KaiqiService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import stub.Device;
import stub.StoreServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MessageTest extends StoreTest {

	private Application app;
	private NotificationManager nm;

	@Before
	public void device() {
		// The fields are fetched after newProcess(), so they refer to the state the test then runs
		// against.
		newProcess();
		app = RuntimeEnvironment.getApplication();
		nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** Taps the message's notification and opens the dialog it starts. */
	private DialogActivity tap(String id) throws Exception {
		// A message's notification is posted under its id's hashCode, so message "m1" is looked up
		// as "m1".hashCode(). waitFor gives the posting time to happen, and the assertion fails
		// the test if it never appears.
		assertTrue(Device.waitFor(() -> shadowOf(nm).getNotification(id.hashCode()) != null));
		// Sending the content intent records the dialog's start, which is then opened from the
		// first started intent.
		shadowOf(nm).getNotification(id.hashCode()).contentIntent.send();
		return Device.open(Device.started().get(0));
	}

	/** Runs the background check the app asked for and opens the message dialog it pops up (started last). */
	private DialogActivity pop() throws Exception {
		Device.runServices();
		List<Intent> started = Device.started();
		// Taking the last entry skips any intents started earlier in the same run, so the dialog
		// is found even when other starts come before it.
		return Device.open(started.get(started.size() - 1));
	}

	/** The daily alarm's check (KaiqiService task 1). */
	private void check() {
		// The check is started directly here instead of waiting for its alarm; pop() then runs it.
		app.startService(new Intent(app, KaiqiService.class).putExtra("StartServiceTask", 1));
	}

	@Test
	public void theSignInsMessageIsANotificationWhoseDialogOpensTheProduct() throws Exception {
		// Signing in alone is enough for message m1 to be posted as a notification.
		signIn();
		Notification n = shadowOf(nm).getNotification("m1".hashCode());
		assertEquals("新品推荐", shadowOf(n).getContentTitle().toString());
		DialogActivity dialog = tap("m1");
		assertTrue(Device.texts(dialog.getWindow().getDecorView()).contains("随手记事本更新了，快来看看吧。"));
		// The positive button leads to the product detail screen, with product id 1001 passed as a
		// string extra.
		dialog.findViewById(R.id.dialog_positive).performClick();
		Intent detail = Device.started().get(0);
		assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1001", detail.getStringExtra("product_id"));
	}

	@Test
	public void withTheAppClosedTheCheckersMessageOpensItsListThroughTheMainScreen() throws Exception {
		ActivityController<MainTabActivity> main = Robolectric.buildActivity(MainTabActivity.class, login()).setup();
		// Pausing and stopping the main screen leaves no activity in front, the app-closed case;
		// running the services then posts message m2.
		main.pause().stop();
		Device.runServices();
		DialogActivity dialog = tap("m2");
		dialog.findViewById(R.id.dialog_positive).performClick();
		// With the app closed, the dialog's click first starts an intermediate screen, opened
		// here, which in turn starts the product list with tab id 32 and its title.
		Device.open(Device.started().get(0));
		Intent list = Device.started().get(0);
		assertEquals(ProductsListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("32", list.getStringExtra("tabId"));
		assertEquals("装机必备", list.getStringExtra("title"));
	}

	@Test
	public void popMessagesOpenTheirDialogAtOnceAndEachActionWorks() throws Exception {
		// Builds a catalog variant: every existing message element is removed, and six pop
		// messages tied to the widloop check are added before the closing tag. p1 is a link, p2
		// and p6 are plain text, and p3 to p5 launch apps.
		String catalog = new String(Files.readAllBytes(new File("stubs/catalog.xml").toPath()), StandardCharsets.UTF_8)
				.replaceAll("<message .*/>", "")
				.replace("</catalog>", "<message id=\"p1\" on=\"widloop\" type=\"POP_LINK\" name=\"活动\" content=\"看看活动\" value=\"http://127.0.0.1/page/about\" icon=\"11\" button=\"打开\"/>"
						+ "<message id=\"p2\" on=\"widloop\" type=\"POP_TXT\" name=\"通知\" content=\"明天维护\" icon=\"12\"/>"
						+ "<message id=\"p3\" on=\"widloop\" type=\"POP_OPENAPP\" name=\"记事\" content=\"打开记事本\" value=\"com.example.notes|com.example.notes.MainActivity\" param=\"notes://new\" product=\"1001\" icon=\"13\" button=\"打开\"/>"
						+ "<message id=\"p4\" on=\"widloop\" type=\"POP_OPENAPP\" name=\"天气\" content=\"打开天气\" value=\"com.example.weather\" product=\"1002\" icon=\"14\" button=\"打开\"/>"
						+ "<message id=\"p5\" on=\"widloop\" type=\"POP_OPENAPP\" name=\"记事\" content=\"打开记事本\" value=\"com.example.notes\" product=\"1001\" icon=\"13\" button=\"打开\"/>"
						+ "<message id=\"p6\" on=\"widloop\" type=\"POP_TXT\" name=\"通知\" content=\"今晚维护\"/></catalog>");
		File variant = File.createTempFile("catalog", ".xml");
		variant.deleteOnExit();
		// The variant goes to a temporary file that is deleted when the JVM exits.
		Files.write(variant.toPath(), catalog.getBytes(StandardCharsets.UTF_8));
		server.stop();
		// The running server is replaced by one serving the variant, and store.url is repointed so
		// the app's requests reach it.
		server = StoreServer.start(0, variant);
		System.setProperty("store.url", server.url());
		// Only the notes app is installed, in version 21, so p3 and p5 can open it while p4's
		// weather package is missing.
		Device.install("com.example.notes", 21);
		signIn();

		// Signing in triggers the first check, and each later message needs one more check() call.
		// The assertions rely on each check popping the next message in catalog order.
		DialogActivity link = pop();
		link.findViewById(R.id.dialog_positive).performClick();
		Intent browser = Device.started().get(0);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://127.0.0.1/page/about", browser.getDataString());
		// After the link opens, the dialog finishes itself.
		assertTrue(link.isFinishing());

		check();
		DialogActivity txt = pop();
		assertTrue(Device.texts(txt.getWindow().getDecorView()).contains("明天维护"));
		// A POP_TXT message hides the positive button, so only the negative one closes it.
		assertEquals(View.GONE, txt.findViewById(R.id.dialog_positive).getVisibility());
		txt.findViewById(R.id.dialog_negative).performClick();
		assertTrue(txt.isFinishing());

		check();
		pop().findViewById(R.id.dialog_positive).performClick();
		Intent open = Device.started().get(0);
		// p3's value names the package and the activity separated by '|', and its param becomes
		// the intent's data.
		assertEquals("com.example.notes/com.example.notes.MainActivity", open.getComponent().flattenToString());
		assertEquals("notes://new", open.getDataString());

		check();
		pop().findViewById(R.id.dialog_positive).performClick();
		// p4's package isn't installed, so instead of launching it the app shows a toast and
		// appends the package to PageData's download list.
		assertEquals("无法打开该应用，已为您加载到下载列表", ShadowToast.getTextOfLatestToast());
		assertEquals("com.example.weather", PageData.mAllDownloadData.get(PageData.mAllDownloadData.size() - 1).strManagerPackageName);

		// 参数为空：按包名打开应用的启动界面
		check();
		pop().findViewById(R.id.dialog_positive).performClick();
		// p5 has the same package and product as p3 but names no activity and carries no param.
		assertEquals("com.example.notes/com.example.notes.MainActivity", Device.started().get(0).getComponent().flattenToString());

		// 没有图标的消息
		check();
		// The text still shows, so a missing icon attribute doesn't stop the dialog.
		assertTrue(Device.texts(pop().getWindow().getDecorView()).contains("今晚维护"));
		Device.settle();
	}
}
