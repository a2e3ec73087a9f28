/*
 * Builds a paged product list with a sliding advertisement gallery for a host to place via
 * getView. Each page is fetched by a ProtocolTask with the "serlist" action; taskListener adds the
 * parsed products to the adapter and, on the first successful page, reveals the list and, if ads
 * came back, the gallery. page and tpage hold the last page received and the total, and scrolling
 * to the bottom fetches the next page until they match. Ad icons load one at a time through
 * loader, and the dots in AdvIndex follow the gallery's selection.
 */
package com.ixsara.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixsara.R;
import com.ixsara.adapter.ProductsAdapter;
import com.ixsara.adapter.SlidingAdvAdapter;
import com.ixsara.bean.AdvData;
import com.ixsara.bean.ProductData;
import com.ixsara.db.DataBaseHelper;
import com.ixsara.dialog.DialogActivity;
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

public class ListCommand implements ProductsAdapter.retry {

	private final String tag = "ListCommand";

	private final Context mContext;
	private View mView;

	String title;
	String parentId;

	View AdvView, loadingView;
	View loadfailedView;
	public ListView listView;
	public ProductsAdapter listAdapter;
	MyGallery AdvGallery;
	SlidingAdvAdapter AdvAdapter;
	RadioGroup AdvIndex;
	ImageView loadfailed_icon, indexV;
	TextView loadfailed_info;

	public AsyncImageLoader loader,loader1;
	/**
	 * isFirstBottom allows one request per arrival at the bottom; isRequesting is true from
	 * sending a page request until its callback runs.
	 */
	boolean isBottom, isFirstBottom = true, isRequesting;
	private static int RANGENULL = 30;

	private DataBaseHelper dh;

	ProtocolTask task;

	String request_StatisticParam;
	String requestAction = "serlist";

	/**
	 * The initial 0 and 1 differ, so onScroll may request before any reply has set them.
	 */
	int page = 0, tpage = 1;

	boolean firstPage = true;
	private ArrayList<AdvData> advList = new ArrayList<AdvData>();

	Handler mHandler = new Handler();

	/**
	 * The constructor builds everything at once: inflate, look up children, then wire listeners
	 * and adapters, which needs the looked-up views. No data is requested here.
	 */
	public ListCommand(Context context, String title, String parentId,
			String statisticParam) {
		mContext = context;
		this.title = title;
		this.parentId = parentId;
		request_StatisticParam = statisticParam;
		mView = onCreateView(LayoutInflater.from(context));
		onViewCreate(mView);
		onActivityCreate();
	}

	private View onCreateView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.products, null);
	}

	private void onViewCreate(View view) {
		loadingView = view.findViewById(R.id.loading);
		loadfailedView = view.findViewById(R.id.loadfailed);
		loadfailed_icon = (ImageView) view.findViewById(R.id.loadfailed_icon);
		loadfailed_info = (TextView) view.findViewById(R.id.loadfailed_info);
		AdvView = view.findViewById(R.id.advslide);
		AdvGallery = (MyGallery) view.findViewById(R.id.gallery);
		AdvIndex = (RadioGroup) view.findViewById(R.id.gallery_index);
		listView = (ListView) view.findViewById(R.id.reslist);
	}

	private void onActivityCreate() {
		dh = DataBaseHelper.getInstance(mContext);
		// The span covers characters 8 and 9 (end 10 is exclusive) of networkfailed_tip, colored
		// 0xFFFF9630 and underlined; the string needs at least 10 characters or setSpan throws.
		SpannableString strLoadfailed = new SpannableString(
				mContext.getString(R.string.networkfailed_tip));
		strLoadfailed.setSpan(new ForegroundColorSpan(0xFFFF9630), 8, 10,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		strLoadfailed.setSpan(new UnderlineSpan(), 8, 10,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		loadfailed_info.setText(strLoadfailed);
		loadfailed_icon.setOnClickListener(mOnClickListener);
		loadfailed_info.setOnClickListener(mOnClickListener);
		AdvGallery.setOnItemSelectedListener(mOnItemSelectedListener);
		AdvGallery.setOnItemClickListener(mOnItemClickListener);
		AdvGallery.setOnTouchListener(mOnTouchListener);

		AdvAdapter = new SlidingAdvAdapter(mContext);
		AdvGallery.setAdapter(AdvAdapter);

		listAdapter = new ProductsAdapter(mContext, this);
		listView.setOnScrollListener(mOnScrollListener);
		listView.setOnItemClickListener(mOnItemClickListener);
		listView.setAdapter(listAdapter);
	}

	public Context getContext() {
		return mContext;
	}

	public View getView() {
		return mView;
	}

	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			requestProductsData(true);
		}
	};

	AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				clearListIcon(view);
				setListChanged(view);				
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// 滑到底部时加载下一页，每次到底只请求一次
			isBottom = (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount != 0);
			// Leaving the bottom re-arms isFirstBottom, so repeated onScroll calls while resting
			// at the bottom send nothing more.
			if (!isBottom)
				isFirstBottom = true;
			if (isFirstBottom && isBottom && !isRequesting) {
				isFirstBottom = false;
				// Equal values mean the last page has arrived: after a reply giving page 3 of 3,
				// reaching the bottom sends no request.
				if (page != tpage)
					requestProductsData(false);			
			}
		}
	};

	private void setListChanged(AbsListView view) {
	}
	
	void setListRequestIcon(){		
	}

	private void clearListIcon(AbsListView view) {
	}

	/**
	 * Starts at most one load per call, for the first ad with no bitmap and no earlier request;
	 * the callback stores the bitmap, redraws the gallery and calls setAdvIcon again, so icons
	 * arrive one after another. Nothing loads while loader is null.
	 */
	private void setAdvIcon() {
		int count = advList.size();
		for (int i = 0; i < count; i++) {
			final AdvData data = advList.get(i);

			if (data.bIcon == null && !data.bRequestIcon && loader != null) {

				loader.loadImage(data.strIconUrl, data.strId + "_00",
						new AsyncImageLoader.Callback() {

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

	AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// A gallery ad is copied into a ProductData so both sources go through
			// AppStoreUtil.ListOnClick; when it returns true the list is requested again with the
			// error dialog allowed.
			if (parent == AdvGallery) {
				AdvData advData = AdvAdapter.getItem(position);
				ProductData data = new ProductData();
				data.strId = advData.strId;
				data.strType = advData.strType;
				data.strName = advData.strName;
				data.strIconUrl = advData.strIconUrl;
				data.strStatisticParam = advData.strStatisticParam;
				if (AppStoreUtil.ListOnClick(parent.getContext(), data))
					requestProductsData(true);
			} else if (parent == listView) {
				ProductData data = listAdapter.getItem(position);
				if (AppStoreUtil.ListOnClick(parent.getContext(), data))
					requestProductsData(true);
			}
		}

	};

	View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// ACTION_DOWN clears isActionUp so selection changes during a drag leave the dots
			// alone; lifting or cancelling refreshes them and resumes icon loading. Returning
			// false keeps the gallery's own touch handling.
			if (AdvGallery == v) {
				if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					isActionUp = true;
					setIndex();
					setAdvIcon();
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					isActionUp = false;
				}
			}
			return false;
		}
	};

	AdapterView.OnItemSelectedListener mOnItemSelectedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			if (isActionUp)
				setIndex();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	/**
	 * Sends nothing while the adapter's last item has view type 3, 4 or 5; this class sets 3 when
	 * a request starts and 4 after a failure. Offline with type 4, it only shows the network-error
	 * dialog when isPopDialog is true, so while online a failed last item is retried only through
	 * retrylist.
	 */
	void requestProductsData(boolean isPopDialog) {
		int type = -1;
		
		if (listAdapter.getCount() > 0)
			type = listAdapter.getItemViewType(listAdapter.getCount() - 1);
		if(!NetworkUtil.isNetWorking(mContext) && type == 4){
			if(isPopDialog) DialogActivity.showNetError(mContext);
		}
		else{
			if (type == 3 || type == 4 || type == 5)
				return;
			listAdapter.setLastItem(3);

			isRequesting = true;
			if (firstPage) {
				if(!NetworkUtil.isNetWorking(mContext))	DialogActivity.showNetError(mContext);
				loadingView.setVisibility(View.VISIBLE);
				loadfailedView.setVisibility(View.GONE);
			}
			if (task != null)
				task.onCancelled();
	
			task = new ProtocolTask();
			task.setListener(taskListener);
			// page is incremented before the request is built, and every failure path in
			// taskListener decrements it. Example: after page 2 arrives this sends "3"; on failure
			// page returns to 2, so the next try asks for 3 again.
			task.execute(new String[] { requestAction,
					Request.ResList(requestAction, parentId,
							String.valueOf(++page), request_StatisticParam) });
		}
	}

	ProtocolTask.TaskListener taskListener = new ProtocolTask.TaskListener() {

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

		@Override
		public void onNetworkingError() {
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
		public void onPostExecute(InputStream is) {
			// Index 0 holds the total pages, 1 the page just received and 2 the products; taking
			// page from the reply replaces the local increment. advList is handed to the parser
			// and its size is checked below.
			Object[] objList = Parse.ResList(is, advList);
			page = (Integer) objList[1];
			tpage = (Integer) objList[0];
			ArrayList<ProductData> list = (ArrayList<ProductData>) objList[2];
			// When ProtocelOK reports failure, page is rolled back as for a network failure.
			if (AppStoreUtil.ProtocelOK(mContext)) {
				listAdapter.add(list);

				// The gallery is set up only here, on the first successful page with ads, which
				// also keeps setAdvGallery's division by advList.size() off zero.
				if (firstPage) {
					loadingView.setVisibility(View.GONE);
					loadfailedView.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					firstPage = false;
					if (advList.size() > 0)
						setAdvGallery();
					setListChanged(listView);			
				}
			} else {
				if (firstPage) {
					loadingView.setVisibility(View.GONE);
					loadfailedView.setVisibility(View.VISIBLE);
				}
				listAdapter.setLastItem(4);
				page--;
			}
			isRequesting = false;
		}
	};

	void setAdvGallery() {
		Log.e(tag, "setAdvGallery");
		AdvView.setVisibility(View.VISIBLE);
		AdvGallery.setCallbackDuringFling(false);

		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		param.gravity = Gravity.CENTER;
		for (int i = 0, s = advList.size(); i < s; i++) {
			AdvIndex.addView(createIndexDot(), param);
		}
		// Picks a multiple of the ad count near the middle of the adapter's range, so position
		// modulo the count maps to the first ad and its dot: a count of 1000 with 3 ads gives 500
		// / 3 = 166, times 3 = 498, and 498 % 3 = 0.
		int index = (AdvAdapter.getCount() / 2) / advList.size()
				* advList.size();
		AdvGallery.setSelection(index);

		AdvAdapter.addAll(advList);

		setIndex();
		setAdvIcon();
	}

	private ImageView createIndexDot() {
		ImageView v = new ImageView(mContext);
		v.setPadding(3, 0, 3, 0);
		v.setImageResource(R.drawable.adv_dot_n);
		return v;
	}

	boolean isActionUp;

	/**
	 * The runnable resets the previously highlighted dot, then highlights the one at the selected
	 * position modulo the ad count, and sets isActionUp so later selection changes move the dots.
	 */
	private void setIndex() {
		// 延迟刷新广告指示点，等待 Gallery 选中项更新
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				isActionUp = true;
				if (indexV != null)
					indexV.setImageResource(R.drawable.adv_dot_n);
				indexV = (ImageView) AdvIndex.getChildAt(AdvGallery
						.getSelectedItemPosition() % advList.size());
				indexV.setImageResource(R.drawable.adv_dot_s);

			}
		}, 100);
	}

	/**
	 * For entries with iLayoutType 0, refreshes package and download state from ManagerUtil by
	 * package name and version code, then redraws the list.
	 */
	private void setListButtonStatus(ArrayList<ProductData> list) {
		for (ProductData data : list) {
			if (data.iLayoutType == 0) {
				data.iAppStatus = ManagerUtil.checkPackageDataState(
						data.strPackageName, data.iVersionCode);
				data.iFileStatus = ManagerUtil.checkDownloadDataState(data.strPackageName);
			}
		}
		listAdapter.notifyDataSetChanged();
	}

	/**
	 * Follows requestProductsData's path without its type 3/4/5 guard, so a failed last item is
	 * retried while online; offline with a failed last item it always shows the network-error
	 * dialog.
	 */
	@Override
	public void retrylist() {
		int type = -1;
		
		if (listAdapter.getCount() > 0)
			type = listAdapter.getItemViewType(listAdapter.getCount() - 1);
		if(!NetworkUtil.isNetWorking(mContext) && type == 4){
			DialogActivity.showNetError(mContext);
		}
		else{
			listAdapter.setLastItem(3);
			isRequesting = true;
			
			if (firstPage) {
				if(!NetworkUtil.isNetWorking(mContext))	DialogActivity.showNetError(mContext);

				loadingView.setVisibility(View.VISIBLE);
				loadfailedView.setVisibility(View.GONE);
			}
			if (task != null)
				task.onCancelled();
	
			task = new ProtocolTask();
			task.setListener(taskListener);
			task.execute(new String[] { requestAction,
					Request.ResList(requestAction, parentId,
							String.valueOf(++page), request_StatisticParam) });
		}
	}
}
