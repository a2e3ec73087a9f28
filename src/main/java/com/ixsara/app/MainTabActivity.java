/*
 * Runs the app's main screen as a tab host with three SubTabActivity tabs, each built from a tab
 * row read from the local database, plus a fixed fourth button that opens the member page. If no
 * tab rows exist, it starts LoginActivity and finishes. After creation it registers itself with
 * PageData for refresh callbacks, offers to resume unfinished downloads, loads settings, builds
 * the tabs, starts KaiqiService and shows a first-run guide image. The static jump fields, set
 * from outside, steer navigation each time the screen resumes. onDestroy unregisters, cancels the
 * guide timer, rebuilds the ignore list and sends a logout request.
 */
package com.ixsara.app;

import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.coder.analysis.Agent;
import com.umeng.analytics.MobclickAgent;
import com.ixsara.R;
import com.ixsara.analysis.Event;
import com.ixsara.bean.AtomData;
import com.ixsara.bean.ConfigData;
import com.ixsara.bean.ManagerData;
import com.ixsara.bean.MessageData;
import com.ixsara.bean.PageData;
import com.ixsara.bean.ReportItemData;
import com.ixsara.bean.SettingData;
import com.ixsara.bean.TabData;
import com.ixsara.db.DataBaseHelper;
import com.ixsara.inter.MainInterface;
import com.ixsara.net.NetworkUtil;
import com.ixsara.protocol.Request;
import com.ixsara.service.KaiqiService;
import com.ixsara.task.ProtocolTask;
import com.ixsara.util.AppStoreUtil;
import com.ixsara.util.ApplicationUtil;
import com.ixsara.util.JumpUtil;
import com.ixsara.util.ManagerUtil;
import com.ixsara.util.MessageUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Main Tab Page
 * 
 *
 */
public class MainTabActivity extends TabActivity implements CompoundButton.OnCheckedChangeListener, MainInterface {

	/**
	 * Intent extra key under which each SubTabActivity receives the id of its tab row.
	 */
	public static final String TABID = "tabId";
	/**
	 * Key of a serialized MessageData extra; it is read in onStart or onNewIntent and opened in
	 * onResume.
	 */
	public static final String EXTRA_MESSAGE = "msg";
	/**
	 * Download-resume dialog; it is created once, reused on later calls and dismissed in onDestroy
	 * if still showing.
	 */
	private Dialog mDialog;

	private Intent mAppIntent;
	private Intent mBoutiqueIntent;
	private Intent mGameIntent;
	private TabHost mHost;

	/**
	 * Navigation flag that jumpTab reads on resume: 0 does nothing, 1 opens product detail with
	 * mJumpProductId and mJumpProductStatisticparam and resets to 0, and 2 or 3 open
	 * ManagerActivity without resetting. initTabs selects tab 0 only while it is 0.
	 */
	public static int mJumpType = 0;
	public static String mJumpProductId = "";
	public static String mJumpProductStatisticparam = "";

	final String tag = "MainTabActivity";

	ArrayList<TabData> mTabList;

	/**
	 * Paired by index with the first three rows of mTabList and with the tab tags "01", "02" and
	 * "03"; onResume uses the current tab index into this array.
	 */
	RadioButton mTabs[] = new RadioButton[3];
	/**
	 * This button hosts no tab: it gets a click listener, not the checked-change listener.
	 */
	RadioButton mFixedTab;
	/**
	 * Maps a tab row's icon field ("1" to "22") to its label resource; tab_icon does the same for
	 * drawables. Keys do not always match the resource number: "18" uses f23 in both maps and "7"
	 * uses the f22 drawable.
	 */
	static HashMap<String, Integer> tab_text = new HashMap<String, Integer>(22);
	static HashMap<String, Integer> tab_icon = new HashMap<String, Integer>(22);
	
	// 首次进入显示内容
	private ImageView imFirst;
	private Handler mHandlerGuide;
	/**
	 * Static so onDestroy can cancel it; it is also cancelled by the guide handler or a tap on the
	 * guide image.
	 */
	public static Timer timerGuideImage;

	static {
		// tab_text
		tab_text.put("1", R.string.f01);
		tab_text.put("2", R.string.f02);
		tab_text.put("3", R.string.f03);
		tab_text.put("4", R.string.f04);
		tab_text.put("5", R.string.f05);
		tab_text.put("6", R.string.f06);
		tab_text.put("7", R.string.f07);
		tab_text.put("8", R.string.f08);
		tab_text.put("9", R.string.f09);
		tab_text.put("10", R.string.f10);
		tab_text.put("11", R.string.f11);
		tab_text.put("12", R.string.f12);
		tab_text.put("13", R.string.f13);
		tab_text.put("14", R.string.f14);
		tab_text.put("15", R.string.f15);
		tab_text.put("16", R.string.f16);
		tab_text.put("17", R.string.f17);
		tab_text.put("18", R.string.f23);
		tab_text.put("19", R.string.f19);
		tab_text.put("20", R.string.f20);
		tab_text.put("21", R.string.f21);
		tab_text.put("22", R.string.f22);
		
		// tab_icon
		tab_icon.put("1", R.drawable.f01);
		tab_icon.put("2", R.drawable.f02);
		tab_icon.put("3", R.drawable.f03);
		tab_icon.put("4", R.drawable.f04);
		tab_icon.put("5", R.drawable.f05);
		tab_icon.put("6", R.drawable.f06);
		tab_icon.put("7", R.drawable.f22);	//替换
		tab_icon.put("8", R.drawable.f08);
		tab_icon.put("9", R.drawable.f09);
		tab_icon.put("10", R.drawable.f10);
		tab_icon.put("11", R.drawable.f11);
		tab_icon.put("12", R.drawable.f12);
		tab_icon.put("13", R.drawable.f13);
		tab_icon.put("14", R.drawable.f14);
		tab_icon.put("15", R.drawable.f15);
		tab_icon.put("16", R.drawable.f16);
		tab_icon.put("17", R.drawable.f17);
		tab_icon.put("18", R.drawable.f23);
		tab_icon.put("19", R.drawable.f19);
		tab_icon.put("20", R.drawable.f20);
		tab_icon.put("21", R.drawable.f21);
		tab_icon.put("22", R.drawable.f22);
	}

	/**
	 * Pending message held from onStart or onNewIntent until onResume opens its page and clears
	 * it.
	 */
	private MessageData mTempMsg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_tab);

		findViewById(R.id.btn_user).setOnClickListener(mClickListener);
		findViewById(R.id.btn_search).setOnClickListener(mClickListener);
		findViewById(R.id.btn_manager).setOnClickListener(mClickListener);
		mManagerPrompt = (TextSwitcher) findViewById(R.id.maintab_managerprompt);

		mTabs[0] = (RadioButton) findViewById(R.id.radioButton1);
		mTabs[1] = (RadioButton) findViewById(R.id.radioButton2);
		mTabs[2] = (RadioButton) findViewById(R.id.radioButton3);

		mFixedTab = (RadioButton) findViewById(R.id.radioButton4);

		// initTabs reads rows 0 to 2 of this list for the three tabs.
		mTabList = DataBaseHelper.getInstance(MainTabActivity.this).getTabData("ftab", "0");
		if (mTabList.size() == 0) { // if no tab data, go to login Activity
			startActivity(new Intent(this, LoginActivity.class));
			this.finish();
		} else {
			if (TextUtils.isEmpty(AtomData.uid)) {
				AppStoreUtil.initAtom(getApplicationContext());
			}
			NetworkUtil.getNetworkType(this);
		}
	}

	@Override
	protected void onPostCreate(final Bundle icicle) {
		super.onPostCreate(icicle);

		// Registers this screen for refresh callbacks; onDestroy removes it.
		PageData.addMainInterface(this);

		// The factory must be set before the switcher receives text; the badge stays hidden until
		// refresh reports a non-zero count.
		mManagerPrompt.setFactory(mManagerPromptFactory);
		mManagerPrompt.setVisibility(View.INVISIBLE);
		ManagerUtil.loadManagerDatas(getApplicationContext());

		// Any download whose fileState is not 3 triggers the resume dialog; the break makes sure
		// it is shown only once.
		if (PageData.mAllDownloadData != null && PageData.mAllDownloadData.size() > 0) {
			for (int i = 0; i < PageData.mAllDownloadData.size(); i++) {
				if (PageData.mAllDownloadData.get(i).fileState != 3) {
					runJumpDownloadAlert();
					break;
				}
			}
		}

		// These defaults apply until the settings are first saved.
		SharedPreferences sharedata = getSharedPreferences("config2", MODE_PRIVATE);
		SettingData.setting_update = sharedata.getBoolean("setting_update", true);
		SettingData.setting_notify = sharedata.getBoolean("setting_notify", true);
		SettingData.setting_downloadbell = sharedata.getBoolean("setting_downloadbell", false);
		SettingData.setting_downloadicon = sharedata.getBoolean("setting_downloadicon", true);
		SettingData.setting_screenshots = sharedata.getBoolean("setting_screenshots", true);
		SettingData.setting_listview = sharedata.getBoolean("setting_listview", false);
		// setTabSpec
		initTabs();

		// Starts KaiqiService with the WIDLOOP task passed in the extra.
		Intent it = new Intent(MainTabActivity.this, KaiqiService.class);
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);		
		it.putExtra(ConfigData.STARTSERVICETASK, ConfigData.TASK_WIDLOOP);
		startService(it);

		isDoFirstShow();
	}

	private void initTabs() {
		// Each intent carries its tab row's id so SubTabActivity knows which tab to load.
		mAppIntent = new Intent(this, SubTabActivity.class).putExtra(TABID, mTabList.get(0).id);
		mGameIntent = new Intent(this, SubTabActivity.class).putExtra(TABID, mTabList.get(1).id);
		mBoutiqueIntent = new Intent(this, SubTabActivity.class).putExtra(TABID, mTabList.get(2).id);

		for (int i = 0; i < mTabs.length; i++) {
			mTabs[i].setText(tab_text.get(mTabList.get(i).icon));
			Drawable d = getResources().getDrawable(tab_icon.get(mTabList.get(i).icon));
			// setCompoundDrawables uses the bounds as given, so they are set here to the
			// drawable's minimum size.
			d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
			mTabs[i].setCompoundDrawables(null, d, null, null);
			// Checking one of these buttons then switches the host tab through onCheckedChanged.
			mTabs[i].setOnCheckedChangeListener(this);
		}

		mFixedTab.setText("会员");
		mFixedTab.setOnClickListener(mClickListener);

		mHost = getTabHost();
		mHost.addTab(buildTabSpec("01", mAppIntent));
		mHost.addTab(buildTabSpec("02", mGameIntent));
		mHost.addTab(buildTabSpec("03", mBoutiqueIntent));
		if (mJumpType == 0) {
			mHost.setCurrentTab(0);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// The extra is removed after reading so the same message is not picked up again from the
		// intent.
		mTempMsg = (MessageData) intent.getSerializableExtra(EXTRA_MESSAGE);
		intent.removeExtra(EXTRA_MESSAGE);
	}

	@Override
	protected void onResume() {
		System.out.println("MainTabActivity +++++ onResume");
		// While PageData.hasUpdate is set, message handling and jumps are skipped and the update
		// flow started in isDoFirstShow takes over.
		if (!PageData.hasUpdate) {
			// 处理消息队列中的内容
			if (mTempMsg != null) {
				MessageUtil.toMessagePage(this, mTempMsg);
				mTempMsg = null;
			} else {
				MessageUtil.handleMessage(this);
			}
			// 处理跳转标识
			jumpTab();
		}
		// Checks the radio button of the current tab so the bar matches the host after returning;
		// RadioButton.toggle does nothing to a button that is already checked.
		mTabs[mHost.getCurrentTab()].toggle();

		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Stays true from onStart to onStop, so other code can tell whether this screen is
		// visible.
		MessageUtil.isMainTabShow = true;

		// Reads the launch intent only when onNewIntent has not already supplied a message.
		if (mTempMsg == null) {
			mTempMsg = (MessageData) getIntent().getSerializableExtra(EXTRA_MESSAGE);
			getIntent().removeExtra(EXTRA_MESSAGE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		MessageUtil.isMainTabShow = false;
	}

	@Override
	protected void onDestroy() {
		PageData.removeMainInterface(this);
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		if (timerGuideImage != null) {
			timerGuideImage.cancel();
		}
		ManagerUtil.stopDownload();

		// The ignore list is rebuilt from update entries flagged isIgnore before clearManagerData
		// runs below, so those flags outlast this screen.
		try {
			PageData.mAllIgnoreData.clear();
		}catch(Exception e) {
			e.printStackTrace();
		}

		try {
			for (int i = 0; i < PageData.mAllUpdateData.size(); i++) {
				ManagerData m = PageData.mAllUpdateData.get(i);
				if (m.isIgnore) {
					PageData.mAllIgnoreData.add(m);
				}
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		// Sends the logout request through an asynchronous ProtocolTask.
		ProtocolTask pt = new ProtocolTask();
		pt.execute("logout", Request.Logout());
		PageData.clearManagerData();

		ApplicationUtil.addReportItem(null, true);
		super.onDestroy();
	}

	/**
	 * get context
	 * 
	 * @return
	 */
	private Context getContext() {
		return MainTabActivity.this;
	}

	/**
	 * listener interface for activities
	 */
	@Override
	public void refresh(int action, String packageName) {
		System.out.println("action====" + action);
		System.out.println("packageName====" + packageName);
		// 任务管理
		if (action == ConfigData.ACTION_MANAGERPROMPT) {// 刷新任务管理
			// While this flag is set, any reported count is treated as zero and the badge is
			// hidden.
			if (isManagerClicked) {
				packageName = null;
			}

			if (packageName == null || Integer.valueOf(packageName) == 0) {
				System.out.println("2222222222222222");
				mManagerPrompt.setVisibility(View.INVISIBLE);
				mManagerPrompt.setText("");
				return;
			}
			System.out.println("111111111111111");
			// The badge scales horizontally from 0.2 to full width about its centre with a bounce
			// over 500 ms, then shows tmpcount. Each fade-in end moves tmpcount one step toward
			// count and sets the text again, which runs another fade-in. With tmpcount 2 and count
			// 5 the badge shows 2, 3, 4, 5 and then stops. tmpcount is not reset when the badge
			// hides, so the next count animates from the last shown value.
			final int count = Integer.valueOf(packageName);
			mManagerPrompt.setVisibility(View.VISIBLE);
			Animation animation = new ScaleAnimation(0.2f, 1.0f, 1.0f, 1.0f, mManagerPrompt.getWidth() / 2,
					mManagerPrompt.getHeight() / 2);
			animation.setDuration(500);
			animation.setInterpolator(AnimationUtils.loadInterpolator(getApplicationContext(),
					android.R.anim.bounce_interpolator));

			final Animation in = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
			final Animation out = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);

			in.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// set text by tmpcount
					if (tmpcount < count) {
						mManagerPrompt.setText(String.valueOf(++tmpcount));
					} else if (tmpcount > count) {
						mManagerPrompt.setText(String.valueOf(--tmpcount));
					}
				}
			});

			mManagerPrompt.setInAnimation(in);
			mManagerPrompt.setOutAnimation(out);
			animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					mManagerPrompt.setText(String.valueOf(tmpcount));
				}
			});
			mManagerPrompt.setAnimation(animation);
		} else if (action == ConfigData.ACTION_JUMPDOWNLOAD) {// 跳转任务管理
			// Sets mJumpType to 2, which jumpTab reads at later resumes, and opens the task
			// manager.
			mJumpType = 2;
			Intent it = new Intent(this, ManagerActivity.class);
			startActivity(it);
		} else if (action == ConfigData.ACTION_SCOREANIMAL) {
			System.out.println("action == ConfigData.ACTION_SCOREANIMAL");
			// hasPop allows only one score popup: type "A" opens ImageDialog with type 1 and type
			// "B" with type 2, both passing rid as content; any other type shows nothing.
			if (!PageData.hasPop) {
				ReportItemData item = PageData.GetScoreToast();
				if (item != null) {
					if (item.type.equals("A")) {
						System.out.println("item.type.equals A");
						PageData.hasPop = true;
						Intent it = new Intent(MainTabActivity.this, ImageDialog.class);
						it.putExtra("type", 1);
						it.putExtra("content", item.rid);
						startActivity(it);
					} else if (item.type.equals("B")) {
						System.out.println("item.type.equals B");
						PageData.hasPop = true;
						Intent it = new Intent(MainTabActivity.this, ImageDialog.class);
						it.putExtra("type", 2);
						it.putExtra("content", item.rid);
						startActivity(it);
					}
				}
			}
		}
	}

	/**
	 * jump listener
	 */
	private void jumpTab() {
		// Called from onResume only when no update is pending.
		switch (mJumpType) {
		case 0: {
			break;
		}
		case 1: {
			mJumpType = 0;
			Intent it = new Intent(this, ProductDetailActivity.class);
			it.putExtra("product_id", mJumpProductId);
			it.putExtra("statisticparam", mJumpProductStatisticparam);
			startActivity(it);
			break;
		}
		case 2:
		case 3: {
			Intent it = new Intent(this, ManagerActivity.class);
			startActivity(it);
			break;
		}
		}
	}

	/*
	 * @function: buildTabSpec
	 * 
	 * @param tag
	 * 
	 * @param content
	 * @return
	 */
	private TabHost.TabSpec buildTabSpec(final String tag, final Intent content) {
		// The tag serves both as the key for setCurrentTabByTag and as the indicator text.
		return mHost.newTabSpec(tag).setIndicator(tag).setContent(content);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @function: onCheckedChanged
	 * 
	 * @param buttonView
	 * 
	 * @param isChecked
	 * @see
	 * android.widget.CompoundButton.OnCheckedChangeListener#onCheckedChanged
	 * (android.widget.CompoundButton, boolean)
	 */
	@Override
	public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
		// Calls with isChecked false are ignored. Each case clears ManagerActivity.isCurrent,
		// switches to the matching tag, records a click for that tab's id and logs an analytics
		// event with the button's label.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.radioButton1: {
				ManagerActivity.isCurrent = false;
				mHost.setCurrentTabByTag("01");
				AppStoreUtil.addTabMapClick(mTabList.get(0).id);
				Agent.onEvent(getContext(), "main_tab", Event.getMainTab(mTabs[0].getText().toString()));
				break;
			}
			case R.id.radioButton2: {
				ManagerActivity.isCurrent = false;
				mHost.setCurrentTabByTag("02");
				AppStoreUtil.addTabMapClick(mTabList.get(1).id);
				Agent.onEvent(getContext(), "main_tab", Event.getMainTab(mTabs[1].getText().toString()));
				break;
			}
			case R.id.radioButton3: {
				ManagerActivity.isCurrent = false;				
				mHost.setCurrentTabByTag("03");
				AppStoreUtil.addTabMapClick(mTabList.get(2).id);
				Agent.onEvent(getContext(), "main_tab", Event.getMainTab(mTabs[2].getText().toString()));
				break;
			}
			}
		}
	}

	/**
	 * 点击事件
	 */
	View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			switch (v.getId()) {
			case R.id.btn_user: {	//用户中心
				JumpUtil.user(MainTabActivity.this);
				break;
			}
			case R.id.btn_search: { 
				JumpUtil.search(getContext());
				break;
			}

			case R.id.btn_manager: { 	//管理
				JumpUtil.downloadManager(MainTabActivity.this);
				break;
			}
			// The fixed tab opens the member page instead of switching tabs.
			case R.id.radioButton4: { 	//会员
				// Opens the member page at the URL held in PageData.clubberUrl.
				JumpUtil.integral(getContext(), PageData.clubberUrl);
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * Badge showing the task count; its text is animated by refresh.
	 */
	TextSwitcher mManagerPrompt;// 文字切换器

	// 当前显示的任务数
	int tmpcount = 0;
	boolean isManagerClicked = false;

	/**
	 * Builds the white TextViews that the TextSwitcher alternates between.
	 */
	ViewSwitcher.ViewFactory mManagerPromptFactory = new ViewSwitcher.ViewFactory() {
		@Override
		public View makeView() {
			TextView textView = new TextView(MainTabActivity.this.getApplicationContext());
			textView.setTextColor(Color.WHITE);
			return textView;
		}
	};

	/**
	 * The positive button sets mJumpType to 2, opens the task manager and starts all downloads;
	 * the negative button only dismisses. The dialog is reused, its content view is replaced on
	 * each call and its width is set to the display width.
	 */
	private void runJumpDownloadAlert() {
		LayoutInflater inflaterDl = getLayoutInflater();
		View layoutDl = inflaterDl.inflate(R.layout.dialog, null);

		final TextView dialog_line_top = (TextView) layoutDl.findViewById(R.id.title_line);

		final TextView dialog_content = (TextView) layoutDl.findViewById(R.id.dialog_content);
		layoutDl.findViewById(R.id.dialog_title_content).setVisibility(View.GONE);

		final Button dialog_positive = (Button) layoutDl.findViewById(R.id.dialog_positive);
		final Button dialog_negative = (Button) layoutDl.findViewById(R.id.dialog_negative);
		dialog_line_top.setVisibility(View.GONE);

		dialog_content.setText(getString(R.string.alert_havedownload));
		dialog_positive.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				mDialog.dismiss();
				mJumpType = 2;
				Intent it = new Intent(MainTabActivity.this, ManagerActivity.class);
				startActivity(it);
				ManagerUtil.startDownlaodAll();
			}
		});

		dialog_negative.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				mDialog.dismiss();
			}
		});
		if (mDialog == null) {
			mDialog = new Dialog(this, R.style.CustomDialog);
		}
		mDialog.setContentView(layoutDl);
		WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高度
		lp.width = d.getWidth();
		mDialog.getWindow().setAttributes(lp);
		mDialog.show();
	}

	/**
	 * On first run the guide image shows for 3 seconds or until tapped, then the update flow runs
	 * if an update is pending; otherwise the update flow runs at once.
	 */
	private void isDoFirstShow() {
		imFirst = (ImageView) findViewById(R.id.main_firstim);

		if (PageData.isFristGuide) {
			// Clearing the flag makes later calls skip the guide.
			PageData.isFristGuide = false;
			imFirst.setVisibility(View.VISIBLE);
			// 更新版本
			AppStoreUtil.saveUpdatePreferences(getApplicationContext());

			// The Timer fires on a background thread, so it posts message 256 to this handler,
			// created on the main thread, which then changes the views.
			mHandlerGuide = new Handler() {
				@Override
				public void handleMessage(final Message message) {
					switch (message.what) {
					case 256:
						timerGuideImage.cancel();
						if (imFirst.getVisibility() == View.VISIBLE) {
							imFirst.setVisibility(View.GONE);
						}
						if (PageData.hasUpdate) {
							AppStoreUtil.handleUpdate(getApplicationContext());
						}
						break;
					}
				}
			};

			timerGuideImage = new Timer();

			timerGuideImage.schedule(new TimerTask() {
				@Override
				public void run() {
					Message msg = mHandlerGuide.obtainMessage(256);
					msg.sendToTarget();
				}
			}, 3000);

			// A tap ends the guide early and cancels the timer, so the handler branch does not run
			// for that showing.
			imFirst.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					if (timerGuideImage != null) {
						timerGuideImage.cancel();
					}
					if (imFirst.getVisibility() == View.VISIBLE) {
						imFirst.setVisibility(View.GONE);
					}
					if (PageData.hasUpdate) {
						AppStoreUtil.handleUpdate(getApplicationContext());
					}
				}
			});
		} else if (PageData.hasUpdate) {
			AppStoreUtil.handleUpdate(getApplicationContext());
		}
	}
}
