/*
 * Shows a second level of tabs for the tabId passed in the starting intent. The tab rows are read
 * from the database table "ctab", and each one gets a ListCommand that owns its list view and
 * adapter. The pager adapter adds a ListCommand's view when its page is created and starts that
 * list's data request. The activity registers with PageData as a MainInterface from onCreate until
 * onDestroy, and its refresh() sends product-status checks to the list on the page last reported
 * by onPageScrolled. The menu and back keys open popups through AppStoreUtil.
 */
package com.ixsara.app;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import com.ixsara.R;
import com.ixsara.bean.ConfigData;
import com.ixsara.bean.PageData;
import com.ixsara.bean.SettingData;
import com.ixsara.bean.TabData;
import com.ixsara.db.DataBaseHelper;
import com.ixsara.inter.MainInterface;
import com.ixsara.util.AppStoreUtil;
import com.ixsara.widget.MyViewPager;
import com.ixsara.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class SubTabActivity extends Activity implements MainInterface {
	PagerSlidingTabStrip mTabStrip;
	MyViewPager mViewPager;
	final String tag = "SubTabActivity";
	private ArrayList<ListCommand> mListCommands;
	List<TabData> mTabList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.subtabs);
		PageData.addMainInterface(this);

		String tabId = getIntent().getStringExtra("tabId");
		dh = DataBaseHelper.getInstance(this);
		// mTabList must be loaded before initTabs, which sizes and fills mListCommands from it.
		mTabList = dh.getTabData("ctab", tabId);
		Log.i(tag, tabId);
		Log.i(tag, "tablist == null ? " + (mTabList == null));

		initTabs();

		PageData.refreshMainInterface(ConfigData.ACTION_SCOREANIMAL, null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reapplies the single-line list setting each time the screen returns, so a change made in
		// the settings screen shows in every tab's list.
		for (ListCommand listCommand : mListCommands) {
			listCommand.listAdapter.changeListLine(SettingData.setting_listview);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		PageData.removeMainInterface(this);
	}

	private DataBaseHelper dh;
	PagerAdapter mPagerAdapter = new PagerAdapter() {

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only the view is removed; the ListCommand stays in mListCommands, so its adapter
			// keeps its data for the next time the page is created.
			container.removeView(mListCommands.get(position).getView());
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			return mListCommands.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Every time a page is created, its view is added, the list is hidden if its adapter
			// is empty, and a data request is started.
			container.addView(mListCommands.get(position).getView(), 0);
			if (mListCommands.get(position).listAdapter.isEmpty()) {
				mListCommands.get(position).listView.setVisibility(View.GONE);
			}
			mListCommands.get(position).requestProductsData(true);
			mListCommands.get(position).setListRequestIcon();
			// The view itself is the page key, which is what the identity check in
			// isViewFromObject expects.
			return mListCommands.get(position).getView();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mTabList.get(position).name;
		}
	};

	private void initTabs() {
		mTabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		mViewPager = (MyViewPager) findViewById(R.id.viewPager);
		mListCommands = new ArrayList<ListCommand>(mTabList.size());
		for (TabData data : mTabList) {
			mListCommands.add(new ListCommand(this, data.name, data.id, " "));
		}

		// With more than three tabs the tabs are not stretched to fill the strip; for example,
		// four tabs gives setShouldExpand(false), and three gives true.
		if (mTabList.size() > 3) {
			mTabStrip.setShouldExpand(false);
		} else {
			mTabStrip.setShouldExpand(true);
		}
		mViewPager.setAdapter(mPagerAdapter);
		mTabStrip.setViewPager(mViewPager);
		mTabStrip.setOnPageChangeListener(mPageChangeListener);
	}

	/**
	 * Index of the page that refresh() sends status checks to.
	 */
	private int iPageSelect = 0;
	ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// onPageScrolled reports the leftmost visible page, so during a swipe this holds the
			// page being left until the new page passes that position.
			iPageSelect = position;
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageSelected(int position) {
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds one item so there is a menu for the menu key to open, which triggers onMenuOpened.
		menu.add("menu");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		AppStoreUtil.onPopupWindowOpened(1, getLayoutInflater(), this, findViewById(R.id.sublaout),
				Gravity.BOTTOM | Gravity.CENTER, 0, 0);
		// Returning false keeps the system menu closed, so only the popup (mode 1) appears.
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isMenuShow = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isMenuShow == false) {
				Log.e(tag, "onPopupWindowOpened");
				AppStoreUtil.onPopupWindowOpened(2, getLayoutInflater(), this,
						findViewById(R.id.sublaout), Gravity.CENTER, 0, 0);
			} else {
				finish();
			}
			// Consuming the back key keeps the activity open; popup mode 2 is shown instead.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void refresh(int action, String packageName) {
		switch (action) {
		case ConfigData.ACTION_PRODUCT:
			// Only the current page's adapter is checked for the given package; actions not listed
			// in this switch are ignored.
			AppStoreUtil.checkProductStatus(mListCommands.get(iPageSelect).listAdapter, packageName);
			break;
		case ConfigData.ACTION_PRODUCTALL:
			AppStoreUtil.checkProductStatus(mListCommands.get(iPageSelect).listAdapter);
			break;
		case ConfigData.ACTION_EXITAPPSTORE:
			finish();
			break;
		}
	}
}
