package com.umeng.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Umeng analytics SDK (no registry serves it). It records nothing outside the
 * process: it keeps the page last resumed, a count per event id and the last event's parameters in
 * memory, and sends nothing.
 */
public class MobclickAgent {

	/** 最后显示的页面类名，离开后为null */
	public static String currentPage;
	/** 各事件id的次数 */
	public static final Map<String, Integer> eventCounts = new HashMap<String, Integer>();
	/** 最近一次事件的参数 */
	public static Map<String, String> lastEvent;

	public static void onResume(Context context) {
		currentPage = context.getClass().getName();
	}

	public static void onPause(Context context) {
		currentPage = null;
	}

	public static void onEvent(Context context, String eventId, Map<String, String> map) {
		Integer n = eventCounts.get(eventId);
		eventCounts.put(eventId, n == null ? 1 : n + 1);
		lastEvent = map;
	}
}
