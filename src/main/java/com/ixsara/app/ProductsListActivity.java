/*
 * Shows a paged list of products for one tab or category, with an optional sliding advertisement
 * gallery above it, fetched page by page through ProtocolTask. Each request sends ++page, and
 * taskListener either appends the parsed page and updates page and tpage from the reply, or marks
 * the list footer as failed and steps page back so the same page is asked for again. Scrolling to
 * the bottom, the retry views, the adapter's retry callback and item clicks all lead into the same
 * request path, and isRequesting, firstPage and page are the state they share. The activity
 * registers itself with PageData so refresh can update install or download status or close the
 * screen.
 */
package com.ixsara.app;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixsara.R;
import com.ixsara.adapter.ProductsAdapter;
import com.ixsara.adapter.SlidingAdvAdapter;
import com.ixsara.bean.AdvData;
import com.ixsara.bean.ConfigData;
import com.ixsara.bean.PageData;
import com.ixsara.bean.ProductData;
import com.ixsara.bean.SettingData;
import com.ixsara.db.DataBaseHelper;
import com.ixsara.dialog.DialogActivity;
import com.ixsara.inter.MainInterface;
import com.ixsara.net.NetworkUtil;
import com.ixsara.protocol.Parse;
import com.ixsara.protocol.Request;
import com.ixsara.task.ProtocolTask;
import com.ixsara.util.AppStoreUtil;
import com.ixsara.util.AsyncImageLoader;
import com.ixsara.util.ManagerUtil;
import com.ixsara.widget.MyGallery;

import java.io.InputStream;
import java.util.ArrayList;

public class ProductsListActivity extends AnalyticsActivity implements
		MainInterface, ProductsAdapter.retry {
	public static final String ACTION = "action";
	public static final String PRODUCT_STATISTICPARAM = "statisticparam";
	public static final String TITLE = "title";
	private static int RANGENULL = 30;
	private final String tag = "ProductsListActivity";
	/**
	 * Set true when a request starts and false when taskListener finishes, so the scroll listener
	 * does not start a second request while one is running.
	 */
	boolean isRequesting;
	/**
	 * Number of the last page asked for; incremented just before each request and decremented when
	 * one fails, so a retry asks for the same page.
	 */
	int page = 0;
	/**
	 * Total page count as taken from the parsed reply; it starts at 1 against page 0, so the first
	 * bottom-of-list check still allows a request.
	 */
	int tpage = 1;
	String requestAction;
	String request_StatisticParam;
	String title;
	/**
	 * Reset to true each time the list leaves the bottom, so staying at the bottom triggers only
	 * one request.
	 */
	boolean isFirstBottom = true;
	String parentId;
	ProtocolTask task;
	TextView mTitle;
	Button revert;
	boolean isBottom;
	private DataBaseHelper dh;
	View loadingView;
	View loadfailedView;
	ImageView loadfailed_icon;
	ListView listView;
	ProductsAdapter listAdapter;
	AsyncImageLoader loader;
	View bottom;
	View AdvView;
	MyGallery AdvGallery;
	RadioGroup AdvIndex;
	SlidingAdvAdapter AdvAdapter;
	boolean firstPage = true;
	ImageView indexV;
	/**
	 * Cleared on ACTION_DOWN over the gallery and set again by setIndex's delayed runnable, so the
	 * index dots are not updated while the user is dragging.
	 */
	boolean isActionUp;
	private ArrayList<AdvData> advList = new ArrayList<AdvData>();
	TextView loadfailed_info;
	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			requestProductsData(true);
		}
	};
	AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				clearListIcon(view);
				setListChanged(view);
				break;
			}
		}

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// For example, first visible 10, 5 visible and 15 in total gives 10 + 5 == 15, so the
			// list is at the bottom; an empty list never counts as the bottom.
			isBottom = firstVisibleItem + visibleItemCount == totalItemCount
					&& totalItemCount != 0;
			if (!isBottom) {
				isFirstBottom = true;
			}
			if (isFirstBottom && isBottom && !isRequesting) {
				isFirstBottom = false;
				// Once page equals tpage, for example page 3 of 3, scrolling to the bottom
				// requests nothing more.
				if (page != tpage) {
					requestProductsData(false);
				}
			}
		}
	};
	AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// An ad is copied into a ProductData so that AppStoreUtil.ListOnClick handles ads and
			// list items the same way; when it returns true, the list is requested again.
			if (parent == AdvGallery) {
				AdvData advData = AdvAdapter.getItem(position);
				ProductData data = new ProductData();
				data.strId = advData.strId;
				data.strType = advData.strType;
				data.strName = advData.strName;
				data.strIconUrl = advData.strIconUrl;
				data.strStatisticParam = advData.strStatisticParam;
				if (AppStoreUtil.ListOnClick(parent.getContext(), data)) {
					requestProductsData(true);
				}
			} else if (parent == listView) {
				ProductData data = listAdapter.getItem(position);
				if (AppStoreUtil.ListOnClick(parent.getContext(), data)) {
					requestProductsData(true);
				}
			}
		}
	};
	/**
	 * Loads at most one ad icon per call: it starts loading the first ad that has no bitmap and
	 * has not been requested yet, then breaks. The callback stores the bitmap and calls this
	 * method again, so the icons load one after another. Nothing is loaded once the activity is
	 * finishing.
	 */
	private void setAdvIcon() {
		int length = advList.size();
		for (int i = 0; i < length; i++) {
			final AdvData data = advList.get(i);
			if (data.bIcon == null && !data.bRequestIcon
					&& !ProductsListActivity.this.isFinishing()) {
				loader.loadImage(data.strIconUrl, data.strId + "_00",
						new AsyncImageLoader.Callback() {
							@Override
							public void receiveImage(Bitmap icon) {
								data.bIcon = icon;
								data.bRequestIcon = true;
								AdvAdapter.notifyDataSetChanged();
								setAdvIcon();
							}
						}, true);
				break;
			}
		}
	}
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_list);
		PageData.addMainInterface(this);
		requestAction = getIntent().getStringExtra(ACTION);
		request_StatisticParam = getIntent().getStringExtra(
				PRODUCT_STATISTICPARAM);
		parentId = getIntent()
				.getStringExtra("tabId");
		title = getIntent()
				.getStringExtra(TITLE);
		init();
	}

	protected void onResume() {
		setListRequestIcon();
		// Reapplies the list line setting on each resume, so a change made on another screen shows
		// when the user returns.
		listAdapter.changeListLine(SettingData.setting_listview);
		super.onResume();
	}

	protected void onDestroy() {
		PageData.removeMainInterface(this);
		super.onDestroy();
	}

	public void init() {
		initView();
		dh = DataBaseHelper.getInstance(this);
		loader = new AsyncImageLoader(this);
		requestProductsData(true);
	}

	/**
	 * Called through MainInterface while the activity is registered with PageData, from onCreate
	 * until onDestroy.
	 */
	public void refresh(int action, String packageName) {
		switch (action) {
		case ConfigData.ACTION_PRODUCT:
			AppStoreUtil.checkProductStatus(listAdapter, packageName);
			break;
		case ConfigData.ACTION_PRODUCTALL:
			AppStoreUtil.checkProductStatus(listAdapter);
			break;
		case ConfigData.ACTION_EXITAPPSTORE:
			this.finish();
			break;
		}
	}

	private void initView() {
		mTitle = (TextView) findViewById(R.id.tv_title);
		bottom = findViewById(R.id.bottom);
		revert = (Button) findViewById(R.id.revert);
		revert.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ProductsListActivity.this.finish();
			}
		});
		mTitle.setText(title);
		// A null title hides the header and bottom bar. The back key and the database cache in
		// taskListener depend on the same state.
		if(title == null){
			mTitle.setVisibility(View.GONE);
			bottom.setVisibility(View.GONE);
		}else{
			mTitle.setVisibility(View.VISIBLE);
			bottom.setVisibility(View.VISIBLE);
		}
		loadingView = findViewById(R.id.loading);
		loadfailedView = findViewById(R.id.loadfailed);
		loadfailed_icon = (ImageView) findViewById(R.id.loadfailed_icon);
		loadfailed_info = (TextView) findViewById(R.id.loadfailed_info);
		SpannableString strLoadfailed = new SpannableString(
				getString(R.string.networkfailed_tip));
		// Colours and underlines the characters at offsets 8 to 10 of the tip, so the string must
		// be at least 10 characters long or setSpan throws.
		strLoadfailed.setSpan(new ForegroundColorSpan(0xFFFF9630), 8, 10,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		strLoadfailed.setSpan(new UnderlineSpan(), 8, 10,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		loadfailed_info.setText(strLoadfailed);
		// Tapping either the icon or the text of the failure view asks for data again and shows
		// the network error dialog if the request cannot start.
		loadfailed_icon.setOnClickListener(mOnClickListener);
		loadfailed_info.setOnClickListener(mOnClickListener);
		AdvView = findViewById(R.id.advslide);
		AdvGallery = (MyGallery) findViewById(R.id.gallery);
		AdvIndex = (RadioGroup) findViewById(R.id.gallery_index);
		AdvGallery.setOnItemClickListener(mOnItemClickListener);
		AdvGallery.setOnTouchListener(mOnTouchListener);
		AdvGallery.setOnItemSelectedListener(mOnItemSelectedListener);
		AdvAdapter = new SlidingAdvAdapter(this);
		AdvGallery.setAdapter(AdvAdapter);
		listView = (ListView) findViewById(R.id.list);
		listAdapter = new ProductsAdapter(this, this);
		listView.setAdapter(listAdapter);
		listView.setOnScrollListener(mOnScrollListener);
		listView.setOnItemClickListener(mOnItemClickListener);
	}
	AdapterView.OnItemSelectedListener mOnItemSelectedListener = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			if (isActionUp) {
				setIndex();
			}
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	};
	View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			if (AdvGallery == v) {
				if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					setIndex();
					setAdvIcon();
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					isActionUp = false;
				}
			}
			// Returns false so the gallery still receives the touch and can scroll and fling.
			return false;
		}
	};
	private void setListChanged(AbsListView view) {
	}
	private void setListRequestIcon() {
	}
	private void clearListIcon(AbsListView view) {
	}
	private void requestProductsData(boolean isPopDialog) {
		// Looks at the view type of the footer, which is the last adapter item: 3 is set when a
		// request starts and 4 when one fails. If the device is offline and the footer shows a
		// failure, only the error dialog is shown, and only when isPopDialog is true. A footer of
		// type 3, 4 or 5 blocks a new request here, so an online retry after a failure goes
		// through retrylist instead.
		int type = -1;
		if (listAdapter.getCount() > 0) {
			type = listAdapter.getItemViewType(listAdapter.getCount() - 1);
		}
		if (!NetworkUtil.isNetWorking(ProductsListActivity.this)
				&& type == 4) {
			if (isPopDialog) {
				DialogActivity.showNetError(this);
			}
		} else if (type != 3 && type != 4 && type != 5) {
			listAdapter.setLastItem(3);
			isRequesting = true;
			// Only the first page shows the full-screen loading view; later pages show just the
			// footer.
			if (firstPage) {
				if (!NetworkUtil.isNetWorking(this)) {
					DialogActivity.showNetError(this);
				}
				loadingView.setVisibility(View.VISIBLE);
				loadfailedView.setVisibility(View.GONE);
			}
			// The running task's onCancelled is called before a new task replaces it.
			if (task != null) {
				task.onCancelled();
			}
			task = new ProtocolTask();
			task.setListener(taskListener);
			// The pre-increment means the first request asks for page "1", and page already holds
			// the requested number while the task runs.
			task.execute(requestAction, Request.ResList(requestAction, parentId,String.valueOf(++ page),request_StatisticParam));
		}
	}

	Handler mHandler = new Handler();

	/**
	 * Only runs while firstPage is set. It reads cached products using the current page value and
	 * then post-increments it, so page 0 is queried and page becomes 1. If the cache is empty,
	 * page goes back to 0.
	 */
	private boolean getDataFromDataBase() {
		boolean reqdata = false;
		if (firstPage) {
			ArrayList<ProductData> list = dh.getProductData(parentId,String.valueOf(page++));
			// 设置所获取数据的按钮状态
			setListButtonStatus(list);
			if (list.size() > 0) {
				listAdapter.add(list);
				loadingView.setVisibility(View.GONE);
				loadfailedView.setVisibility(View.GONE);
				reqdata = true;
				firstPage = false;
				advList = dh.getAdvData(parentId);
				if (advList.size() > 0) {
					setAdvGallery();
				}
				setListChanged(listView);
			} else {
				page--;
			}
		}
		return reqdata;
	}
	/**
	 * Expects advList to hold at least one ad, because its size is used as a divisor; both callers
	 * check this first. One index dot is added per ad on each call.
	 */
	void setAdvGallery() {
		AdvView.setVisibility(View.VISIBLE);
		AdvGallery.setCallbackDuringFling(false);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		param.gravity = Gravity.CENTER;
		for (int i = 0; i < advList.size(); i++) {
			AdvIndex.addView(createIndexDot(), param);
		}
		// Picks a start position near the middle of the adapter that is a multiple of the ad
		// count, so it lines up with the first ad. For example, a count of 100 and 3 ads gives 100
		// / 2 / 3 = 16, times 3 = 48, and 48 % 3 = 0 lights dot 0.
		int index = AdvAdapter.getCount() / 2 / advList.size();
		index = index * advList.size();
		AdvGallery.setSelection(index);
		AdvAdapter.addAll(advList);
		setIndex();
		setAdvIcon();
	}
	private ImageView createIndexDot() {
		ImageView v = new ImageView(this);
		v.setPadding(3, 0, 3, 0);
		v.setImageResource(R.drawable.adv_dot_n);
		return v;
	}
	private void setIndex() {
		// Runs 100 ms later so the gallery has settled its selection. It resets the old dot and
		// lights the dot at selected position modulo the ad count.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				isActionUp = true;
				if (indexV != null) {
					indexV.setImageResource(R.drawable.adv_dot_n);
				}
				indexV = (ImageView) AdvIndex.getChildAt(AdvGallery
						.getSelectedItemPosition() % advList.size());
				indexV.setImageResource(R.drawable.adv_dot_s);
			}
		}, 100);
	}
	/**
	 * Only items with layout type 0 get their install and download status worked out; other rows
	 * are left as they are.
	 */
	private void setListButtonStatus(ArrayList<ProductData> list) {
		for (ProductData data : list) {
			if (data.iLayoutType == 0) {
				data.iAppStatus = ManagerUtil.checkPackageDataState(
						data.strPackageName, data.iVersionCode);
				data.iFileStatus = ManagerUtil
						.checkDownloadDataState(data.strPackageName);
			}
		}
		listAdapter.notifyDataSetChanged();
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add("menu");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		AppStoreUtil.onPopupWindowOpened(1, getLayoutInflater(), this,
				this.findViewById(R.id.products_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		// Returning false keeps the system menu closed, and the popup opened above appears in its
		// place.
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// With no title, back opens popup 2 instead of leaving the screen; with a title it
			// closes the activity. The key is consumed in both cases.
			if (title == null) {
				AppStoreUtil.onPopupWindowOpened(2, getLayoutInflater(), this,
						this.findViewById(R.id.products_layout), Gravity.CENTER,
						0, 0);
			} else {
				this.finish();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	ProtocolTask.TaskListener taskListener = new ProtocolTask.TaskListener() {
		@Override
		public void onPostExecute(InputStream is) {
			Log.d(tag, "onPostExecute(kkkkkkk)");
			// Parse.ResList fills advList in place and returns an array in which index 0 is
			// assigned to tpage, index 1 to page and index 2 is the product list.
			Object[] objects = Parse.ResList(is, advList);
			page = (Integer) objects[1];
			tpage = (Integer) objects[0];
			ArrayList<ProductData> list = (ArrayList<ProductData>) objects[2];
			if (AppStoreUtil.ProtocelOK(getApplicationContext())) {
				listAdapter.add(list);
				if (firstPage) {
					if (mTitle.getVisibility() != View.VISIBLE) {
						// Products are written to the database only for the first page, and only
						// when the title is hidden.
						dh.saveProductData(list, parentId);
					}
					loadingView.setVisibility(View.GONE);
					loadfailedView.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					firstPage = false;
					if (advList.size() > 0) {
						setAdvGallery();
					}
					setListChanged(listView);
				}
			} else {
				if (firstPage) {
					loadingView.setVisibility(View.GONE);
					loadfailedView.setVisibility(View.VISIBLE);
				}
				// On failure the footer becomes type 4 and page steps back, so the next attempt
				// asks for the same page again.
				listAdapter.setLastItem(4);
				page--;
			}
			isRequesting = false;
		}

		@Override
		public void onNetworkingError() {
			// A failure on the first page swaps the list for the load-failed view; later pages
			// only change the footer.
			if (firstPage) {
				loadingView.setVisibility(View.GONE);
				loadfailedView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}
			listAdapter.setLastItem(4);
			isRequesting = false;
			page--;
		}

		@Override
		public void onNetworkingFailed() {
			if (firstPage) {
				loadingView.setVisibility(View.GONE);
				loadfailedView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}
			listAdapter.setLastItem(4);
			isRequesting = false;
			page--;
		}
	};

	@Override
	public void retrylist() {
		int type = -1;
		if (listAdapter.getCount() > 0) {
			type = listAdapter.getItemViewType(listAdapter.getCount() - 1);
		}
		if (!NetworkUtil.isNetWorking(ProductsListActivity.this)
				&& type == 4) {
			DialogActivity.showNetError(this);
		} else{
			listAdapter.setLastItem(3);
			isRequesting = true;
			if (firstPage) {
				if (!NetworkUtil.isNetWorking(this)) {
					DialogActivity.showNetError(this);
				}
				loadingView.setVisibility(View.VISIBLE);
				loadfailedView.setVisibility(View.GONE);
			}
			if (task != null) {
				task.onCancelled();
			}
			task = new ProtocolTask();
			task.setListener(taskListener);
			task.execute(requestAction,Request.ResList(requestAction,parentId,String.valueOf(++page),request_StatisticParam));
		}
	}
}
