/*
 * Builds a fresh single-entry map keyed "tab" with the given name, for use as event parameters.
 */
package com.ixsara.analysis;

import java.util.HashMap;

/**
 * 统计事件的参数
 */
public class Event {

	/** 主Tab点击：tab为所点Tab的名称 */
	public static HashMap<String, String> getMainTab(String name) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("tab", name);
		return map;
	}
}
