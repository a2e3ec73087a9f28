/*
 * Checks the settings screen opened from the main list's menu. The test covers its six switches
 * and their defaults, toggling by row click and by the switch itself, and that a recycled row view
 * doesn't change another row's value. It also checks that values are saved in the config2
 * preferences and that the list shows one app per row once it resumes.
 */
package com.ixsara.app;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.ixsara.R;
import com.ixsara.StoreTest;
import com.ixsara.adapter.SettingAdapter;
import com.ixsara.bean.SettingData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowInstrumentation;

import stub.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SettingsTest extends StoreTest {

	/** 滚到设置列表的第 position 行，返回这一行 */
	private static View row(ListView rows, int position) {
		rows.setSelection(position);
		Device.run(100);
		// setSelection scrolls the row into view and Device.run lets the list lay it out. Children
		// are indexed from the first visible row, so position 5 with row 2 first visible is child
		// 3.
		return rows.getChildAt(position - rows.getFirstVisiblePosition());
	}

	private static CheckBox check(ListView rows, int position) {
		return (CheckBox) row(rows, position).findViewById(R.id.setting_check);
	}

	@Test
	public void switchesAreKeptInConfig2AndTheListFollowsTheSingleLineSwitch() throws Exception {
		Activity list = MenuTest.mainList();
		// The two-column item view marks the list as it is before the single-line switch is turned
		// on.
		assertTrue(Device.waitFor(() -> list.findViewById(R.id.resource_list_item_left) != null));

		MenuTest.menu(list, R.id.menusetting);
		ActivityController<SettingActivity> setting = Robolectric.buildActivity(SettingActivity.class, Device.started().get(0)).setup();
		ListView rows = (ListView) setting.get().findViewById(R.id.setting_listview);
		assertEquals(6, rows.getCount());
		// Rows 2 and 5 start off, and the others start on.
		boolean[] defaults = {true, true, false, true, true, false};
		for (int i = 0; i < 6; i++) {
			assertEquals("row " + i, defaults[i], check(rows, i).isChecked());
		}

		// 点整行切换“单行列表”，直接点开关关掉“加载截图”
		rows.performItemClick(row(rows, 5), 5, 5);
		check(rows, 4).performClick();
		assertTrue(check(rows, 5).isChecked());
		assertFalse(check(rows, 4).isChecked());
		// 第一行的开关回收给开关不同的第五行，第一行的设置不变
		SettingAdapter adapter = (SettingAdapter) rows.getAdapter();
		// Row 0's view is passed back as convertView for row 4, whose switch differs; binding it
		// must not write the old switch state into row 0's data.
		adapter.getView(4, adapter.getView(0, null, rows), rows);
		assertTrue(((SettingData) adapter.getItem(0)).value);

		setting.get().findViewById(R.id.btn_back).performClick();
		assertTrue(setting.get().isFinishing());
		// The preferences are read only after the screen is destroyed.
		setting.pause().stop().destroy();
		SharedPreferences config2 = list.getSharedPreferences("config2", 0);
		assertTrue(config2.getBoolean("setting_listview", false));
		assertFalse(config2.getBoolean("setting_screenshots", true));
		// setting_update was never touched and keeps its default of true.
		assertTrue(config2.getBoolean("setting_update", false));

		// 设置页关闭后列表回到前台：每行一个应用
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(list);
		Device.run(100);
		// The single-line layout shows p_icon views and no left column.
		assertTrue(list.findViewById(R.id.p_icon) != null);
		assertTrue(list.findViewById(R.id.resource_list_item_left) == null);
	}
}
