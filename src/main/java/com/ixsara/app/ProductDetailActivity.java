/*
 * Shows the detail page for one store product named by intent extras. initData sends one
 * "rsdetail" request, and detailListener parses the reply into the shared DetailData. setAdapter
 * then fills three ViewPager pages (info, comments, recommendations), which are kept in step with
 * three radio tabs. The operate buttons are relabelled from the product's numeric app, file and
 * operation status codes, and clicks are dispatched by the button's current label. A one-second
 * timer drives download-progress updates through mHandler, and refresh() reacts to package changes
 * that PageData reports to registered MainInterface objects.
 */
package com.ixsara.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsara.R;
import com.ixsara.adapter.CommentAdapter;
import com.ixsara.adapter.ProductsAdapter;
import com.ixsara.bean.AdvData;
import com.ixsara.bean.AtomData;
import com.ixsara.bean.ConfigData;
import com.ixsara.bean.DetailData;
import com.ixsara.bean.ManagerData;
import com.ixsara.bean.PageData;
import com.ixsara.bean.ProductData;
import com.ixsara.bean.SettingData;
import com.ixsara.inter.MainInterface;
import com.ixsara.protocol.Parse;
import com.ixsara.protocol.Request;
import com.ixsara.task.ProtocolTask;
import com.ixsara.util.AppStoreUtil;
import com.ixsara.util.ApplicationUtil;
import com.ixsara.util.AsyncImageLoader;
import com.ixsara.util.ManagerUtil;
import com.ixsara.util.PackageUpdateUtil;
import com.ixsara.widget.IGHorizontalView;

import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ProductDetailActivity extends AnalyticsActivity implements CompoundButton.OnCheckedChangeListener, MainInterface {

	/**
	 * Intent extra keys read in initData. A missing PRODUCT_ID becomes a single space, which
	 * setAdapter treats as "no product"; a missing version code becomes 0.
	 */
	public static final String PRODUCT_ID = "product_id";
	public static final String PRODUCT_ICONURL = "product_iconurl";
	public static final String PRODUCT_PACKAGENAME = "product_packagename";
	public static final String PRODUCT_VERSIONCODE = "product_versioncode";
	public static final String PRODUCT_STATISTICPARAM = "statisticparam";

	private final String tag = "ProductDetailActivity";

	ImageView info_icon;
	TextView info_name;
	ProgressBar info_progress;
	TextView info_proState;
	TextView info_proSize;
	TextView info_fee;
	TextView info_size;
	RatingBar info_score;
	TextView info_version;
	TextView info_updatetime;
	TextView info_downloadcounts;
	TextView info_content;
	ImageView info_content_open;
	ImageView info_content_close;
	LinearLayout info_screenshots;
	RelativeLayout relay_Progress;

	IGHorizontalView info_screenshots_scroll;
	ImageView info_screenLeftImg;
	ImageView info_screenRightImg;

	private Button operater_button2;
	private Button operater_button1;
	private Button operater_button3;

	private ImageView flashImg;
	private View layoutImg;
	private TextView tipText;
	private View textImg;
	private LayoutInflater mInflater;
	private Handler mFlashImgHandler;
	private Timer mTimer;
	private Animation imgAnimation;
	private PopupWindow flash_Img;
	Timer mTimer_img;
	/**
	 * Placeholder points value; initFlashImg overwrites it with data.scorenum before it appears in
	 * the tip text.
	 */
	private String score = "30";

	View loadingView;
	View loadfailedView;
	TextView loadfailedinfo;
	View detailView;
	private View btn_share;

	TextView comment_more;
	ListView comment_list;
	private Button comment_button;
	EditText comment_edit;
	RatingBar comment_score;

	ListView recommend_list;


	/**
	 * Number of description lines shown while collapsed; the expanded state uses a fixed limit of
	 * 200 lines instead.
	 */
	final int infoMaxLine = 3;
	/**
	 * True while the description is expanded; the three description click cases in
	 * mOnClickListener set and clear it.
	 */
	boolean info_content_opened;


	/**
	 * loader fetches the product icon and every screenshot. loaderIcon is created in initData and
	 * is otherwise only cancelled when the comments tab is checked.
	 */
	AsyncImageLoader loader;
	AsyncImageLoader loaderIcon;
	/**
	 * Holds the most recently started request; the detail, submit and more-comments paths each
	 * replace it with a new ProtocolTask.
	 */
	ProtocolTask task;
	/**
	 * Created in initData with intent values in proData; Parse.Rsdetail later fills the rest of
	 * this same object, and commentListener parses into it again.
	 */
	DetailData data;

	ProductsAdapter recommendAdapter;
	CommentAdapter commentAdapter;

	/**
	 * Set by mOnTouchListener from the finger state on the screenshot strip, and read in
	 * onPageScrolled.
	 */
	boolean isActionUp;

	private RadioButton subtab1;
	private RadioButton subtab2;
	private RadioButton subtab3;

	private ViewPager viewPager;
	private ArrayList<View> aViews;
	private View viewDetail;
	private View viewComment;
	private View viewShare;
	private TabHost mHost;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registration comes before init so refresh() calls that arrive after the request starts
		// are not lost; init both builds the views and starts the detail request.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_detail);
		PageData.addMainInterface(this);
		init();
	}

	@Override
	protected void onDestroy()
	{
		// Unregistering stops refresh() from reaching a finished activity. Cancelling both timers
		// stops their tasks from posting more messages to the handlers.
		PageData.removeMainInterface(this);
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (mTimer_img != null) {
			mTimer_img.cancel();
		}
		super.onDestroy();
	}

	public void init()
	{
		// initView must run first, because the request result is rendered into the views and
		// adapters that initView creates.
		initView();
		initData();
	}
	@Override
	public void refresh(int action, String packageName)
	{
		// ACTION_PRODUCT updates one package in the recommend list. When that package is this
		// product, it re-reads the three status codes and rebuilds the buttons. packageName must
		// be non-null here, since equals is called on it.
		switch (action)
		{
		case ConfigData.ACTION_PRODUCT:
			AppStoreUtil.checkProductStatus(recommendAdapter, packageName);
			if(packageName.equals(data.proData.strPackageName))
			{
				data.proData.iAppStatus = ManagerUtil.checkPackageDataState(data.proData.strPackageName, data.proData.iVersionCode);
				data.proData.iFileStatus = ManagerUtil.checkDownloadDataState(data.proData.strPackageName);
				data.proData.iFileOperation = ManagerUtil.checkDownloadFileOperation(data.proData.strPackageName);
				setOperateButton(0);
			}
			break;
		case ConfigData.ACTION_PRODUCTALL:
			AppStoreUtil.checkProductStatus(recommendAdapter);
			break;
		case ConfigData.ACTION_EXITAPPSTORE:
			finish();
			break;
		}

	}

	private void initRadios() {
		subtab1 = (RadioButton) findViewById(R.id.detail_subtab1);
		subtab2 = (RadioButton) findViewById(R.id.detail_subtab2);
		subtab3 = (RadioButton) findViewById(R.id.detail_subtab3);
		// The info tab starts checked. This happens before the listeners are attached because
		// initView calls this method before viewPager is assigned, so a listener call at this
		// point would reach a null pager.
		subtab1.toggle();
		// A transparent button drawable hides the radio mark, so each tab shows only its text.
		subtab1.setButtonDrawable(android.R.color.transparent);
		subtab2.setButtonDrawable(android.R.color.transparent);
		subtab3.setButtonDrawable(android.R.color.transparent);
		subtab1.setText(R.string.detail_subtab_Info);
		subtab2.setText(R.string.detail_subtab_Comments);
		subtab3.setText(R.string.detail_subtab_Recommend);
		subtab1.setOnCheckedChangeListener(this);
		subtab2.setOnCheckedChangeListener(this);
		subtab3.setOnCheckedChangeListener(this);
		// With comments hidden, only the info and recommendation tabs are shown, but the comments
		// page stays at pager index 1.
		if(PageData.isHiddenComment) {
			subtab2.setVisibility(View.GONE);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the button that becomes checked acts; the event for the button being unchecked is
		// ignored. Swiping runs onPageSelected, which checks a tab, which then points the pager at
		// the page already shown.
		if (isChecked){
			switch(buttonView.getId()){
			case R.id.detail_subtab1:
				viewPager.setCurrentItem(0);
				break;
			case R.id.detail_subtab2:
				// Cancels loaderIcon's work when the user moves to the comments page.
				loaderIcon.onCancelled();
				viewPager.setCurrentItem(1);
				break;
			case R.id.detail_subtab3:
				viewPager.setCurrentItem(2);
				break;
			}
		}
	}

	/**
	 * Maps pager positions 0, 1 and 2 to the three tabs; these indexes must match the order in
	 * which initView adds pages to aViews.
	 */
	ViewPager.OnPageChangeListener pageChange = new ViewPager.OnPageChangeListener() {


		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			if(isActionUp)
			{
			}
		}

		@Override
		public void onPageSelected(int position) {
			switch(position)
			{
			case 0:
				subtab1.setChecked(true);
				break;
			case 1:
				subtab2.setChecked(true);
				break;
			case 2:
				subtab3.setChecked(true);
				break;
			}

		}

	};

	private void initView() {
		setTitle();
		initRadios();
		// The page order here is 0 info, 1 comments, 2 recommendations. mPagerAdapter,
		// onCheckedChanged and onPageSelected all rely on it.
		aViews = new ArrayList<View>();
		viewDetail = getLayoutInflater().inflate(R.layout.detail_info, null);
		viewComment = getLayoutInflater().inflate(R.layout.detail_comments, null);
		viewShare = getLayoutInflater().inflate(R.layout.detail_recommend, null);
		aViews.add(viewDetail);
		aViews.add(viewComment);
		aViews.add(viewShare);
		viewPager = (ViewPager) this.findViewById(R.id.viewpager);
		viewPager.setAdapter(mPagerAdapter);
		viewPager.setOnPageChangeListener(pageChange);

		loadingView = findViewById(R.id.detail_loading);
		loadfailedinfo = (TextView) findViewById(R.id.loadfailed_info);
		loadfailedView = findViewById(R.id.detail_loadfailed);
		detailView = findViewById(R.id.detail_content);

		// Page widgets are looked up on the inflated page views and not on the activity, because
		// the pages are not yet attached to the pager when they are inflated.
		info_name = (TextView) viewDetail.findViewById(R.id.info_name);
		info_icon = (ImageView) viewDetail.findViewById(R.id.info_icon);
		relay_Progress = (RelativeLayout) viewDetail.findViewById(R.id.detail_info_progress);
		info_progress = (ProgressBar) viewDetail.findViewById(R.id.info_progress);
		info_proSize = (TextView) viewDetail.findViewById(R.id.info_progresssize);
		info_proState = (TextView) viewDetail.findViewById(R.id.info_progressstate);
		info_fee = (TextView) viewDetail.findViewById(R.id.info_fee);
		info_size = (TextView) viewDetail.findViewById(R.id.info_size);
		info_score = (RatingBar) viewDetail.findViewById(R.id.info_score);
		// The product score bar is display-only; disabling it and removing focus stops the user
		// from changing it.
		info_score.setEnabled(false);
		info_score.setFocusable(false);
		info_version = (TextView) viewDetail.findViewById(R.id.info_version);
		info_updatetime = (TextView) viewDetail.findViewById(R.id.info_updatetime);
		info_downloadcounts = (TextView) viewDetail.findViewById(R.id.info_downloadcounts);
		info_content = (TextView) viewDetail.findViewById(R.id.info_content);
		info_content.setOnClickListener(mOnClickListener);
		info_content_open = (ImageView) viewDetail.findViewById(R.id.info_content_open);
		info_content_close = (ImageView) viewDetail.findViewById(R.id.info_content_close);
		info_content_open.setOnClickListener(mOnClickListener);
		info_content_close.setOnClickListener(mOnClickListener);

		info_screenshots = (LinearLayout) viewDetail.findViewById(R.id.info_screenshots);
		info_screenshots_scroll = (IGHorizontalView) viewDetail.findViewById(R.id.info_screen_scroll);
		info_screenLeftImg = (ImageView) viewDetail.findViewById(R.id.info_screen_leftimg);
		info_screenRightImg = (ImageView) viewDetail.findViewById(R.id.info_screen_rightimg);
		// The scroll view receives the left and right arrow images; initScreenShots hides both
		// when there are no screenshots.
		info_screenshots_scroll.setLeftButton(info_screenLeftImg);
		info_screenshots_scroll.setRightButton(info_screenRightImg);


		operater_button1 = (Button) viewDetail.findViewById(R.id.operater_button1);
		operater_button2 = (Button) viewDetail.findViewById(R.id.operater_button2);
		operater_button3 = (Button) viewDetail.findViewById(R.id.operater_button3);

		comment_button = (Button)viewComment.findViewById(R.id.detail_comments_button);
		comment_button.setOnClickListener(mOnClickListener);
		operater_button1.setOnClickListener(mOnClickListener);
		operater_button2.setOnClickListener(mOnClickListener);
		operater_button3.setOnClickListener(mOnClickListener);

		comment_score = (RatingBar) viewComment.findViewById(R.id.comment_score);
		comment_score.setOnRatingBarChangeListener(mOnRatingBarChangeListener);
		comment_edit = (EditText) viewComment.findViewById(R.id.comment_edit);
		comment_more = (TextView) viewComment.findViewById(R.id.comment_more);
		comment_more.setOnClickListener(mOnClickListener);

		comment_list = (ListView) viewComment.findViewById(R.id.comment_list);
		commentAdapter = new CommentAdapter(this);
		comment_list.setAdapter(commentAdapter);

		recommend_list = (ListView) viewShare.findViewById(R.id.recommend_list);
		recommend_list.setOnScrollListener(mOnScrollListener);
		recommend_list.setOnItemClickListener(mOnItemClickListener);
		// Starts with no list; setAdapter adds the parsed recommendations after the detail reply
		// arrives.
		recommendAdapter = new ProductsAdapter(this, null);
		recommend_list.setAdapter(recommendAdapter);
	}

	private void setTitle() {
		((TextView) findViewById(R.id.tv_title)).setText(R.string.title_detail);
		btn_share = findViewById(R.id.btn_right);
		btn_share.setVisibility(View.VISIBLE);
		btn_share.setOnClickListener(mOnClickListener);
		// Share stays disabled until setVisibleView(3), because its handler reads data.strFee and
		// proData fields that are only filled by the reply.
		btn_share.setEnabled(false);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}

	// type 0: buttons for the product state, type 1: comment submit button
	private void setOperateButton(int type)
	{
		switch(type)
		{
		case 0:
			switch(data.proData.iAppStatus)
			{
			case 0:
				if(data.proData.iFileStatus == 0 || data.proData.iFileStatus == 1)
				{
					refreshItemState(data.proData);
				}
				else if(data.proData.iFileStatus == 2)
				{
					relay_Progress.setVisibility(View.GONE);
					operater_button1.setText("安装");
					operater_button2.setText("删除");
					operater_button1.setEnabled(true);
					operater_button1.setVisibility(View.VISIBLE);
					operater_button2.setVisibility(View.VISIBLE);
					operater_button3.setVisibility(View.GONE);
				}
				break;
			case 1:
				operater_button1.setText("打开");
				operater_button2.setText("卸载");
				operater_button1.setEnabled(true);
				operater_button1.setVisibility(View.VISIBLE);
				operater_button2.setVisibility(View.VISIBLE);
				operater_button3.setVisibility(View.GONE);
				break;
			case 2:
				// The upgrade, open and uninstall labels are set before refreshItemState, which
				// may replace button 1's label with a download-state label. For example, operation
				// 1 gives pause, and buttons 2 and 3 stay visible because iAppStatus is 2.
				if(data.proData.iFileStatus == 0 || data.proData.iFileStatus == 1)
				{
					operater_button1.setText("升级");
					operater_button2.setText("打开");
					operater_button3.setText("卸载");
					refreshItemState(data.proData);
					operater_button1.setVisibility(View.VISIBLE);
					operater_button2.setVisibility(View.VISIBLE);
					operater_button3.setVisibility(View.VISIBLE);
					if( AtomData.iScreenWitch == 480 ||  AtomData.iScreenWitch == 320 ||  AtomData.iScreenWitch == 240){
						operater_button1.setBackgroundResource(R.drawable.btn_1bg);
						operater_button2.setBackgroundResource(R.drawable.btn_1bg);
						operater_button3.setBackgroundResource(R.drawable.btn_1bg);
					}
				}
				else if(data.proData.iFileStatus == 2)
				{
					relay_Progress.setVisibility(View.GONE);
					operater_button1.setText("安装");
					operater_button2.setText("删除");
					operater_button1.setEnabled(true);
					operater_button1.setVisibility(View.VISIBLE);
					operater_button2.setVisibility(View.VISIBLE);
					operater_button3.setVisibility(View.GONE);
				}
				break;
			}
			break;
		case 1:
			operater_button1.setText("提交");
			// A submit that is still pending keeps the button disabled, because isSubmitAvailable
			// is false until commentListener answers.
			operater_button1.setEnabled(isSubmitAvailable);
			operater_button1.setVisibility(View.VISIBLE);
			operater_button2.setVisibility(View.GONE);
			operater_button3.setVisibility(View.GONE);
			break;
		}
		// Backgrounds are chosen from the final label and visibility, so this must run after the
		// switch. For example, app status 2 with file status 2 gives install, delete and a hidden
		// button 3, and takes the second branch.
		if(operater_button1.getText().toString().equals("升级"))
		{
			if( AtomData.iScreenWitch == 480 || AtomData.iScreenWitch == 320 || AtomData.iScreenWitch == 240 ){
				operater_button1.setBackgroundResource(R.drawable.btn_1bg);
				operater_button2.setBackgroundResource(R.drawable.btn_1bg);
				operater_button3.setBackgroundResource(R.drawable.btn_1bg);
			}else{
				operater_button1.setBackgroundResource(R.drawable.btn_bg);
			}
		}else if(operater_button1.getText().toString().trim().equals("安装") && operater_button2.getText().toString().trim().equals("删除") && operater_button3.getVisibility()==View.GONE){
			if( AtomData.iScreenWitch == 480 || AtomData.iScreenWitch == 320 || AtomData.iScreenWitch == 240 ){
				operater_button1.setBackgroundResource(R.drawable.btn_1bg);
				operater_button2.setBackgroundResource(R.drawable.btn_1bg);
			}
		}else{
			if( AtomData.iScreenWitch == 480 || AtomData.iScreenWitch == 320 || AtomData.iScreenWitch == 240 ){
				operater_button1.setBackgroundResource(R.drawable.btn_1bg);
			}else{
				operater_button1.setBackgroundResource(R.drawable.btn_bg);
			}
		}
	}

	private void initData()
	{
		// A fresh DetailData is built for each activity instance. Intent values are stored in
		// proData so the request and later status checks can use them before any reply has been
		// parsed.
		data = new DetailData();
		data.proData = new ProductData();
		data.proData.strId = getIntent().getStringExtra(PRODUCT_ID);
		if(data.proData.strId == null)
		{
			data.proData.strId = " ";
		}
		data.proData.strStatisticParam = getIntent().getStringExtra(PRODUCT_STATISTICPARAM);
		data.proData.strIconUrl = getIntent().getStringExtra(PRODUCT_ICONURL);
		data.proData.strPackageName = getIntent().getStringExtra(PRODUCT_PACKAGENAME);
		data.proData.iVersionCode = getIntent().getIntExtra(PRODUCT_VERSIONCODE, 0);

		loader = new AsyncImageLoader(this);
		loaderIcon = new AsyncImageLoader(this);

		// Fills shared user and package state only when it is still unset, so a second detail page
		// does not reload it.
		if (AtomData.uid == null)
		{
			AppStoreUtil.initAtom(this);
		}

		if(PageData.mAllPackageData == null)
		{
			ManagerUtil.loadManagerDatas(getApplicationContext());
		}
		task = new ProtocolTask();
		task.setListener(detailListener);
		// The reply goes to detailListener. The id, package name and statistic parameter are sent
		// as read from the intent, with the id never null.
		task.execute("rsdetail", Request.Rsdetail(data.proData.strId,
				data.proData.strPackageName, data.proData.strStatisticParam));

	}

	private void setProductAdapter() {
		// Status codes are only looked up for a non-empty package name; otherwise the buttons keep
		// the state the layout gives them.
		if (data.proData.strPackageName != null && !data.proData.strPackageName.equals("")) {
			data.proData.iAppStatus = ManagerUtil.checkPackageDataState(data.proData.strPackageName, data.proData.iVersionCode);
			data.proData.iFileStatus = ManagerUtil.checkDownloadDataState(data.proData.strPackageName);
			data.proData.iFileOperation = ManagerUtil.checkDownloadFileOperation(data.proData.strPackageName);
			setOperateButton(0);
		}
		// The icon is cached under the MD5 of its URL; loadImage does not use the name given here.
		loader.loadImage(data.proData.strIconUrl,data.proData.strId + "_0", new AsyncImageLoader.Callback() {
			@Override
			public void receiveImage(Bitmap icon) {
				if (icon != null) {
					info_icon.setImageBitmap(icon);
				} else {
					info_icon.setImageResource(R.drawable.default_p_icon);
				}
			}
		}, SettingData.setting_downloadicon);

	}
	AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {


		}
	};

	private void setAdapter() {
		// A blank id, including the single-space default from initData, shows the "no product"
		// view and skips all rendering.
		if (data.proData.strId.trim().equals(""))
		{
			setVisibleView(2);
		}
		else
		{
			// The order matters: the content view becomes visible first, the buttons and icon are
			// set next, and the progress timer starts before the text fields are filled.
			setVisibleView(3);
			setProductAdapter();
			runTimerStart();
			info_name.setText(data.proData.strName);
			info_fee.setText(data.strFee);
			info_size.setText("大小:" + data.proData.strMade);
			// The parsed score is halved for the bar; for example, 7 shows as 3.5.
			info_score.setRating(data.proData.strScore / 2.0F);
			info_version.setText("版本:V" + data.strVersion);
			// Keeps only the text before the first space. strUpdatetime must contain a space,
			// because indexOf returning -1 would make subSequence(0, -1) throw.
			info_updatetime.setText("更新:" + data.strUpdatetime.subSequence(0, data.strUpdatetime.indexOf(" ")));
			info_downloadcounts.setText("下载次数:" + data.strDownloadCounts);

			info_content.setText(data.strDesc);
			info_content.setMaxLines(infoMaxLine);

			// getLineCount is only meaningful after layout, so the check waits 100 ms; the expand
			// arrow appears only when the text needs more than infoMaxLine lines.
			Handler mHandler = new Handler();
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (info_content.getLineCount() > infoMaxLine)
					{
						info_content_open.setVisibility(View.VISIBLE);
					}
				}
			}, 100);


			// Placeholder image views must exist first, because setScreenShots fills them by child
			// index.
			initScreenShots();
			setScreenShots();
			commentAdapter.add(data.commentList);
			if (data.commentList.size() == 0) {
				viewComment.findViewById(R.id.comment_content).setVisibility(View.VISIBLE);
			}
			// The "more" link is shown only once at least 3 comments are loaded.
			if (commentAdapter.getCount() < 3) {
				comment_more.setVisibility(View.GONE);
			} else {
				comment_more.setVisibility(View.VISIBLE);
			}

			if(data.recommendList.size() > 0)
			{
				for(ProductData tmpdata : data.recommendList)
				{
					// Only entries with iLayoutType 0 get status codes; other entries keep the
					// values they were parsed with.
					if(tmpdata.iLayoutType == 0)
					{
						tmpdata.iAppStatus = ManagerUtil.checkPackageDataState(tmpdata.strPackageName, tmpdata.iVersionCode);
						tmpdata.iFileStatus = ManagerUtil.checkDownloadDataState(tmpdata.strPackageName);
					}
				}
			}
			else
			{
				viewShare.findViewById(R.id.recommend_content).setVisibility(View.VISIBLE);
			}
			recommendAdapter.add(data.recommendList);
			// The points popup appears only for a product whose app status is 0 and whose reply
			// carried a non-blank scorenum.
			if(data.proData.iAppStatus == 0 &&  data.scorenum != null && !data.scorenum.trim().equals("") ) {
				initFlashImg();
			}
		}
	}


	private void initFlashImg(){
		score = data.scorenum;
		mInflater = getLayoutInflater();
		layoutImg = mInflater.inflate(
				R.layout.animit_img, null);
		// The popup fills the screen and takes focus. The empty BitmapDrawable background lets
		// back and outside touches close it, which is the case described in the 512 handler
		// comment.
		flash_Img = new PopupWindow(layoutImg, AtomData.iScreenWitch, AtomData.iScreenHeight, true);
		flashImg = (ImageView) layoutImg.findViewById(R.id.flash_img_src);
		flash_Img.setBackgroundDrawable(new BitmapDrawable());
		flashImg.setImageResource(R.drawable.baozang1);
		imgAnimation = AnimationUtils.loadAnimation(this,
				R.anim.flashscreen_out);
		textImg = layoutImg.findViewById(R.id.flash_img_txt);
		textImg.setVisibility(View.GONE);
		tipText = (TextView)layoutImg.findViewById(R.id.flash_text_src);
		tipText.setText("您终于找到我了，安装该应用，将获得" + score + "积分");
		// Timeline: the image animation ends, a 100 ms timer posts 256, the tip text appears, and
		// a 3000 ms timer posts 512, which closes the popup. That is about 3.1 s after the
		// animation ends.
		imgAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				if (mTimer_img != null) {
					mTimer_img.cancel();
				}
				mTimer_img = new Timer();
				mTimer_img.schedule(new TimerTask() {
					@Override
					public void run() {
						// This task runs on the timer thread. The handler moves the work to the
						// main thread. mFlashImgHandler is assigned before the animation starts, so
						// it is set by the time this task runs.
						Message msg = mFlashImgHandler.obtainMessage(256);
						msg.sendToTarget();
					}
				}, 100, 100);
			}

		});
		// 256 shows the tip text, 512 dismisses the popup
		mFlashImgHandler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				if (message.what == 256) {

					flashImg.setVisibility(View.VISIBLE);
					textImg.setVisibility(View.VISIBLE);
					// The repeating 100 ms timer is cancelled here and replaced, so later ticks do
					// not show the tip again.
					if (mTimer_img != null) {
						mTimer_img.cancel();
					}
					mTimer_img = new Timer();
					mTimer_img.schedule(new TimerTask() {
						@Override
						public void run() {
							Message msg = mFlashImgHandler.obtainMessage(512);
							msg.sendToTarget();
						}
					}, 3000, 3000);

				}else if(message.what == 512){
					// Cancelling here stops the 3 s timer from repeating, also when the popup was
					// already closed by back or an outside touch.
					mTimer_img.cancel();
					if(flash_Img != null && flash_Img.isShowing()){
						flash_Img.dismiss();
					}
				}
			}
		};
		// The popup is anchored to the content view that setVisibleView(3) has just made visible;
		// the window token comes from that view.
		flash_Img.showAtLocation((View) findViewById(R.id.detail_content), Gravity.CENTER | Gravity.CENTER,
				AtomData.iScreenWitch, AtomData.iScreenHeight);
		flashImg.startAnimation(imgAnimation);
	}
	private void initScreenShots()
	{
		// The touch listener only records finger state; it does not consume events.
		info_screenshots_scroll.setOnTouchListener(mOnTouchListener);
		int count = data.picList.size();
		for (int i = 0; i < count; i++)
		{
			ImageView img = new ImageView(this);
			// Each view's id is its index in data.picList; mSrceenOnClickListener passes this id
			// as the selected picture and setScreenShots uses the same index with getChildAt.
			img.setId(i);
			img.setPadding(8, 0, 8, 0);
			img.setImageResource(R.drawable.default_srceenshot);
			img.setBackgroundResource(R.drawable.gallery_item_background);
			img.setOnClickListener(mSrceenOnClickListener);
			info_screenshots.addView(img);
		}
		if(count == 0)
		{
			info_screenLeftImg.setVisibility(View.GONE);
			info_screenRightImg.setVisibility(View.GONE);
		}
	}

	// Loads the screenshots one after another; each callback starts the next request
	private void setScreenShots()
	{
		// Each call finds the first screenshot not yet requested, marks it and loads it. Its
		// callback then calls this method again. With 3 screenshots, calls 1 to 3 request #0, #1
		// and #2, and call 4 finds none and ends.
		if(isFinishing() || SettingData.setting_screenshots == false)
		{
			return;
		}

		int count = data.picList.size();
		for (int i = 0; i < count; i++) {
			final AdvData mdata = data.picList.get(i);
			if (!mdata.bRequestIcon)
			{
				final int index = i;
				// The flag is set before the request, so the next pass skips this entry even if
				// its image failed to load.
				mdata.bRequestIcon = true;
				loader.loadImage(mdata.strIconUrl,null, new AsyncImageLoader.Callback() {
					@Override
					public void receiveImage(Bitmap icon) {
						mdata.bIcon = icon;
						ImageView imageView = (ImageView) info_screenshots.getChildAt(index);
						if (icon != null)
						{
							// Marking the bitmap as high density makes it draw at its pixel size
							// scaled for hdpi.
							icon.setDensity(DisplayMetrics.DENSITY_HIGH);
						}
						imageView.setImageBitmap(icon);
						setScreenShots();
					}
				}, SettingData.setting_screenshots);

				break;
			}
		}
	}


	// type 0: loading, 1: network failure, 2: no product, 3: loaded
	private void setVisibleView(int type) {
		// Only type 3 shows the content and enables sharing. The failure text is set for every
		// type: type 2 gets the no-product text and every other type gets the network text.
		loadingView.setVisibility(type == 0 ? View.VISIBLE : View.GONE);
		loadfailedView.setVisibility((type == 1 || type == 2) ? View.VISIBLE
				: View.GONE);
		detailView.setVisibility(type > 2 ? View.VISIBLE : View.GONE);
		btn_share.setEnabled(type > 2);
		if(type == 2)
		{
			loadfailedinfo.setText(R.string.detail_no_product);
		}
		else
		{
			loadfailedinfo.setText(R.string.networkfailed_detail_tip);
		}
	}


	private void refreshProgress(ManagerData data) {
		// Primary progress is reset on every tick and is only copied from the secondary value for
		// operation 3.
		info_progress.setProgress(0);
		if (data.fileState == 0 || data.fileState == 1
				|| data.fileState == 2) {
			if (data.fileOperation == 0) {
			} else if (data.fileOperation == 1) {
				// Text is updated only when the size has grown since the last tick. The speed
				// field holds bytes gained per tick of the one-second timer.
				if (data.fileDownloadSize > data.fileDownloadingSize) {
					data.fileDownloadingSpeed = data.fileDownloadSize - data.fileDownloadingSize;
					String strSize = "";
					// Example: 3,145,728 of 10,485,760 bytes is over 1 MiB, so the size shows as
					// 3.0MB, and 3145728*100/10485760 gives 30, producing "30%  3.0MB/" followed
					// by strMade.
					if (data.fileDownloadSize > 1024 * 1024) {
						float size = data.fileDownloadSize / (float) 1024 / (float) 1024;
						DecimalFormat df = new DecimalFormat("0.0");
						strSize = df.format(size) + "MB";
					} else {
						float size = data.fileDownloadSize / (float) 1024;
						DecimalFormat df = new DecimalFormat("0.0");
						strSize = df.format(size) + "KB";
					}
					// The 100L factor keeps the multiplication in long arithmetic before dividing;
					// a fileSize of 0 shows 0% instead of dividing by zero. The parameter hides
					// the field, so this.data reaches the product.
					info_proSize.setText(((data.fileSize == 0) ? 0 : (int) (data.fileDownloadSize * 100L / data.fileSize))
							+ "%  " + strSize + "/" + this.data.proData.strMade);
				}
				// Stores this tick's size so the next tick can compare against it.
				data.fileDownloadingSize = data.fileDownloadSize;
				info_progress.setSecondaryProgress((data.fileSize == 0) ? 0 : (int) (data.fileDownloadSize * 100L / data.fileSize));
			} else if (data.fileOperation == 2) {
			} else if (data.fileOperation == 3) {
				info_progress.setProgress(info_progress.getSecondaryProgress());
			} else if (data.fileOperation == 4) {
			}
		}
	}
	/**
	 * Any earlier timer is cancelled first, so only one drives mHandler. The new one posts message
	 * 1 immediately and then every 1000 ms; the method always returns true.
	 */
	private boolean runTimerStart() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = 1;
				mHandler.sendMessage(msg);
			}
		}, 0, 1000);
		return true;
	}


	/**
	 * The parameter hides the data field. File statuses 0 to 2 map the operation code to a label;
	 * status 3 shows finished and install. Operation 5 with app status 2 changes nothing, so the
	 * upgrade labels stay.
	 */
	private void refreshItemState(ProductData data) {
		if (data.iFileStatus == 0 || data.iFileStatus == 1
				|| data.iFileStatus == 2) {
			if (data.iFileOperation == 5) {
				if (data.iAppStatus != 2) {
					relay_Progress.setVisibility(View.GONE);
					info_progress.setSecondaryProgress(0);
					info_proState.setText("");
					info_proSize.setText("");
					operater_button1.setText("下载");
					operater_button2.setVisibility(View.GONE);
					operater_button3.setVisibility(View.GONE);
				}
			} else if (data.iFileOperation == 0) {
				relay_Progress.setVisibility(View.VISIBLE);
				info_proState.setText(getString(R.string.tv_state_stop));
				operater_button1.setText(getString(R.string.bt_goto));
			} else if (data.iFileOperation == 1) {
				System.out.println("fafafafa=============");
				relay_Progress.setVisibility(View.VISIBLE);
				info_proState.setText("状态：下载中");
				operater_button1.setText(getString(R.string.bt_pause));
				if(data.iAppStatus != 2){
					operater_button2.setVisibility(View.GONE);
					operater_button3.setVisibility(View.GONE);
				}
			} else if (data.iFileOperation == 2) {
				relay_Progress.setVisibility(View.VISIBLE);
				info_proState.setText(getString(R.string.tv_state_pause));
				operater_button1.setText(getString(R.string.bt_goto));
			} else if (data.iFileOperation == 3) {
				relay_Progress.setVisibility(View.VISIBLE);
				info_proState.setText(getString(R.string.tv_state_retry));
				operater_button1.setText(getString(R.string.bt_retry));
			} else if (data.iFileOperation == 4) {
				relay_Progress.setVisibility(View.VISIBLE);
				info_proState.setText(getString(R.string.tv_state_wait));
				operater_button1.setText(getString(R.string.bt_pause));
			}
		} else if (data.iFileStatus == 3) {
			info_proState.setText(getString(R.string.tv_state_finished));
			operater_button1.setText(getString(R.string.bt_install));
		}
	}


	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			// For each tick, every download entry whose package name equals this product's
			// (case-sensitive) refreshes the progress widgets; a null list is skipped.
			case 1:
				if (PageData.mAllDownloadData != null)
				{
					for (ManagerData da : PageData.mAllDownloadData)
					{
						if (da.strPackageName.equals(data.proData.strPackageName))
						{
							refreshProgress(da);
						}
					}
				}
				break;
			default:
				break;
			}

		}
	};

	/**
	 * False from a submit until commentListener reports back; setOperateButton(1) copies it to the
	 * submit button.
	 */
	boolean isSubmitAvailable = true;






	ProtocolTask.TaskListener detailListener = new ProtocolTask.TaskListener() {

		@Override
		public void onNetworkingFailed() {
			setVisibleView(1);

		}

		@Override
		public void onNetworkingError() {
			setVisibleView(1);
		}

		// The reply is parsed into the object that already holds the intent values. A protocol OK
		// renders the page; state "-3" shows the no-product view; any other state shows the
		// network-failure view.
		@Override
		public void onPostExecute(InputStream is) {
			Parse.Rsdetail(is, data);
			if(AppStoreUtil.ProtocelOK(getApplicationContext()))
			{
				setAdapter();
			}
			else if(AtomData.state.equals("-3"))
			{
				setVisibleView(2);
			}
			else
			{
				setVisibleView(1);
			}
		}


	};
	/**
	 * The submit and "more comments" actions share this listener. Callers set mCommentFailedText
	 * and mCommentSuccessText (empty for none) before executing. Every path re-enables
	 * submit.
	 */
	ProtocolTask.TaskListener commentListener = new ProtocolTask.TaskListener() {

		@Override
		public void onNetworkingFailed() {
			operater_button1.setEnabled(true);
			isSubmitAvailable = true;
			Toast.makeText(getApplicationContext(), mCommentFailedText, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onNetworkingError() {
			operater_button1.setEnabled(true);
			isSubmitAvailable = true;
			Toast.makeText(getApplicationContext(), mCommentFailedText, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onPostExecute(InputStream is) {
			operater_button1.setEnabled(true);
			isSubmitAvailable = true;
			// The list is cleared before parsing, so the adapter receives only the comments from
			// this reply.
			data.commentList.clear();
			Parse.Rsdetail(is, data);
			// On a protocol failure the method returns before clearing the edit box, so the typed
			// comment is kept.
			if (!AppStoreUtil.ProtocelOK(getApplicationContext())) {
				Toast.makeText(getApplicationContext(), mCommentFailedText, Toast.LENGTH_SHORT).show();
				return;
			}
			if (data.commentList.size() != 0) {
				viewComment.findViewById(R.id.comment_content).setVisibility(View.GONE);
			}
			comment_edit.setText("");
			commentAdapter.add(data.commentList);
			comment_list.setVisibility(View.VISIBLE);
			comment_more.setVisibility(View.GONE);
			// An empty success text, as set by the more-comments path, shows no toast.
			if (!mCommentSuccessText.equals(""))
			{
				Toast.makeText(getApplicationContext(), mCommentSuccessText, Toast.LENGTH_SHORT).show();
			}
			InputMethodManager imm = (InputMethodManager)getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(comment_edit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}

	};
	/**
	 * Serves the three fixed pages from aViews. instantiateItem returns the page view itself, so
	 * isViewFromObject can compare by identity.
	 */
	PagerAdapter mPagerAdapter = new PagerAdapter() {

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(aViews.get(position));
		}

		@Override
		public int getCount() {
			return aViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(aViews.get(position));
			return aViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return (view == object);
		}

	};

	private void operateButtonClick(final View v) {
		// Actions are chosen by the button's current label text. Labels set from string resources,
		// such as bt_pause or bt_retry, only match when their text equals one of these literals.
		String text = ((Button) v).getText().toString();
		if (text.equals("下载")) {
			// A new download is built from proData and marked as not an update. The toast and
			// status refresh run only when addDownload returns true.
			ManagerData md = ManagerUtil.getManagerData(data.proData);
			md.isUpdateData = false;
			if (ManagerUtil.addDownload(md, null)) {
				Toast.makeText(this, getString(R.string.detail_start_download), Toast.LENGTH_SHORT).show();
				ManagerUtil.addDownload(md, null);
				data.proData.iAppStatus = ManagerUtil.checkPackageDataState(data.proData.strPackageName, data.proData.iVersionCode);
				data.proData.iFileStatus = ManagerUtil.checkDownloadDataState(data.proData.strPackageName);
				data.proData.iFileOperation = ManagerUtil.checkDownloadFileOperation(data.proData.strPackageName);
				setOperateButton(0);
			}
		} else if (text.equals("安装")) {
			ManagerUtil.installDownloadData(data.proData.strPackageName);
		} else if (text.equals("删除")) {
			ManagerUtil.deleteDownloadData(data.proData.strPackageName);
		} else if (text.equals("升级")) {
			PackageUpdateUtil.checkSign(this,data.proData);
		} else if (text.equals("卸载")) {
			ApplicationUtil.unInstall(this, data.proData.strPackageName);
		} else if (text.equals("打开")) {
			ApplicationUtil.runProgram(this, data.proData.strPackageName);
		} else if (text.equals("提交")) {

			String ucomment = comment_edit.getText().toString();
			if (ucomment != null && !ucomment.trim().equals("")) {
				// The star rating is doubled and truncated to an integer string; for example, 3.5
				// stars is sent as "7".
				String uscore = String.valueOf((int) (comment_score.getRating() * 2));
				Toast.makeText(getApplicationContext(), "正在提交评论", Toast.LENGTH_SHORT).show();
				// Submit is disabled before the request so it cannot be sent twice; every
				// commentListener path re-enables it.
				isSubmitAvailable = false;
				operater_button1.setEnabled(false);
				task = new ProtocolTask();
				mCommentFailedText = "提交评论失败";
				mCommentSuccessText = "评论提交成功";
				task.setListener(commentListener);
				task.execute("score", Request.Score(data.proData.strId, ucomment, uscore));

			} else {
				Toast.makeText(this, getString(R.string.detail_nocomment), Toast.LENGTH_SHORT).show();
			}
		} else if (text.equals("返回")) {
			finish();
		} else if (text.equals("暂停")) {
			// Pause, retry and continue act on every download entry whose package name matches,
			// ignoring case.
			int count = PageData.mAllDownloadData.size();
			for(int i = 0;i<count;i++){
				ManagerData tmpdata = PageData.mAllDownloadData.get(i);
				if(tmpdata.strPackageName.equalsIgnoreCase(data.proData.strPackageName)){
					ManagerUtil.pauseDownload(tmpdata);
				}

			}

		} else if (text.equals("重试") || text.equals("继续")) {
			int count = PageData.mAllDownloadData.size();
			for(int i = 0;i<count;i++){
				ManagerData tmpdata = PageData.mAllDownloadData.get(i);
				if(tmpdata.strPackageName.equalsIgnoreCase(data.proData.strPackageName)){
					ManagerUtil.startDownlaod(tmpdata);
				}

			}
		}
	}

	RatingBar.OnRatingBarChangeListener mOnRatingBarChangeListener = new RatingBar.OnRatingBarChangeListener() {

		@Override
		public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
			// Writes the reported rating back onto the bar that sent it.
			ratingBar.setRating(rating);

		}
	};

	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Clicks on the more link, description, arrows and share button are handled here; any
			// other id, such as the operate and submit buttons, falls through to
			// operateButtonClick.
			switch (v.getId()) {
			case R.id.comment_more:{
				Toast.makeText(getApplicationContext(), "正在获取评论", Toast.LENGTH_SHORT).show();
				task = new ProtocolTask();
				mCommentFailedText = "获取评论失败";
				mCommentSuccessText = "";
				task.setListener(commentListener);
				// Asks for further comments with the "NP" argument; the reply goes to the shared
				// commentListener with an empty success text.
				task.execute("comment", Request.Comment(data.proData.strId, "NP"));
			}break;

			case R.id.info_content:
				// Tapping the description toggles it only when the text is longer than infoMaxLine
				// lines; shorter text ignores taps.
				if (info_content.getLineCount() > infoMaxLine) {
					if (info_content_opened == true) {
						info_content.setMaxLines(infoMaxLine);
						info_content_opened = false;
						info_content_open.setVisibility(View.VISIBLE);
						info_content_close.setVisibility(View.GONE);
					} else {
						info_content.setMaxLines(200);
						info_content_opened = true;
						info_content_open.setVisibility(View.GONE);
						info_content_close.setVisibility(View.VISIBLE);
					}
				}
				break;
			case R.id.info_content_open:
				info_content.setMaxLines(200);
				info_content_opened = true;
				info_content_open.setVisibility(View.GONE);
				info_content_close.setVisibility(View.VISIBLE);
				break;
			case R.id.info_content_close:
				info_content.setMaxLines(infoMaxLine);
				info_content_opened = false;
				info_content_open.setVisibility(View.VISIBLE);
				info_content_close.setVisibility(View.GONE);
				break;
			case R.id.btn_right:
				// Free products share a composed message with their download URL; all others share
				// the text and URL held in PageData. Either way, a DETAIL-SHARE report item is
				// recorded.
				if(data.strFee.equals("免费")) {
					AppStoreUtil.shareApp(getApplicationContext(), "Hi，我正在用" + data.proData.strName + "，很不错，推荐你也看看！",data.proData.strDownloadUrl);
				} else {
					AppStoreUtil.shareApp(getApplicationContext(), PageData.shareContent,PageData.shareUrl);
				}
				ApplicationUtil.addReportItemData("DETAIL-SHARE", data.proData.strId , true);
				break;
			default:
				operateButtonClick(v);
				break;
			}
		}

	};

	AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			switch (parent.getId()) {
			// The local data hides the field. The tapped recommendation is opened through
			// AppStoreUtil.ListOnClick and this activity then finishes.
			case R.id.recommend_list: {
				System.out.println("1111111111111111111111111111");
				ProductData data = recommendAdapter.getItem(position);
				AppStoreUtil.ListOnClick(parent.getContext(), data);
				finish();
				break;
			}
			case R.id.info_screenshots: {

				// Builds the picture list from each screenshot entry's strType and passes the
				// tapped position as the selection, along with the share text.
				Intent intent = new Intent(getApplicationContext(), ProductPictureActivity.class);
				int count = data.picList.size();
				String picture_url[] = new String[count];
				for (int i=0;i<count;i++){
					picture_url[i] = data.picList.get(i).strType;
				}
				intent.putExtra("Select", position);
				intent.putExtra("picture_url", picture_url);
				String shareStr;
				if(data.strFee.equals("免费")) {
					shareStr = "Hi，我正在用" + data.proData.strName + "，很不错，推荐你也看看！"+data.proData.strDownloadUrl;
				} else {
					shareStr = PageData.shareContent+PageData.shareUrl;
				}
				intent.putExtra("product_sharecontent", shareStr);
				startActivity(intent);
				break;
			}
			}
		}

	};

	View.OnClickListener mSrceenOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tapped view's id equals its screenshot index, as set in initScreenShots, and is
			// passed as the selected picture.
			Intent intent = new Intent(getApplicationContext(), ProductPictureActivity.class);
			int count = data.picList.size();
			String picture_url[] = new String[count];
			for (int i=0;i<count;i++){
				picture_url[i] = data.picList.get(i).strType;
			}
			intent.putExtra("Select", v.getId());
			intent.putExtra("picture_url", picture_url);
			String shareStr;
			if(data.strFee.equals("免费")) {
				shareStr = "Hi，我正在用" + data.proData.strName + "，很不错，推荐你也看看！"+data.proData.strDownloadUrl;
			} else {
				shareStr = PageData.shareContent+PageData.shareUrl;
			}
			intent.putExtra("product_sharecontent", shareStr);
			startActivity(intent);
		}
	};

	View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			System.out.println("vvvvvvvvvvvvvv");
			if(info_screenshots_scroll == v)
			{
				// Up and cancel mark the finger as lifted and down clears the mark; returning
				// false lets the scroll view handle the event normally.
				if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
				{
					isActionUp = true;
				}
				else if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					isActionUp = false;
				}
			}
			return false;
		}
	};

	/**
	 * Set by the submit and more-comments paths just before they execute, then read by
	 * commentListener.
	 */
	String mCommentFailedText;
	String mCommentSuccessText;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// On request code 2 returning cancelled, the three status codes are re-read and the
		// buttons rebuilt. The parameter hides the field, hence this.data.
		if(requestCode == 2 && resultCode == ProductDetailActivity.RESULT_CANCELED){
			System.out.println("onActivityResultonActivityResultonActivityResult");
			this.data.proData.iAppStatus = ManagerUtil.checkPackageDataState(this.data.proData.strPackageName, this.data.proData.iVersionCode);
			this.data.proData.iFileStatus = ManagerUtil.checkDownloadDataState(this.data.proData.strPackageName);
			this.data.proData.iFileOperation = ManagerUtil.checkDownloadFileOperation(this.data.proData.strPackageName);
			setOperateButton(0);
		}
	}


}
