/*
 * Tests of the member tab and the user center. Helpers click a view and open the activity that
 * click started through Device, bind a phone with the SMS code the stub server recorded, and
 * rebuild the server on an edited catalog. center() binds first and then follows the same
 * user-center link again, because once the phone is bound that link leads to the personal center.
 * The paging test scrolls the user center list to its end repeatedly and checks which page numbers
 * the server received.
 */
package com.ixsara.app;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.ixsara.R;
import com.ixsara.StoreTest;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stub.Device;
import stub.StoreServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MemberTest extends StoreTest {

	/** Clicks a view and opens the activity the click starts. */
	static <T extends Activity> T click(View view) throws Exception {
		view.performClick();
		// Opens only the first intent started after the click; T is cast at the call site.
		return Device.open(Device.started().get(0));
	}

	static String texts(Activity activity) {
		return Device.texts(activity.getWindow().getDecorView());
	}

	/** The user center from the title bar's user button, its first page shown. */
	static MineActivity userCenter(MainTabActivity main) throws Exception {
		MineActivity mine = click(main.findViewById(R.id.btn_user));
		// Waits until the list holds more than its first row, that is until the server's page has
		// arrived.
		Device.waitFor(() -> ((ListView) mine.findViewById(R.id.reslist)).getChildCount() > 1);
		return mine;
	}

	static View row(MineActivity mine, int i) {
		return ((ListView) mine.findViewById(R.id.reslist)).getChildAt(i);
	}

	/** Binds the phone on the bind screen with the code the server gave. */
	static void bind(BindPhoneActivity bind, StoreServer server, String phone) throws Exception {
		// The request count is taken first so that the wait below sees a new code request, not an
		// earlier one.
		int sent = server.received("smsverifycode").size();
		((EditText) bind.findViewById(R.id.et_phone)).setText(phone);
		bind.findViewById(R.id.btn_get_code).performClick();
		Device.waitFor(() -> server.received("smsverifycode").size() > sent);
		((EditText) bind.findViewById(R.id.et_code)).setText(server.lastSmsCode());
		bind.findViewById(R.id.ok_btn).performClick();
		// The bind screen finishes itself once the code is accepted.
		Device.waitFor(bind::isFinishing);
	}

	/** The personal center, through the user center's links, the phone bound first. */
	static PersonaCenterActivity center(MainTabActivity main, StoreServer server) throws Exception {
		bind(click(row(userCenter(main), 0).findViewById(R.id.userpagetext1)), server, "13800138000");
		return click(row(userCenter(main), 0).findViewById(R.id.userpagetext1));
	}

	/** A fresh server on the catalog with one record a page and a second income on the first day. */
	static StoreServer smallPages(StoreServer server) throws Exception {
		server.stop();
		// A temporary copy is edited so the shared stubs catalog stays unchanged for other tests.
		File catalog = File.createTempFile("catalog", ".xml");
		catalog.deleteOnExit();
		String xml = new String(Files.readAllBytes(new File("stubs/catalog.xml").toPath()), StandardCharsets.UTF_8);
		// pagesize 1 makes each user-center request return one record, and the extra income is
		// added inside the user element.
		xml = xml.replace("pagesize=\"10\"", "pagesize=\"1\"").replace("</user>",
				"<income date=\"2024-03-01\" title=\"每日签到\" size=\"5\"/></user>");
		Files.write(catalog.toPath(), xml.getBytes(StandardCharsets.UTF_8));
		server = StoreServer.start(0, catalog);
		// Port 0 picks a free port, so store.url must be set to the new server's address.
		System.setProperty("store.url", server.url());
		return server;
	}

	@Test
	public void theFixedMemberTabOpensTheMemberPageTheLoginNamed() throws Exception {
		SubActivity page = click(signIn().findViewById(R.id.radioButton4));
		WebView web = (WebView) page.findViewById(R.id.wb_content);
		// The member page URL is the store URL with /store replaced by /page/member.
		assertEquals(server.url().replace("/store", "/page/member"), shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void theUserButtonOpensTheUserCenterWithThePointsAndTheProducts() throws Exception {
		MainTabActivity main = signIn();
		MineActivity mine = userCenter(main);
		assertEquals("绑定手机号后即可赚取积分、兑换商品\n绑定手机赚积分\n积分规则\n", Device.texts(row(mine, 0)));
		bind(click(row(mine, 0).findViewById(R.id.userpagetext1)), server, "13800138000");
		mine = userCenter(main);
		// After binding, the phone shows masked and the point totals and products appear.
		assertEquals("返回\n用户中心\n138****8000\n当前积分:\n200\n总积分：200\n个人中心\n积分规则\n"
				+ "定制马克杯\n花积分:100\n兑换\n移动电源\n花积分:300\n兑换\n话费充值卡10元\n花积分:150\n兑换\n纪念T恤\n花积分:500\n兑换\n",
				texts(mine));
	}

	@Test
	@Config(qualifiers = "w320dp-h300dp")
	public void theUserCenterLoadsTheNextPageEachTimeItsEndIsScrolledTo() throws Exception {
		server = smallPages(server);
		MineActivity mine = userCenter(signIn());
		ListView list = (ListView) mine.findViewById(R.id.reslist);
		for (int i = 0; i < 4; i++) {
			// Scrolling to the top and then to the last row each round triggers the end-of-list
			// load again.
			list.setSelection(0);
			Device.run(100);
			list.setSelection(list.getCount() - 1);
			Device.run(100);
			// Waits until the last row's view type is no longer 3.
			Device.waitFor(() -> list.getAdapter().getItemViewType(list.getCount() - 1) != 3);
		}
		String pages = "";
		for (String body : server.received("userscore"))
			pages += body.replaceAll("(?s).*<page>(\\d+)</page>.*", "$1");
		assertEquals("1234", pages);
		// Drops everything up to the title and compares only the product rows shown.
		assertEquals("话费充值卡10元\n花积分:150\n兑换\n纪念T恤\n花积分:500\n兑换\n", texts(mine).replaceAll("(?s).*用户中心\n", ""));
	}
}
