/*
 * Forwards a named event and its string parameters unchanged to MobclickAgent.onEvent for
 * analytics reporting.
 */
package com.coder.analysis;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/**
 * 事件统计，交给MobclickAgent
 */
public class Agent {

	public static void onEvent(Context context, String eventId, Map<String, String> map) {
		MobclickAgent.onEvent(context, eventId, map);
	}
}
