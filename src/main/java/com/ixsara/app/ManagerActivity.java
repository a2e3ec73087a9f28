/*
 * Shows a three-page manager screen for installed packages, available updates and downloads,
 * keeping a ViewPager and three radio buttons in step and reading every list from the shared
 * PageData collections. Switching pages or tabs goes through runRadioButtonChange, which attaches
 * the right adapter to mListView, restores a saved scroll offset and posts a handler message. That
 * message runs runListViewEvent, which scans the visible rows and starts a ManagerAsyncTask for
 * rows still lacking icons; progress comes back through runProgressUpdate and redraws only the
 * matching visible row. While downloads are active and the downloads tab is checked, a one-second
 * Timer repeats the same handler message so progress and speed stay current.
 */
package com.ixsara.app;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsara.R;
import com.ixsara.adapter.DownloadAdapter;
import com.ixsara.adapter.PackageAdapter;
import com.ixsara.adapter.UpdateAdapter;
import com.ixsara.bean.ApkInfoData;
import com.ixsara.bean.AtomData;
import com.ixsara.bean.ConfigData;
import com.ixsara.bean.IgnoreListData;
import com.ixsara.bean.ManagerData;
import com.ixsara.bean.PageData;
import com.ixsara.dialog.DialogUtil;
import com.ixsara.inter.InitInterface;
import com.ixsara.inter.MainInterface;
import com.ixsara.inter.RefreshInterface;
import com.ixsara.protocol.Parse;
import com.ixsara.protocol.Request;
import com.ixsara.task.ManagerAsyncTask;
import com.ixsara.task.ProtocolTask;
import com.ixsara.util.ApkInfoUtil;
import com.ixsara.util.AppStoreUtil;
import com.ixsara.util.ApplicationUtil;
import com.ixsara.util.FileUtil;
import com.ixsara.util.ManagerUtil;
import com.ixsara.widget.ListViewUI;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * ManagerAsyncTask is built with this activity, and runPreExecute, runProgressUpdate and
 * runPostExecute switch on the same ASYNCTASK_ ids passed to it, so those methods are where task
 * results reach the screen.
 */
public class ManagerActivity extends AnalyticsActivity implements InitInterface, RefreshInterface,MainInterface {

	/**
	 * Set in onCreate so anonymous listeners can pass the activity where their own this would be
	 * the listener object.
	 */
	private ManagerActivity mActivity;

	private RadioButton mRadioButton1;
	private RadioButton mRadioButton2;
	private RadioButton mRadioButton3;
	private RelativeLayout mButtonAllLayout;
	private Button mButtonAll;

	/**
	 * The list on the current page; adapter swaps, scroll offsets and the visible-row scans all
	 * act on it, so it must be switched before runRadioButtonChange runs for a new page.
	 */
	private ListViewUI mListView;
	/**
	 * Slot 0 holds the offset captured on each runRadioButtonChange call; slots 1 to 3 keep the
	 * saved offset for packages, updates and downloads, indexed by the MANAGER_TAB_1..3 codes.
	 */
	private int[] iListViewOffset;
	private ListViewUI mPackageListView;
	private ListViewUI mDownloadListView;
	private ListViewUI mUpdateListView;

	/**
	 * One empty view shared by all three lists; runListViewEvent sets its text for whichever tab
	 * is checked.
	 */
	private TextView mListViewEmpty;

	private DownloadAdapter mDownloadAdapter;
	private PackageAdapter mPackageAdapter;
	private UpdateAdapter mUpdateAdapter;

	private ProtocolTask mProtocolTask;
	private ManagerAsyncTask mManagerAsyncTask;

	private ViewPager viewPager;

	private ArrayList<View> aViews;
	private View list_content;
	private View list_content1;
	private View list_content2;
	private Dialog mDialog;

	/**
	 * Runs only while the downloads tab shows active downloads; runTimerStart, onStop and
	 * onDestroy cancel it.
	 */
	private Timer mTimer;

	/**
	 * Current ViewPager page, 0 to 2, matching MANAGER_TAB_0..2.
	 */
	private int iPagetSelect = 0;
	/**
	 * Guards the update-all button against repeated taps until checkAllAppSign or allSignListener
	 * clears it.
	 */
	private boolean allUpdatabtnclick = false;

	/**
	 * Long press works on the packages and updates tabs; the download list never receives this
	 * listener.
	 */
	AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			
			// The size check keeps a stale position from indexing past the end of a list that
			// shrank; returning true consumes the press so no click follows it.
			if (mRadioButton1.isChecked()) {
				if (PageData.mPackageDatas != null && PageData.mPackageDatas.size() > position) {
					runShowListOperMenu(PageData.mPackageDatas.get(position));
					return true;
				}

			} else if (mRadioButton2.isChecked() && PageData.mAllUpdateData != null && PageData.mAllUpdateData.size() > position) {
				runShowListOperMenu(PageData.mAllUpdateData.get(position));
				return true;
			}
			return false;
		}
	};
	/**
	 * Package and update rows open the product detail screen; download rows open an action dialog.
	 */
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Log.d("XX", "onItemClick========position==="+position);
			if (mRadioButton1.isChecked()) {
				if (PageData.mPackageDatas != null && PageData.mPackageDatas.size() > position) {
					Intent intent = new Intent(mActivity, ProductDetailActivity.class);
					// Only the packages tab passes the statistic parameter; the updates tab sends
					// package name and version code alone.
					intent.putExtra("statisticparam", PageData.mPackageDatas.get(position).strStatisticparam);
					intent.putExtra("product_packagename", PageData.mPackageDatas.get(position).strPackageName);
					intent.putExtra("product_versioncode", PageData.mPackageDatas.get(position).iPackageVersionCode);
					startActivity(intent);
				}

			} else if (mRadioButton2.isChecked()) {
				if (PageData.mAllUpdateData != null && PageData.mAllUpdateData.size() > position) {
					Intent intent = new Intent(mActivity, ProductDetailActivity.class);
					intent.putExtra("product_packagename", PageData.mAllUpdateData.get(position).strPackageName);
					intent.putExtra("product_versioncode", PageData.mAllUpdateData.get(position).iPackageVersionCode);
					startActivity(intent);
				}

			} else if (mRadioButton3.isChecked()) {
				if (PageData.mAllDownloadData != null && PageData.mAllDownloadData.size() > position) {
					runShowDownloadMenu(PageData.mAllDownloadData.get(position));
				}
			}
		}
	};
	/**
	 * The only message code mHandler handles; each one triggers a visible-row scan.
	 */
	public static final int MANAGER_HANDLER_LISTVIEW = 1;
	/**
	 * Created on the main thread when the activity is built, so messages posted from the Timer
	 * thread are handled on the UI thread where views may be touched.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case MANAGER_HANDLER_LISTVIEW:
				runListViewEvent();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Values 0 to 2 are ViewPager page indices; 1 to 3 passed to runRadioButtonChange show
	 * packages, updates or downloads; 4 to 6 only refresh the packages, updates or downloads
	 * adapter in place.
	 */
	public static final int MANAGER_TAB_0 = 0;
	public static final int MANAGER_TAB_1 = 1;
	public static final int MANAGER_TAB_2 = 2;
	public static final int MANAGER_TAB_3 = 3;
	public static final int MANAGER_TAB_4 = 4;
	public static final int MANAGER_TAB_5 = 5;
	public static final int MANAGER_TAB_6 = 6;
	/**
	 * Fires for both the newly checked and the unchecked button; the checked side moves the pager
	 * and loads the list, while the unchecked side saves the leaving tab's scroll offset.
	 */
	private CompoundButton.OnCheckedChangeListener runRadioButtonChange = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			// Stops the icon task and timer of the previous tab so they no longer write into rows
			// of a list that is being replaced; mTimer is not nulled here, so runTimerStart
			// cancels it again later.
			if (isChecked) {
				if (mManagerAsyncTask != null) {
					mManagerAsyncTask.cancel(true);
				}

				if (mTimer != null) {
					mTimer.cancel();
				}

				mButtonAllLayout.setVisibility(View.GONE);

				if (buttonView == mRadioButton1) {
					iPagetSelect = MANAGER_TAB_0;
					viewPager.setCurrentItem(iPagetSelect);
					runRadioButtonChange(MANAGER_TAB_1);

				} else if (buttonView == mRadioButton2) {
					// Update-all only appears with at least two updates; with one, a single row
					// action is enough.
					if (PageData.mAllUpdateData != null && PageData.mAllUpdateData.size() > 1) {
						mButtonAllLayout.setVisibility(View.VISIBLE);
						mButtonAll.setText(getString(R.string.bt_updateall));
					}
					iPagetSelect = MANAGER_TAB_1;
					viewPager.setCurrentItem(iPagetSelect);
					runRadioButtonChange(MANAGER_TAB_2);

				} else if (buttonView == mRadioButton3) {
					iPagetSelect = MANAGER_TAB_2;
					viewPager.setCurrentItem(iPagetSelect);
					mButtonAllLayout.setVisibility(View.GONE);
					mButtonAll.setText(getString(R.string.bt_deleteall));
					runRadioButtonChange(MANAGER_TAB_3);
				}

			} else {
				// 记住离开的列表的滚动位置
				if (buttonView == mRadioButton1) {
					// Copies the offset that the last runRadioButtonChange call stored in slot 0;
					// for example, an offset of 200 was stored as (int)(200 * -0.9f) = -180, which
					// later goes back to setSelectionFromTop for this tab.
					iListViewOffset[MANAGER_TAB_1] = iListViewOffset[MANAGER_TAB_0];

				} else if (buttonView == mRadioButton2) {
					iListViewOffset[MANAGER_TAB_2] = iListViewOffset[MANAGER_TAB_0];

				} else if (buttonView == mRadioButton3) {
					iListViewOffset[MANAGER_TAB_3] = iListViewOffset[MANAGER_TAB_0];
				}
			}
		}
	};

	/**
	 * Icon loading waits until scrolling stops, so no task is started for rows that only flash
	 * past.
	 */
	private AbsListView.OnScrollListener runListViewScroll = new AbsListView.OnScrollListener() {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			// Flinging or dragging cancels the current icon task, whose rows are about to scroll
			// out of view.
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				if (mManagerAsyncTask != null) {
					mManagerAsyncTask.cancel(true);
				}
				break;

			// Once idle, the now visible rows are scanned and a new icon task starts if any are
			// missing icons.
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				runListViewEvent();
				break;

			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				if (mManagerAsyncTask != null) {
					mManagerAsyncTask.cancel(true);
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Handles the reply to the widloop request sent in runPostExecute; both network failure
	 * callbacks do nothing, leaving the lists as they are.
	 */
	private ProtocolTask.TaskListener runRequestWidLoop = new ProtocolTask.TaskListener() {

		@Override
		public void onNetworkingError() {

		}

		@Override
		public void onNetworkingFailed() {

		}

		@Override
		public void onPostExecute(InputStream is) {
			// The reply is parsed first, because the next three calls read PageData.loopUpdate and
			// PageData.loopWidget.
			Parse.Parse_WidLoop(is);

			ManagerUtil.refreshPackageDatas(PageData.loopUpdate);
			ManagerUtil.runUpdateNotification(getApplicationContext(), true);
			ManagerUtil.runSaveWidgetData(getApplicationContext(), PageData.loopWidget);

			// Only an open updates tab redraws at once; other tabs show the new data the next time
			// they load their adapter.
			if (mRadioButton2.isChecked()) {
				runRadioButtonChange(MANAGER_TAB_5);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("XXX", "============onCreate============");
		setContentView(R.layout.activity_manager);

		setTitle();
		mActivity = this;

		// Order matters: radio buttons and pager pages must exist before initViewsValue checks a
		// tab and attaches adapters, and listeners come last so that initial checks do not fire
		// runRadioButtonChange a second time.
		initFindViews();
		initViewPage();
		initViewsValue();
		initViewsEvent();
	}
	private void setTitle() {
		// 设置标题
		((TextView) findViewById(R.id.tv_title)).setText(R.string.title_manager);
		// The back button calls the overridden finish, so it also plays the slide-out animation.
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	/**
	 * 
	 * 加载要切换的页面的布局，注册 ViewPager 来切换
	 * 
	 */
	public void initViewPage() {
		// The page order here, packages, updates, downloads, fixes the meaning of page indices 0,
		// 1 and 2 used everywhere else.
		aViews = new ArrayList<View>();
		list_content = getLayoutInflater().inflate(R.layout.manager_list, null);
		list_content1 = getLayoutInflater().inflate(R.layout.updatelist, null);
		list_content2 = getLayoutInflater().inflate(R.layout.manager_list, null);
		
		aViews.add(list_content);
		aViews.add(list_content1);
		aViews.add(list_content2);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(mPagerAdapter);
		viewPager.setOnPageChangeListener(pageChange);

		// The packages and downloads pages inflate the same layout separately, so each has its own
		// manager_lv instance.
		mPackageListView=((ListViewUI) list_content.findViewById(R.id.manager_lv));
		mUpdateListView=((ListViewUI) list_content1.findViewById(R.id.update_lv));
		mDownloadListView=((ListViewUI)list_content2.findViewById(R.id.manager_lv));
		
		// The update-all button sits inside the updates page, and the downloads tab reuses it for
		// delete-all by changing its text.
		mButtonAllLayout =((RelativeLayout) list_content1.findViewById(R.id.manager_layout));
		mButtonAll =((Button)list_content1.findViewById(R.id.manager_btall));
	}
	/**
	 * 进行组件的注册
	 * 
	 */
	
	@Override
	public void initFindViews() {

		mRadioButton1 = (RadioButton) findViewById(R.id.manager_rb1);
		mRadioButton2 = (RadioButton) findViewById(R.id.manager_rb2);
		mRadioButton3 = (RadioButton) findViewById(R.id.manager_rb3);

		// 隐藏单选按钮默认的圆点图标
		mRadioButton1.setButtonDrawable(android.R.color.transparent);
		mRadioButton2.setButtonDrawable(android.R.color.transparent);
		mRadioButton3.setButtonDrawable(android.R.color.transparent);
	}

	/**
	 * 
	 * 初始化界面数据
	 * 
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void initViewsValue() {
		// Makes sure the shared identity data is set up before any request is built.
		if (AtomData.uid == null) {
			AppStoreUtil.initAtom(this);
		}
		// Registers this activity so PageData can reach it; onDestroy removes it again.
		PageData.addMainInterface(this);

		// Four slots: one scratch value plus one per tab.
		iListViewOffset = new int[4];

		// Added on top of the content view so it can stand in for whichever list is empty; the
		// 100px top padding moves its text below the header.
		mListViewEmpty = new TextView(this);
		mListViewEmpty.setGravity(Gravity.CENTER);
		mListViewEmpty.setPadding(0, 100, 0, 0);
		addContentView(mListViewEmpty, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

		mPackageListView.setEmptyView(mListViewEmpty);
		mUpdateListView.setEmptyView(mListViewEmpty);
		mDownloadListView.setEmptyView(mListViewEmpty);

		// With no package data loaded yet, the tabs stay disabled until runPostExecute reports
		// that the full load has finished.
		if (PageData.mAllPackageData == null) {
			mRadioButton1.setEnabled(false);
			mRadioButton2.setEnabled(false);
			mRadioButton3.setEnabled(false);

			System.out.println("222222222222222222222");
			
			mManagerAsyncTask = new ManagerAsyncTask(getApplicationContext(), this, ManagerAsyncTask.ASYNCTASK_LOADMANAGERDATA);
			mManagerAsyncTask.execute();

		} else {
			mRadioButton1.setEnabled(true);
			mRadioButton2.setEnabled(true);
			mRadioButton3.setEnabled(true);

			// Picks the first tab with content: downloads if any, otherwise updates, otherwise
			// packages.
			if (PageData.mAllDownloadData != null && PageData.mAllDownloadData.size() > 0) {
				iPagetSelect = MANAGER_TAB_2;
				mListView = mDownloadListView;

				mRadioButton3.setChecked(true);
				viewPager.setCurrentItem(iPagetSelect);
				// Listeners are not yet attached here, so setChecked does not load the list and
				// runRadioButtonChange must be called directly.
				runRadioButtonChange(MANAGER_TAB_3);

			} else if (PageData.mAllUpdateData != null && PageData.mAllUpdateData.size() > 0) {
				mRadioButton2.setChecked(true);
				if (PageData.mAllUpdateData.size() > 1) {
					mButtonAllLayout.setVisibility(View.VISIBLE);
					mButtonAll.setText(getString(R.string.bt_updateall));
				}
				mListView = mUpdateListView;
				iPagetSelect = MANAGER_TAB_1;
				viewPager.setCurrentItem(iPagetSelect);
				runRadioButtonChange(MANAGER_TAB_2);
			} else {
				iPagetSelect = MANAGER_TAB_0;
				mListView = mPackageListView;
				viewPager.setCurrentItem(iPagetSelect);
				mRadioButton1.setChecked(true);
				runRadioButtonChange(MANAGER_TAB_1);
			}

			// If the downloads tab ends up checked with an empty download list, the pager still
			// shows page 2 so tab and page agree.
			if (mRadioButton3.isChecked() && (PageData.mAllDownloadData == null || PageData.mAllDownloadData.size() == 0)) {
				iPagetSelect = MANAGER_TAB_2;
				viewPager.setCurrentItem(iPagetSelect);
			}
		}
	}

	/**
	 * 
	 * 为主界面注册对应的事件
	 * 
	 */
	@Override
	public void initViewsEvent() {
		mRadioButton1.setOnCheckedChangeListener(runRadioButtonChange);
		mRadioButton2.setOnCheckedChangeListener(runRadioButtonChange);
		mRadioButton3.setOnCheckedChangeListener(runRadioButtonChange);

		// The same button means update all on the updates tab and delete all on the downloads tab;
		// with any other tab checked a tap does nothing.
		mButtonAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mRadioButton2.isChecked()) {
					// The flag keeps a second tap from starting another update-all run before the
					// first finishes, but the list is still redrawn on every tap.
					if (!allUpdatabtnclick) {
						allUpdatabtnclick = true;
						ManagerUtil.runUpdateAll(mActivity);
					}
					runRadioButtonChange(MANAGER_TAB_5);

				} else if (mRadioButton3.isChecked()) {
					// Nulling the timer first means runTimerStart, reached through MANAGER_TAB_6,
					// starts fresh and only restarts it if something is still downloading.
					if (mTimer != null) {
						mTimer.cancel();
						mTimer = null;
					}
					ManagerUtil.runDeleteAll();
					runRadioButtonChange(MANAGER_TAB_6);
				}
			}
		});

		mPackageListView.setOnScrollListener(runListViewScroll);
		mPackageListView.setOnItemClickListener(onItemClickListener);
		mPackageListView.setOnItemLongClickListener(onItemLongClickListener);

		mUpdateListView.setOnScrollListener(runListViewScroll);
		mUpdateListView.setOnItemClickListener(onItemClickListener);
		mUpdateListView.setOnItemLongClickListener(onItemLongClickListener);

		mDownloadListView.setOnScrollListener(runListViewScroll);
		mDownloadListView.setOnItemClickListener(onItemClickListener);
	}

	/**
	 * Called before a ManagerAsyncTask runs; only the full manager-data load shows a notice.
	 */
	@Override
	public void runPreExecute(int taskId) {
		switch (taskId) {
		case ManagerAsyncTask.ASYNCTASK_LOADMANAGERDATA:
			Toast.makeText(mActivity, "加载管理界面数据", Toast.LENGTH_SHORT).show();
			break;

		default:
			break;
		}
	}

	/**
	 * values[0] is one ManagerData whose data has just loaded; it is drawn only if its tab is
	 * still checked, since the row belongs to that list.
	 */
	@Override
	public void runProgressUpdate(int taskId, Object[] values) {
		switch (taskId) {
		case ManagerAsyncTask.ASYNCTASK_LOADPACKAGEDATA:
			if (mRadioButton1.isChecked()) {
				runListViewRefresh(1,PageData.mPackageDatas,(ManagerData) values[0]);

			} else if (mRadioButton2.isChecked()) {
				runListViewRefresh(1,PageData.mAllUpdateData,(ManagerData) values[0]);
			}
			break;

		case ManagerAsyncTask.ASYNCTASK_LOADDOWNLOADDATA:
			if (mRadioButton3.isChecked()) {
				runListViewRefresh(2,PageData.mAllDownloadData,(ManagerData) values[0]);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * When the full load ends, the installed-app list is sent as a widloop request, the tabs are
	 * enabled and the packages list is shown.
	 */
	@Override
	public void runPostExecute(int taskId) {
		switch (taskId) {
		case ManagerAsyncTask.ASYNCTASK_LOADMANAGERDATA:
			mProtocolTask = new ProtocolTask();
			mProtocolTask.setListener(runRequestWidLoop);
			mProtocolTask.execute(new String[] { "widloop", Request.WidLoop(ApplicationUtil.getAllAppsString(PageData.mAllPackageData)) });

			mRadioButton1.setEnabled(true);
			mRadioButton2.setEnabled(true);
			mRadioButton3.setEnabled(true);

			runRadioButtonChange(MANAGER_TAB_1);
			break;

		default:
			break;
		}
	}

	/**
	 * Row drawing modes for runSetViewValues and runListViewValuesCheck: 1 is a package row, 2 a
	 * download row icon and 3 a download row state.
	 */
	public static final int MANAGER_SETVALUE_1 =1;
	public static final int MANAGER_SETVALUE_2 =2;
	public static final int MANAGER_SETVALUE_3 =3;

	/**
	 * Static, so it persists across instances in the same process; onResume only picks a default
	 * tab while it is false.
	 */
	public static boolean isCurrent=false;
	/**
	 * Central step for every tab change and in-place refresh; codes 1 to 3 load a list, 4 to 6
	 * notify an adapter, and each call ends by posting a row scan.
	 */
	private void runRadioButtonChange(int checkedId) {
		System.out.println("Manager++++++++++++++++runRadioButtonChange");
		
		Log.d("XXX", "runRadioButtonChange==="+checkedId);
		// Captures the current list's offset before any switch, so the unchecked-button branch of
		// runRadioButtonChange can copy it into the leaving tab's slot.
		iListViewOffset[MANAGER_TAB_0] = (int) (mListView.getOffset() * -0.9f);
		switch (checkedId) {
		case MANAGER_TAB_1:
			// Adapters are created once, on the shared PageData lists, and reused, so later
			// changes to those lists show after notifyDataSetChanged.
			if (mPackageAdapter == null) {
				mPackageAdapter = new PackageAdapter(getApplicationContext(), PageData.mPackageDatas);
			}
			
			// Sorting happens before setAdapter so the list is drawn already in order.
			if(ManagerUtil.isNeedSort(1)){
				ManagerUtil.runSort(PageData.mPackageDatas, 1);
			}
			mListView.setAdapter(mPackageAdapter);
			mListView.setSelectionFromTop(0, iListViewOffset[MANAGER_TAB_1]);
			
			break;

		case MANAGER_TAB_2:
			if (mUpdateAdapter == null) { 
				mUpdateAdapter = new UpdateAdapter(getApplicationContext(), PageData.mAllUpdateData);
			}
			if(ManagerUtil.isNeedSort(2)){
				ManagerUtil.runSort(PageData.mAllUpdateData, 1);
			}
			mListView.setAdapter(mUpdateAdapter);
			mListView.setSelectionFromTop(0, iListViewOffset[MANAGER_TAB_2]);

			break;

		case MANAGER_TAB_3:
			if (mDownloadAdapter == null) {
				mDownloadAdapter = new DownloadAdapter(getApplicationContext(), PageData.mAllDownloadData);
			}
			mListView.setAdapter(mDownloadAdapter);
			mListView.setSelectionFromTop(0, iListViewOffset[MANAGER_TAB_3]);

			// Entering the downloads tab starts the refresh timer when downloads are active.
			runTimerStart();
			break;
		// Codes 4 to 6 leave the adapter and scroll position alone and only redraw rows.
		case MANAGER_TAB_4:
			if (mPackageAdapter != null) {
				mPackageAdapter.notifyDataSetChanged();
			}
			break;
		case MANAGER_TAB_5:
			System.out.println("Manager++++++++++++++++runRadioButtonChange");
			if (mUpdateAdapter != null) {
				mUpdateAdapter.notifyDataSetChanged();
			}
			break;

		case MANAGER_TAB_6:
			if (mDownloadAdapter != null) {
				mDownloadAdapter.notifyDataSetChanged();
			}
			// After a delete-all or refresh on the downloads tab, the timer is restarted or
			// dropped to match whether anything is still downloading.
			runTimerStart();
			break;

		default:
			break;
		}

		// Posted rather than called directly, so the scan runs after the adapter change has been
		// laid out and getChildCount reflects the new rows.
		Message msg = new Message();
		msg.what = MANAGER_HANDLER_LISTVIEW;
		mHandler.sendMessage(msg);
	}

	/**
	 * Gathers the visible rows of the checked tab that still need loading, replaces any running
	 * task with one for those rows, and sets the empty-view text when the tab has no data.
	 */
	private void runListViewEvent() {
		if (mRadioButton1.isChecked()) {
			@SuppressWarnings("unchecked")
			List<ManagerData> list = runListViewValuesCheck(MANAGER_SETVALUE_1, PageData.mPackageDatas);
			if (list.size() > 0) {
				if (mManagerAsyncTask != null) {
					mManagerAsyncTask.cancel(true);
				}
				mManagerAsyncTask = new ManagerAsyncTask(getApplicationContext(), mActivity, ManagerAsyncTask.ASYNCTASK_LOADPACKAGEDATA);
				mManagerAsyncTask.execute(list);
			}

			if (PageData.mPackageDatas == null || PageData.mPackageDatas.size() == 0) {
				mListViewEmpty.setText(getString(R.string.tv_packageempty));
			}

		} else if (mRadioButton2.isChecked()) {
			@SuppressWarnings("unchecked")
			List<ManagerData> list = runListViewValuesCheck(MANAGER_SETVALUE_1, PageData.mAllUpdateData);
			if (list.size() > 0) {
				if (mManagerAsyncTask != null) {
					mManagerAsyncTask.cancel(true);
				}
				mManagerAsyncTask = new ManagerAsyncTask(getApplicationContext(), mActivity, ManagerAsyncTask.ASYNCTASK_LOADPACKAGEDATA);
				mManagerAsyncTask.execute(list);
			}

			if (PageData.mAllUpdateData == null || PageData.mAllUpdateData.size() == 0) {
				mListViewEmpty.setText(getString(R.string.tv_updateempty));
			}

		} else if (mRadioButton3.isChecked()) {
			@SuppressWarnings("unchecked")
			List<ManagerData> list = runListViewValuesCheck(MANAGER_SETVALUE_3, PageData.mAllDownloadData);
			if (list.size() > 0) {
				if (mManagerAsyncTask != null) {
					mManagerAsyncTask.cancel(true);
				}
				mManagerAsyncTask = new ManagerAsyncTask(getApplicationContext(), mActivity, ManagerAsyncTask.ASYNCTASK_LOADDOWNLOADDATA);
				mManagerAsyncTask.execute(list);
			}

			if (PageData.mAllDownloadData == null || PageData.mAllDownloadData.size() == 0) {
				mListViewEmpty.setText(getString(R.string.tv_downloadempty));
			}
		}
	}

	/**
	 * fileState 0 to 2 picks a dialog by fileOperation: 0 offers start, 1 and 4 offer pause, 2
	 * offers continue and 3 offers retry, each with delete; fileState 3 offers install; fileStates
	 * 4 to 6 show nothing.
	 */
	private void runShowDownloadMenu(final ManagerData data) {
		if (data.fileState == 0 || data.fileState == 1 || data.fileState == 2) {

			if (data.fileOperation == 0) {

				DialogUtil.show(mActivity, DialogUtil.DIALOG_TYPE_MANAGERDOWNLOADSTOP, findViewById(R.id.manager_main), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The pressed action is told apart by comparing the button text with the
						// string resources, so the dialog labels must match these strings.
						if (((Button) v).getText().equals(getString(R.string.tv_operation_start))) {
							ManagerUtil.startDownlaod(data);

						} else if (((Button) v).getText().equals(getString(R.string.tv_operation_delete))) {
							runShowDeleteAlert(data);
						}

						DialogUtil.dismiss();
					}
				});

			} else if (data.fileOperation == 1) {

				DialogUtil.show(mActivity, DialogUtil.DIALOG_TYPE_MANAGERDOWNLOAD_ING, findViewById(R.id.manager_main), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (((Button) v).getText().equals(getString(R.string.tv_operation_pause))) {
							ManagerUtil.pauseDownload(data);

						} else if (((Button) v).getText().equals(getString(R.string.tv_operation_delete))) {
							runShowDeleteAlert(data);
						}

						DialogUtil.dismiss();
					}
				});

			} else if (data.fileOperation == 2) {

				DialogUtil.show(mActivity, DialogUtil.DIALOG_TYPE_MANAGERDOWNLOAD, findViewById(R.id.manager_main), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (((Button) v).getText().equals(getString(R.string.tv_operation_goon))) {
							ManagerUtil.startDownlaod(data);

						} else if (((Button) v).getText().equals(getString(R.string.tv_operation_delete))) {
							runShowDeleteAlert(data);
						}

						DialogUtil.dismiss();
					}
				});

			} else if (data.fileOperation == 3) {

				DialogUtil.show(mActivity, DialogUtil.DIALOG_TYPE_MANAGERDOWNLOADRETRY, findViewById(R.id.manager_main), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (((Button) v).getText().equals(getString(R.string.tv_operation_retry))) {
							ManagerUtil.startDownlaod(data);

						} else if (((Button) v).getText().equals(getString(R.string.tv_operation_delete))) {
							runShowDeleteAlert(data);
						}

						DialogUtil.dismiss();
					}
				});

			} else if (data.fileOperation == 4) {

				DialogUtil.show(mActivity, DialogUtil.DIALOG_TYPE_MANAGERDOWNLOAD_ING, findViewById(R.id.manager_main), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (((Button) v).getText().equals(getString(R.string.tv_operation_pause))) {
							ManagerUtil.pauseDownload(data);

						} else if (((Button) v).getText().equals(getString(R.string.tv_operation_delete))) {
							runShowDeleteAlert(data);
						}

						DialogUtil.dismiss();
					}
				});
			}

		} else if (data.fileState == 3) {
			// A finished download installs from filePath + fileName + fileExtName; if that file is
			// gone, a notice is shown and the entry is removed from the download list.
			DialogUtil.show(mActivity, DialogUtil.DIALOG_TYPE_MANAGERDOWNLOADINTASLL, findViewById(R.id.manager_main), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (((Button) v).getText().equals(getString(R.string.tv_operation_install))) {
						if (FileUtil.isFileExists(data.filePath + data.fileName + data.fileExtName)) {
							ApplicationUtil.openFile(mActivity, new File(data.filePath + data.fileName + data.fileExtName), data);

						} else {
							Toast.makeText(mActivity, getString(R.string.alert_packagenull), Toast.LENGTH_SHORT).show();
							ManagerUtil.removeDownload(data);
						}

					} else if (((Button) v).getText().equals(getString(R.string.tv_operation_delete))) {
						runShowDeleteAlert(data);
					}

					DialogUtil.dismiss();
				}
			});

		} else if (data.fileState == 4 || data.fileState == 5) {

		} else if (data.fileState == 6) {
			
		}
	}

	/**
	 * States 0 to 3 and 6 get the open or uninstall dialog; 4 and 5 show nothing.
	 */
	private void runShowListOperMenu(final ManagerData data) {
		if (data.fileState == 0 || data.fileState == 1 || data.fileState == 2 || data.fileState == 3 || data.fileState == 6) {
			DialogUtil.show(mActivity, DialogUtil.DIALOG_TYPE_MANAGERUPDATEER, findViewById(R.id.manager_main), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (((Button) v).getText().equals(getString(R.string.bt_open))) {
						ApplicationUtil.runProgram(getApplicationContext(), data.strPackageName);

					} else if (((Button) v).getText().equals(getString(R.string.bt_uninstall))) {
						try {
							// 先确认应用仍已安装，否则从列表中移除
							getApplicationContext().getPackageManager().getPackageInfo(data.strPackageName, PackageManager.GET_ACTIVITIES);
							ApplicationUtil.unInstall(getApplicationContext(),data.strPackageName);
							
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
							// A package that is no longer installed is removed from the manager
							// lists instead of asking the system to uninstall it.
							ManagerUtil.removePackage(getApplicationContext(), ManagerUtil.createManagerData(data.strPackageName));
						}
					}

					DialogUtil.dismiss();
				}
			});
		}
	}

	/**
	 * Asks for confirmation before removeDownload; the text places the entry's name between two
	 * string resources.
	 */
	private void runShowDeleteAlert(final ManagerData data) {
		View v = getLayoutInflater().inflate(R.layout.dialog_layout, null);
		ImageView dialog_icon = (ImageView) v.findViewById(R.id.dialog_icon);
		TextView dialog_title = (TextView) v.findViewById(R.id.dialog_title);
		TextView dialog_content = (TextView) v.findViewById(R.id.dialog_content);
		Button dialog_positive = (Button) v.findViewById(R.id.dialog_positive);
		Button dialog_negative = (Button) v.findViewById(R.id.dialog_negative);

		dialog_icon.setImageResource(R.drawable.menu_feedback_icon);
		dialog_icon.setVisibility(View.VISIBLE);
		dialog_title.setText(getString(R.string.prompt));
		dialog_content.setText(getString(R.string.alert_havedownloadmsgstart) + data.strManagerName + getString(R.string.alert_havedownloadmsgend));

		dialog_positive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				ManagerUtil.removeDownload(data);
			}
		});
		dialog_negative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});

		// One dialog is kept and reused; each call installs a new content view, so the buttons
		// always act on the latest entry.
		if (mDialog == null) {
			mDialog = new Dialog(this, R.style.CustomDialog);
		}

		mDialog.setContentView(v);
		mDialog.show();
	}

	/**
	 * Cancels any running timer and posts one last row refresh, then starts a new one-second timer
	 * only when the downloads tab is checked and a download is active.
	 */
	private void runTimerStart() {

		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;

			Message msg = new Message();
			msg.what = MANAGER_HANDLER_LISTVIEW;
			mHandler.sendMessage(msg);
		}

		// 下载中时每秒刷新一次下载列表
		if (mRadioButton3.isChecked() && ManagerUtil.isDownloading()) {
			mTimer = new Timer();
			// The task runs on the Timer's own thread, so it only posts a message and leaves all
			// view work to mHandler.
			mTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					Message msg = new Message();
					msg.what = MANAGER_HANDLER_LISTVIEW;
					mHandler.sendMessage(msg);
				}
			}, 1000, 1000);
		}
	}

	/**
	 * Finds the visible row whose data matches the loaded entry and redraws just that row: mode 1
	 * matches package name ignoring case, mode 2 matches manager id.
	 */
	private void runListViewRefresh(int refreshId,List<ManagerData> list,ManagerData data) {
		try {
			int first = mListView.getFirstVisiblePosition();
			int count = mListView.getChildCount();

			for (int i = 0; i < count; i++) {
				// Visible child i shows list item first + i; a list shorter than the visible range
				// throws here, and the catch below ends the scan quietly.
				ManagerData tmpdata= list.get(first + i);
				if(refreshId==1){
					if(data.strPackageName.equalsIgnoreCase(tmpdata.strPackageName)){
						runSetViewValues(MANAGER_SETVALUE_1,mListView.getChildAt(i), data);	
						break;
					}
				}else if(refreshId == 2){
					if(data.strManagerId.equals(tmpdata.strManagerId)){
						runSetViewValues(MANAGER_SETVALUE_2,mListView.getChildAt(i), data);
						break;
					}
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("deprecation")
	private void runSetViewValues(int typeId, View view, ManagerData data) {
		if (typeId == MANAGER_SETVALUE_1) {

			TextView package_label = (TextView) view.findViewById(R.id.manager_label);
			TextView package_size = (TextView) view.findViewById(R.id.manager_datasize);
			ImageView package_icon = (ImageView) view.findViewById(R.id.manager_icon);

			package_label.setText(data.strPackageLabel);
			package_size.setText(getString(R.string.tv_package_size) + data.strPackageSize);
			package_icon.setImageBitmap(data.bmpPackageIcon);

		} else if (typeId == MANAGER_SETVALUE_2) {
			ImageView download_icon = (ImageView) view.findViewById(R.id.manager_icon);
			download_icon.setImageBitmap(data.bmpManagerIcon);

		} else if (typeId == MANAGER_SETVALUE_3) {

			ProgressBar progress = (ProgressBar) view.findViewById(R.id.manager_progress);
			Button button = (Button) view.findViewById(R.id.manager_bt);
			TextView text = (TextView) view.findViewById(R.id.manager_state);

			// Main progress resets to 0 on each redraw; only the retry case below fills it.
			progress.setProgress(0);

			if (data.fileState == 0 || data.fileState == 1 || data.fileState == 2) {
				if (data.fileOperation == 0) {
					text.setText(getString(R.string.tv_state_stop));
					button.setText(getString(R.string.bt_goto));
					button.setBackgroundResource(R.drawable.btn_blue_bg);
				} else if (data.fileOperation == 1) {
					// Speed is bytes gained since the last redraw; with the timer firing each
					// second, 3,145,728 now and 2,097,152 before gives 1,048,576, shown as 1024.
					// With no gain the previous speed stays.
					if (data.fileDownloadSize > data.fileDownloadingSize) {
						data.fileDownloadingSpeed = data.fileDownloadSize- data.fileDownloadingSize;
					}
					long speed = data.fileDownloadingSpeed / 1024;
					text.setText((speed) + getString(R.string.tv_download_speed));
					text.setTextColor(getResources().getColor(R.color.manager_speed));
					data.fileDownloadingSize = data.fileDownloadSize;
					
					button.setText(getString(R.string.bt_pause));
					button.setBackgroundResource(R.drawable.btn_while_bg);
					// Percent downloaded, for example 512 of 2048 bytes gives 25; a zero fileSize
					// shows 0 instead of dividing by zero.
					progress.setSecondaryProgress(data.fileSize == 0 ? 0: (int) ((data.fileDownloadSize * 100) / data.fileSize));

				} else if (data.fileOperation == 2) {
					text.setText(getString(R.string.tv_state_pause));
					button.setText(getString(R.string.bt_goto));
					button.setBackgroundResource(R.drawable.btn_blue_bg);
				} else if (data.fileOperation == 3) {
					text.setText(getString(R.string.tv_state_retry));
					button.setText(getString(R.string.bt_retry));
					button.setBackgroundResource(R.drawable.btn_blue_bg);

					// Copies whatever secondary progress the row view already shows into the main
					// bar.
					progress.setProgress(progress.getSecondaryProgress());
				} else if (data.fileOperation == 4) {
					text.setText(getString(R.string.tv_state_wait));
					button.setText(getString(R.string.bt_pause));
					button.setBackgroundResource(R.drawable.btn_while_bg);
				}

			} else if (data.fileState == 3) {
				text.setText(getString(R.string.tv_state_finished));
				button.setText(getString(R.string.bt_install));
				button.setBackgroundResource(R.drawable.btn_blue_bg);

			} else if (data.fileState == 4 || data.fileState == 5 || data.fileState == 6) {

			}
		}
	}

	@SuppressWarnings("unchecked")
	private List<ManagerData> runListViewValuesCheck(int typeId, List<ManagerData> list) {
		List<ManagerData> tmplist = new ArrayList<ManagerData>();
		try {
			int first = mListView.getFirstVisiblePosition();
			int count = mListView.getChildCount();

			for (int i = 0; i < count; i++) {
				ManagerData tmpdata = list.get(first + i);

				if (typeId == MANAGER_SETVALUE_1 && tmpdata.bmpPackageIcon == null) {
					tmplist.add(tmpdata);
				} else if (typeId == MANAGER_SETVALUE_3) {
					if (tmpdata.bmpManagerIcon == null) {
						tmplist.add(tmpdata);
					}
					runSetViewValues(MANAGER_SETVALUE_3,mListView.getChildAt(i), tmpdata);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tmplist;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Restarts the download refresh timer when the screen comes back after onStop.
		runTimerStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Handles a jump requested by MainTabActivity: type 2 with a product id starts that
		// download and opens the downloads tab, type 2 alone opens downloads, type 3 opens
		// updates; the fields are reset so the jump runs once.
		if (MainTabActivity.mJumpType == 2 && MainTabActivity.mJumpProductId != null
				&& !MainTabActivity.mJumpProductId.trim().equals("") && PageData.loopWidget != null) {
			for (int i = 0, count = PageData.loopWidget.size(); i < count; i++) {
				ManagerData tmpdata = PageData.loopWidget.get(i);
				if (MainTabActivity.mJumpProductId.equals(tmpdata.strManagerId)) {
					// The widget entry is turned into a downloadable item by copying its manager
					// package name and version into the package fields.
					tmpdata.iLayoutType = 2;
					tmpdata.strPackageName = tmpdata.strManagerPackageName;
					tmpdata.iPackageVersionCode = tmpdata.iManagerVersionCode;

					// Entries already in the download list are not added again.
					if (!tmpdata.isInDownload) {
						ManagerUtil.addDownload(ManagerUtil.getManagerData(tmpdata), tmpdata.strStatisticparam);
					}

					break;
				}
			}
			// Listeners are attached by now, so this check loads the downloads list through
			// onCheckedChanged.
			mRadioButton3.setChecked(true);
			MainTabActivity.mJumpType = 0;
			MainTabActivity.mJumpProductId = "";
			MainTabActivity.mJumpProductStatisticparam = "";
		} else if(MainTabActivity.mJumpType == 2) {
			mRadioButton3.setChecked(true);
			MainTabActivity.mJumpType = 0;
		}else if (MainTabActivity.mJumpType == 3) {
			mRadioButton2.setChecked(true);
			MainTabActivity.mJumpType = 0;	
		}
		else if (!isCurrent){
			isCurrent=true;
			mRadioButton1.setEnabled(true);
			mRadioButton2.setEnabled(true);
			mRadioButton3.setEnabled(true);

			if (PageData.mAllDownloadData != null && PageData.mAllDownloadData.size() > 0) {
				iPagetSelect = MANAGER_TAB_2;
				mListView = mDownloadListView;

				mRadioButton3.setChecked(true);
				viewPager.setCurrentItem(iPagetSelect);
				runRadioButtonChange(MANAGER_TAB_3);

			} else if (PageData.mAllUpdateData != null && PageData.mAllUpdateData.size() > 0) {
				mRadioButton2.setChecked(true);
				if (PageData.mAllUpdateData.size() > 1) {
					mButtonAllLayout.setVisibility(View.VISIBLE);
					mButtonAll.setText(getString(R.string.bt_updateall));
				}
				mListView = mUpdateListView;
				iPagetSelect = MANAGER_TAB_1;
				viewPager.setCurrentItem(iPagetSelect);
				runRadioButtonChange(MANAGER_TAB_2);

			} else {
				iPagetSelect = MANAGER_TAB_0;
				mListView = mPackageListView;
				viewPager.setCurrentItem(iPagetSelect);
				mRadioButton1.setChecked(true);
				runRadioButtonChange(MANAGER_TAB_1);
			}

			if (mRadioButton3.isChecked() && (PageData.mAllDownloadData == null || PageData.mAllDownloadData.size() == 0)) {
				iPagetSelect = MANAGER_TAB_2;
			viewPager.setCurrentItem(iPagetSelect);
			}
		}
}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Stops the timer while the screen is hidden and posts one final redraw so the rows show
		// the latest state.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;

			Message msg = new Message();
			msg.what = MANAGER_HANDLER_LISTVIEW;
			mHandler.sendMessage(msg);
		}
	}

	@Override
	protected void onDestroy() {
		// Passes null with true; what this reports is up to ApplicationUtil.
		ApplicationUtil.addReportItem(null, true);

		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;

			Message msg = new Message();
			msg.what = MANAGER_HANDLER_LISTVIEW;
			mHandler.sendMessage(msg);
		}

		// 按更新列表里的忽略标记重建要保存的忽略列表，取消的忽略不再留在 ignorelist.txt 里；
		// 退出时首页先销毁的，已按这些标记重建过忽略列表，更新列表也已清掉
		if (PageData.mAllUpdateData != null) {
			PageData.mAllIgnoreData = new ArrayList<ManagerData>();
			ManagerUtil.getIgnoreDataForUpdate();
		}
		// The ignore list is saved even when the update list is null, and the activity is
		// unregistered from PageData before the base class is destroyed.
		IgnoreListData.setListData(this);
		PageData.removeMainInterface(this);
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// A single item is added so the menu exists and onMenuOpened is called.
		menu.add("menu");

		return super.onCreateOptionsMenu(menu);

	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		AppStoreUtil.onPopupWindowOpened(1, getLayoutInflater(), ManagerActivity.this,
				findViewById(R.id.manager_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

		// Returning false stops the standard menu from opening; the popup shown above replaces it.
		return false;
	}

	public void init() {
		
	}

	
	/**
	 * PageData change callback: the exit action closes this screen, the manager action redraws
	 * only an open updates tab, and any other action redraws whichever tab is checked.
	 */
	@Override
	public void refresh(int action, String packageName) {
		if (action == ConfigData.ACTION_EXITAPPSTORE) {
			ManagerActivity.this.finish();
		} else if (action == ConfigData.ACTION_MANAGER) {
			System.out.println("Manager++++++++++++++++refresh"+action+"----"+packageName);
			if (mRadioButton2.isChecked()) {
				
				runRadioButtonChange(MANAGER_TAB_5);
			}
		}else {
			if (mRadioButton1.isChecked()) {
				runRadioButtonChange(MANAGER_TAB_4);
			} else if (mRadioButton2.isChecked()) {
				runRadioButtonChange(MANAGER_TAB_5);
			} else if (mRadioButton3.isChecked()) {
				runRadioButtonChange(MANAGER_TAB_6);
			}
		}
	}

	/**
	 * Serves the three views built in initViewPage; each page's key object is its view, so
	 * isViewFromObject is a plain identity check.
	 */
	PagerAdapter mPagerAdapter = new PagerAdapter() {

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			return aViews.size();
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(aViews.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(aViews.get(position));
			// Returning the view itself as the key is what lets isViewFromObject compare with ==.
			return aViews.get(position);
		}
	};

	ViewPager.OnPageChangeListener pageChange = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			if (mManagerAsyncTask != null) {
				mManagerAsyncTask.cancel(true);
			}

			if (mTimer != null) {
				mTimer.cancel();
			}

			mButtonAllLayout.setVisibility(View.GONE);
			
			iPagetSelect = position;
			switch (position) {
			case 0:
				mListView = mPackageListView;
				mRadioButton1.setChecked(true);
				break;
			case 1:
				mListView = mUpdateListView;
				mRadioButton2.setChecked(true);
				if (PageData.mAllUpdateData != null && PageData.mAllUpdateData.size() > 1) {
					mButtonAllLayout.setVisibility(View.VISIBLE);
					mButtonAll.setText(getString(R.string.bt_updateall));

				}
				break;
			case 2:
				mListView = mDownloadListView;
				mRadioButton3.setChecked(true);
				mButtonAllLayout.setVisibility(View.GONE);
				mButtonAll.setText(getString(R.string.bt_deleteall));
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Reply to the signature check started by checkAllAppSign; every path clears
	 * allUpdatabtnclick, and only a reply starts the update downloads.
	 */
	ProtocolTask.TaskListener allSignListener = new ProtocolTask.TaskListener() {

		
		@Override
		public void onNetworkingFailed() {
			allUpdatabtnclick = false;
		}

		@Override
		public void onNetworkingError() {
			allUpdatabtnclick = false;
		}

		@Override
		public void onPostExecute(InputStream is) {
			allUpdatabtnclick = false;
			// Each returned result is matched to an update entry by package name; a result with no
			// matching entry is skipped.
			List<ApkInfoData> listData = Parse.Parse_SignCheck(is);
			ManagerData updateApp = null;
			if (listData != null) {
				for (int j = 0; j < listData.size(); j++) {
					ApkInfoData data = listData.get(j);
					for (int i = 0; i < PageData.mAllUpdateData.size(); i++) {
						if (!PageData.mAllUpdateData.get(i).strPackageName.equals(data.strPackageName)) {
							continue;
						}
						updateApp = PageData.mAllUpdateData.get(i);
						// A key result of "N" marks the signature as matching; any other value
						// sets isSignErr; either way the entry is saved.
						if (data.strKeyResult.equals("N")) {
							updateApp.isSignErr = false;
							ManagerUtil.saveDownloadData(updateApp);
						} else {
							updateApp.isSignErr = true;
							ManagerUtil.saveDownloadData(updateApp);
						}
						ApplicationUtil.addReportItemData("UPDATE-ALL", updateApp.strManagerId, false);
						break;
					}
				}
			} else {
				// When the reply cannot be parsed, every update is flagged with a signature error
				// before downloading.
				for (int i = 0; i < PageData.mAllUpdateData.size(); i++) {
					PageData.mAllUpdateData.get(i).isSignErr = true;
					ManagerUtil.saveDownloadData(PageData.mAllUpdateData.get(i));
				}
			}
			// Queues the whole update list for download once the signature flags are set.
			ManagerUtil.addDownload(PageData.mAllUpdateData, mActivity);
			
		}

	};

	/**
	 * Collects installed signatures for updates that are neither downloading nor ignored and sends
	 * them in one signature request; when none are found, nothing is sent and the update-all flag
	 * is cleared at once.
	 */
	public void checkAllAppSign() {
		List<ApkInfoData> listData = new ArrayList<ApkInfoData>();
		int count = PageData.mAllUpdateData.size();
		for (int i = 0; i < count; i++) {
			ManagerData tmpdata = PageData.mAllUpdateData.get(i);
			// Entries already downloading or ignored are left out of the check.
			if (tmpdata.isInDownload || tmpdata.isIgnore) {
				continue;
			}
			ApkInfoData data = ApkInfoUtil.getInstallEdSign(mActivity, tmpdata.strPackageName);
			if (data != null) {
				data.strPackageName = tmpdata.strPackageName;
				listData.add(data);
			}
		}
		if (listData.size() > 0) {
			ProtocolTask task = new ProtocolTask();
			task.setListener(allSignListener);
			task.execute(new String[] { "signature", Request.RsAllchecksign(listData) });
		} else {
			allUpdatabtnclick = false;
		}
	}
	

@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data){
    super.onActivityResult(requestCode, resultCode, data);
    // On RESULT_CANCELED the update list is redrawn so it reflects any
    // change made meanwhile.
    if(requestCode == 1 && resultCode == RESULT_CANCELED) {
    	if (mUpdateAdapter != null) {
			mUpdateAdapter.notifyDataSetChanged();
		}
    }
}

@Override
public void finish() {
	// Every close, including the back button and refresh exit, plays the slide-out-right
	// transition.
	super.finish();
	overridePendingTransition(R.anim.non, R.anim.slide_out_right);
	}
}
