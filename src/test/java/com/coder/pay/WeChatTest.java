/*
 * Runs the README's pay-library sample against the real OpenSDK under Robolectric and checks what
 * each step leaves behind. The sample registers, pays, shares, registers a local receiver and then
 * posts a pay code through LocalBroadcastUtils.sendPayResult. The assertions read four traces: the
 * broadcast the SDK sends on registering, the log line with which it refuses the payment, the
 * activity it starts for sharing, and the code the receiver collected once the main looper has
 * run.
 */
package com.coder.pay;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * README 的“WeChat pay library”示例，在 Robolectric 下跑真的 OpenSDK；微信本身不在这里，结果就是 SDK 在没有微信时的回答。
 */
@RunWith(RobolectricTestRunner.class)
public class WeChatTest {

	@Test
	public void theReadmeExampleRunsThroughTheOpenSdkAndThePayResultReachesTheReceiver() throws Exception {
		Application context = RuntimeEnvironment.getApplication();
		// Declared final so the anonymous receiver can add to it; it stays empty until a broadcast
		// is delivered.
		final List<Integer> codes = new ArrayList<Integer>();
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				// A broadcast without EXTRA_CODE would be recorded as -1, so the list shows
				// whether the extra arrived at all.
				codes.add(intent.getIntExtra(LocalBroadcastUtils.EXTRA_CODE, -1));
			}
		};

		// --- README 示例 ---
		WeChatManager wx = WeChatManager.getInstance().init(context).registerWX();
		wx.pay(new JSONObject("{\"partnerid\":\"1900000109\",\"prepayid\":\"wx201410272009395522657a690389285100\","
				+ "\"noncestr\":\"5K8264ILTKCH16CQ2502SI8ZNMTM67VS\",\"timestamp\":\"1412000000\",\"sign\":\"C380BEC2BFD727A4B6845133519F3AD6\"}"));
		wx.share();
		// The receiver is registered before sendPayResult, because a local broadcast reaches only
		// receivers registered at the moment it is sent.
		LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(LocalBroadcastUtils.ACTION_WE_CHAT_PAY));
		LocalBroadcastUtils.sendPayResult(context, -2);
		// --- 示例结束 ---

		// 注册：SDK 向微信广播本应用的注册
		assertEquals("com.tencent.mm.plugin.openapi.Intent.ACTION_HANDLE_APP_REGISTER",
				shadowOf(context).getBroadcastIntents().get(0).getAction());
		// 支付：没有微信时 SDK 读不到微信的支付入口，拒绝发出
		boolean refused = false;
		// The refusal is logged rather than thrown, so every captured log line is scanned; |=
		// keeps the flag true once any line matches.
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			refused |= item.msg.equals("pay fail, wxappPayEntryClassname is null");
		}
		assertTrue(refused);
		// 分享：SDK 把消息交给微信的入口界面
		assertEquals("com.tencent.mm.plugin.base.stub.WXEntryActivity",
				shadowOf(context).getNextStartedActivity().getComponent().getClassName());
		// 支付结果：在主线程上送到本地注册的接收者
		ShadowLooper.idleMainLooper();
		// Local broadcasts are dispatched through a main-thread handler, so the list stays empty
		// until idleMainLooper runs; "[-2]" shows the code arrived once and unchanged.
		assertEquals("[-2]", codes.toString());
	}
}
