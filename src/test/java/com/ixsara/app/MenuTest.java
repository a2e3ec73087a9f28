/*
 * Tests of the main list's options menu and of the feedback dialog. mainList() signs in and clears
 * the recorded started activities, so Device.started() then holds only what the menu launches.
 * press() sends a key down and up to the screen's decor view and returns the newest popup. menu()
 * builds on press(): it checks the menu is showing, clicks an item, and checks that the click
 * dismissed it. The feedback tests cover empty and blank text, the escaped body sent to the
 * server, the remembered contact, and a submit button that is enabled again after a network
 * failure.
 */
package com.ixsara.app;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.ixsara.R;
import com.ixsara.StoreTest;
import com.ixsara.bean.PageData;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MenuTest extends StoreTest {

	/** 登录后打开首页，返回当前页签的列表界面 */
	static Activity mainList() throws Exception {
		MainTabActivity main = signIn();
		// Without this, intents started while signing in would come before the menu's own intents.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		return main.getLocalActivityManager().getCurrentActivity();
	}

	/** 在界面上按一个键（按下、抬起），返回最近弹出的窗口 */
	static PopupWindow press(Activity screen, int keyCode) {
		View decor = screen.getWindow().getDecorView();
		decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		// The popup returned is simply the latest one, which may be an older window if the key
		// opened nothing.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** 按菜单键，点菜单项，返回随后弹出的窗口 */
	static PopupWindow menu(Activity screen, int item) {
		PopupWindow menu = press(screen, KeyEvent.KEYCODE_MENU);
		assertTrue(menu.isShowing());
		menu.getContentView().findViewById(item).performClick();
		// Every item is expected to close the menu it was picked from.
		assertTrue(!menu.isShowing());
		// If the item opens no new popup, this returns the dismissed menu itself.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void theMenuKeyOnTheListOpensFeedbackSettingsUpdateShareAboutAndExit() throws Exception {
		// 如同新进程：还没有哪次登录提供过更新（提供过更新的测试会留下这个标志）
		PageData.hasUpdate = false;
		Activity list = mainList();

		menu(list, R.id.menufeedback);
		assertEquals(FeedbackDialog.class.getName(), Device.started().get(0).getComponent().getClassName());
		menu(list, R.id.menusetting);
		assertEquals(SettingActivity.class.getName(), Device.started().get(0).getComponent().getClassName());

		// With hasUpdate cleared, the update item shows a popup saying the app is already the
		// newest version.
		PopupWindow noUpdate = menu(list, R.id.menuupdate);
		assertTrue(noUpdate.isShowing());
		assertEquals("当前已是最新版本\n", Device.texts(noUpdate.getContentView()));
		noUpdate.dismiss();

		// 推荐：登录回复 nominate 的内容加链接，交给系统的分享选择
		menu(list, R.id.menurecommend);
		// The share goes through a chooser, whose EXTRA_INTENT holds the actual ACTION_SEND
		// intent.
		Intent share = Device.started().get(0).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		String text = share.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.startsWith("我在用示例应用市场，应用多又好找，推荐你也试试：http://127.0.0.1:"));
		assertTrue(text, text.endsWith("/page/about"));

		menu(list, R.id.menuabout);
		Intent about = Device.started().get(0);
		assertEquals(Intent.ACTION_VIEW, about.getAction());
		assertTrue(about.getDataString().endsWith("/page/about"));

		PopupWindow exit = menu(list, R.id.menuexit);
		assertEquals("确定要退出应用商店吗？\n确定\n取消\n", Device.texts(exit.getContentView()));
		exit.getContentView().findViewById(R.id.dialog_positive).performClick();
		assertTrue(!exit.isShowing());
		// Confirming exit finishes the list screen.
		assertTrue(list.isFinishing());
	}

	@Test
	public void feedbackRefusesAnEmptyTextSendsTheTextAndRemembersTheContact() throws Exception {
		Activity list = mainList();
		menu(list, R.id.menufeedback);
		Intent open = Device.started().get(0);
		FeedbackDialog feedback = Device.open(open);

		// Submitting with no text only shows a toast.
		feedback.findViewById(R.id.bt_submit).performClick();
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());

		((EditText) feedback.findViewById(R.id.et_usercontact)).setText("QQ 10086");
		((EditText) feedback.findViewById(R.id.et_userfeedback)).setText("   ");
		feedback.findViewById(R.id.bt_submit).performClick();
		assertEquals(0, server.received("feedback").size());

		((EditText) feedback.findViewById(R.id.et_userfeedback)).setText("希望多些游戏");
		feedback.findViewById(R.id.bt_submit).performClick();
		assertTrue(Device.waitFor(() -> "反馈已发送，感谢您的支持！".equals(ShadowToast.getTextOfLatestToast())));
		String sent = server.received("feedback").get(0);
		assertTrue(sent, sent.contains("<ucontact>QQ 10086</ucontact>"));
		// Non-ASCII feedback is sent as numeric character references in the request.
		assertTrue(sent, sent.contains("<ufeed>&#x5e0c;&#x671b;&#x591a;&#x4e9b;&#x6e38;&#x620f;</ufeed>"));
		assertTrue(Device.waitFor(feedback::isFinishing));

		// Reopening with the same intent shows the contact kept and the feedback text cleared.
		FeedbackDialog again = Device.open(open);
		assertEquals("QQ 10086", ((EditText) again.findViewById(R.id.et_usercontact)).getText().toString());
		assertEquals("", ((EditText) again.findViewById(R.id.et_userfeedback)).getText().toString());
	}

	@Test
	public void aFeedbackThatFailsToSendCanBeSentAgain() throws Exception {
		// With the server stopped, the submit request fails with a network error.
		server.stop();
		FeedbackDialog feedback = Device.open(new Intent(RuntimeEnvironment.getApplication(), FeedbackDialog.class));
		((EditText) feedback.findViewById(R.id.et_userfeedback)).setText("希望多些游戏");
		feedback.findViewById(R.id.bt_submit).performClick();
		assertTrue(Device.waitFor(() -> "网络连接失败，请检查网络设置".equals(ShadowToast.getTextOfLatestToast())));
		// After the failure the submit button is enabled again, so the same text can be sent once
		// more.
		assertTrue(feedback.findViewById(R.id.bt_submit).isEnabled());
	}
}
