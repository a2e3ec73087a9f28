/*
 * Shows each setting as a list row and keeps three copies of it in step: the "config2"
 * preferences, the SettingData statics and the value field of each row in mList. initViewsValue
 * reads preferences into the statics and builds the rows from them; a tap flips a row, and setData
 * copies all rows back into the statics by position. The method calls in onCreate must stay in
 * order, because initViewsValue needs the list view found by initFindViews.
 */
package com.ixsara.app;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsara.R;
import com.ixsara.adapter.SettingAdapter;
import com.ixsara.bean.SettingData;
import com.ixsara.inter.InitInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Six toggles held in SettingData static fields. They are loaded from the "config2" preferences on
 * create and written back on pause.
 */
public class SettingActivity extends AnalyticsActivity implements InitInterface {
	/**
	 * The list view is assigned by initFindViews and must exist before initViewsValue sets its
	 * adapter.
	 */
	private ListView mListView;
	private SettingAdapter mAdapter;
	List<SettingData> mList;
	private SettingActivity mActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("tag", "设置444");
		setContentView(R.layout.setting);

		setTitle();

		initFindViews();
		initViewsValue();
		initViewsEvent();
	}

	private void setTitle() {
		((TextView) findViewById(R.id.tv_title)).setText(R.string.title_setting);

		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void initFindViews() {
		mListView = (ListView) findViewById(R.id.setting_listview);
	}

	@Override
	public void initViewsValue() {
		mActivity = this;
		SharedPreferences sharedata = getSharedPreferences("config2", MODE_PRIVATE);
		// 读取保存的设置项
		SettingData.setting_update = sharedata.getBoolean("setting_update", true);
		SettingData.setting_notify = sharedata.getBoolean("setting_notify", true);
		SettingData.setting_downloadbell = sharedata.getBoolean("setting_downloadbell", false);
		SettingData.setting_downloadicon = sharedata.getBoolean("setting_downloadicon", true);
		SettingData.setting_screenshots = sharedata.getBoolean("setting_screenshots", true);
		SettingData.setting_listview = sharedata.getBoolean("setting_listview", false);

		mList = new ArrayList<SettingData>();
		// Row order here fixes the indices that setData reads, 0 (update) through 5 (listview).
		// Adding or reordering a row means changing setData to match.
		mList.add(new SettingData("版本更新", "update", "已安装软件/游戏有新版本时自动提示", SettingData.setting_update));
		mList.add(new SettingData("升级铃声", "notify", "有升级提示时伴随铃声", SettingData.setting_notify));
		mList.add(new SettingData("下载铃声", "downloadbell", "下载完成时伴随铃声", SettingData.setting_downloadbell));
		mList.add(new SettingData("加载图标", "icon", "列表中加载软件/游戏图标", SettingData.setting_downloadicon));
		mList.add(new SettingData("加载截图", "screenshots", "详情页中加载软件/游戏截图", SettingData.setting_screenshots));
		mList.add(new SettingData("单行列表", "listview", "列表为单行显示", SettingData.setting_listview));
		mAdapter = new SettingAdapter(this, mList);
		mListView.setAdapter(mAdapter);
		mListView.setFocusable(false);
	}

	@Override
	public void initViewsEvent() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped row's value is flipped, and that row's checkbox is set directly, so
				// the adapter does not need to redraw the list.
				mList.get(position).value = !mList.get(position).value;
				((CheckBox) view.findViewById(R.id.setting_check)).setChecked(mList.get(position).value);
				// All six statics are rewritten after every tap, not only the one that changed.
				setData();
			}
		});
	}

	private void setData() {
		// Each index must match the order in which initViewsValue added the rows.
		SettingData.setting_update = mList.get(0).value;
		SettingData.setting_notify = mList.get(1).value;
		SettingData.setting_downloadbell = mList.get(2).value;
		SettingData.setting_downloadicon = mList.get(3).value;
		SettingData.setting_screenshots = mList.get(4).value;
		SettingData.setting_listview = mList.get(5).value;
	}

	@Override
	protected void onPause() {
		// Values reach storage only here. commit() writes synchronously before the activity can
		// be stopped or its process killed.
		SharedPreferences sharedata = mActivity.getSharedPreferences("config2", MODE_PRIVATE);
		SharedPreferences.Editor dataEditor = sharedata.edit();
		// These keys must match the ones read in initViewsValue, or saved values would not be
		// found on the next start.
		dataEditor.putBoolean("setting_update", SettingData.setting_update);
		dataEditor.putBoolean("setting_notify", SettingData.setting_notify);
		dataEditor.putBoolean("setting_downloadbell", SettingData.setting_downloadbell);
		dataEditor.putBoolean("setting_downloadicon", SettingData.setting_downloadicon);
		dataEditor.putBoolean("setting_screenshots", SettingData.setting_screenshots);
		dataEditor.putBoolean("setting_listview", SettingData.setting_listview);
		dataEditor.commit();
		super.onPause();
	}
}
