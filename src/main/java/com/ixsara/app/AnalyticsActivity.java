/*
 * Activity base class that reports each resume and pause to MobclickAgent after the framework's
 * own handling, so subclasses get page tracking.
 */
package com.ixsara.app;

import android.app.Activity;

import com.umeng.analytics.MobclickAgent;

/**
 * 统计页面显示/离开的Activity基类
 */
public class AnalyticsActivity extends Activity {

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
