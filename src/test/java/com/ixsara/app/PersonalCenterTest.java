/*
 * Checks the personal center screens reached from the user center. The tests cover binding and
 * changing the phone number against the SMS code the stub server sent, the points income and
 * spending pages, and submitting edited personal info. The row, click, center, bind and texts
 * helpers come from MemberTest. The tests confirm what the app sent by searching the request
 * bodies that server.received returns for each action name.
 */
package com.ixsara.app;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixsara.R;
import com.ixsara.StoreTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stub.Device;

import static com.ixsara.app.MemberTest.bind;
import static com.ixsara.app.MemberTest.center;
import static com.ixsara.app.MemberTest.click;
import static com.ixsara.app.MemberTest.row;
import static com.ixsara.app.MemberTest.smallPages;
import static com.ixsara.app.MemberTest.texts;
import static com.ixsara.app.MemberTest.userCenter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PersonalCenterTest extends StoreTest {

	@Test
	public void bindingChecksThePhoneCountsDownAndBindsWithTheCodeTheServerGave() throws Exception {
		MainTabActivity main = signIn();
		// With no phone bound yet, the first user-center row opens BindPhoneActivity.
		BindPhoneActivity bind = click(row(userCenter(main), 0).findViewById(R.id.userpagetext1));
		EditText phone = (EditText) bind.findViewById(R.id.et_phone);
		EditText code = (EditText) bind.findViewById(R.id.et_code);
		TextView getCode = (TextView) bind.findViewById(R.id.btn_get_code);
		phone.setText("12345678901");
		getCode.performClick();
		// 12345678901 is rejected with a toast and sends no request, as the single smsverifycode
		// request counted below shows.
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		phone.setText("13800138000");
		getCode.performClick();
		Device.waitFor(() -> getCode.getText().length() > 5);
		// The countdown may already have ticked once when the text is read, so both 60 and 59 are
		// accepted; the button stays disabled while it counts.
		assertTrue(getCode.getText().toString(), getCode.getText().toString().matches("获取验证码（(60|59)）"));
		assertFalse(getCode.isEnabled());
		Device.waitFor(() -> server.lastSmsCode() != null);
		assertEquals(1, server.received("smsverifycode").size());

		// Picks whichever of 000000 and 111111 differs from the code the server sent, so this
		// first attempt is always wrong.
		code.setText("000000".equals(server.lastSmsCode()) ? "111111" : "000000");
		bind.findViewById(R.id.ok_btn).performClick();
		Device.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A wrong code keeps the screen open.
		assertFalse(bind.isFinishing());
		code.setText(server.lastSmsCode());
		bind.findViewById(R.id.ok_btn).performClick();
		Device.waitFor(bind::isFinishing);
		assertEquals("手机绑定成功", ShadowToast.getTextOfLatestToast());
		// Once the phone is bound, the same row opens PersonaCenterActivity, which masks the
		// middle four digits: 13800138000 shows as 138****8000.
		PersonaCenterActivity center = click(row(userCenter(main), 0).findViewById(R.id.userpagetext1));
		assertEquals("返回\n个人中心\n已绑定手机(138****8000)\n我的积分明细\n个人资料\n", texts(center));
	}

	@Test
	public void changingThePhoneShowsTheNewOneInTheOpenPersonalCenter() throws Exception {
		PersonaCenterActivity center = center(signIn(), server);
		BindPhoneActivity change = click(center.findViewById(R.id.bindphonelaout));
		assertEquals("更换手机", ((TextView) change.findViewById(R.id.tv_title)).getText().toString());
		bind(change, server, "13900139000");
		// The second checkbinding request the server received carries the CHANGEPHONE type.
		assertTrue(server.received("checkbinding").get(1).contains("<type>CHANGEPHONE</type>"));
		// The center that was already open shows the new masked number without being reopened.
		assertEquals("已绑定手机(139****9000)", ((TextView) center.findViewById(R.id.bindphone)).getText().toString());
	}

	@Test
	public void scoreDetailPagesTheIncomeUnderOneDateAndShowsThatNothingWasSpent() throws Exception {
		// Swaps in the server from MemberTest.smallPages before the detail screen loads its pages.
		server = smallPages(server);
		MyScoreDetailActivity detail = click(center(signIn(), server).findViewById(R.id.myscorelist));
		ViewPager pager = (ViewPager) detail.findViewById(R.id.activitymyscoredetail_viewpager);
		// The test waits for the footer before reading the page; both records sit under the single
		// date 2024-03-01.
		Device.waitFor(() -> Device.texts(pager.getChildAt(0)).endsWith("没有更多了\n"));
		assertEquals("2024-03-01\n每日签到\n+ 5\n新用户注册赠送\n+ 200\n没有更多了\n", Device.texts(pager.getChildAt(0)));
		detail.findViewById(R.id.activitymyscoredetail_subtab2).performClick();
		// The second tab loads the spending page, and with no spending records the no-content view
		// is shown.
		Device.waitFor(() -> pager.getChildAt(1).findViewById(R.id.layout_myscoredetail_nocotent).getVisibility() == View.VISIBLE);
		assertEquals("亲，暂时没有相关积分记录。\n", Device.texts(pager.getChildAt(1)));
	}

	@Test
	public void personalInfoSubmitsTheEditedInfo() throws Exception {
		MainTabActivity main = signIn();
		PersonalInfoActivity info = click(center(main, server).findViewById(R.id.userinfo));
		((EditText) info.findViewById(R.id.nickname_edit)).setText("Tom");
		info.findViewById(R.id.submit_button).performClick();
		Device.waitFor(info::isFinishing);
		assertEquals("个人信息已保存", ShadowToast.getTextOfLatestToast());
		// The edited nickname travels in the userinfoupdate request body.
		assertTrue(server.received("userinfoupdate").get(0).contains("<nickname>Tom</nickname>"));
	}
}
