/*
 * Shows one type of score record, INCOME or CONSUME, as a paged list, switching among loading,
 * failed, empty and content sub-layouts. requestProductsData advances page and starts a
 * ProtocolTask. detailListener parses the reply, merges the entries into list and sets the adapter
 * footer. Every failure goes through loadFailed, which steps page back. Loading starts only from
 * doRefreshFirst or a retry. Later pages load when scrolling reaches the bottom, and isRequesting
 * keeps the scroll listener from starting a second request while one is in flight.
 */
package com.ixsara.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsara.R;
import com.ixsara.adapter.MyScoreDetailAdapter;
import com.ixsara.app.OrderDetailActivity;
import com.ixsara.bean.MyScoreDetailData;
import com.ixsara.dialog.DialogActivity;
import com.ixsara.inter.retry;
import com.ixsara.net.NetworkUtil;
import com.ixsara.protocol.Parse;
import com.ixsara.protocol.Request;
import com.ixsara.task.ProtocolTask;
import com.ixsara.util.AppStoreUtil;

import java.io.InputStream;
import java.util.ArrayList;

public class MyScoreDetailRelaytivelayout extends RelativeLayout implements
		retry, android.view.View.OnClickListener {

	/**
	 * Sent as the type in the request and passed to the adapter; only TYPE_COST rows get an item
	 * click listener.
	 */
	public static final String TYPE_INCOME = "INCOME";
	public static final String TYPE_COST = "CONSUME";
	private Context context;
	private ArrayList<MyScoreDetailData> list;
	/** 根视图 **/
	private View view;
	/** 列表 **/
	private ListView listview;
	/** 加载布局 **/
	private View layout_loading;
	/** 加载失败的布局 **/
	private View layout_fialed;
	/** 加载失败显示的图片 **/
	private ImageView layout_fialed_icon;
	/** 加载失败显示的文字 **/
	private TextView layout_fialed_textview;
	/** 内容布局 **/
	private RelativeLayout layout_content;
	/** 没有内容布局 **/
	private View layout_nocotent;
	private TextView tvNocontent;

	private String type;// TYPE_INCOME 或 TYPE_COST

	private LayoutInflater inflater;
	/** 异步任务用于请求数据 **/
	private ProtocolTask task;
	/** 正在请求数据标示，防止滑动列表时，多次请求数据 **/
	private boolean isRequesting = false;
	/**
	 * Last page requested. It is incremented before each request, overwritten by the server's page
	 * number on success and decremented by loadFailed, so 0 means no page has loaded.
	 */
	private int page = 0;
	private int totalPage;
	
	/**
	 * Makes doRefreshFirst start loading only once per instance.
	 */
	public boolean isDorefresh = false;
	/**
	 * Builds the views and shows the content layout, which stays blank because no adapter is set
	 * until the first reply; nothing is requested here.
	 */
	public MyScoreDetailRelaytivelayout(Activity context, String type) {
		super(context);

		this.context = context;
		this.type = type;
		inflater = LayoutInflater.from(context);
		list = new ArrayList<MyScoreDetailData>();
		onCreate();
		initData();
	}

	/** 初始化view **/
	private void onCreate() {
		view = inflater.inflate(R.layout.layout_myscoredetail, null);

		layout_content = (RelativeLayout) view.findViewById(R.id.layout_myscoredetali_content);
		layout_nocotent = view.findViewById(R.id.layout_myscoredetail_nocotent);
		layout_loading = view.findViewById(R.id.layout_myscoredetail_loading);
		layout_fialed = view.findViewById(R.id.layout_myscoredetail_loadfailed);

		tvNocontent = (TextView) view.findViewById(R.id.nocontent_tv);
		tvNocontent.setText("亲，暂时没有相关积分记录。");
		layout_fialed_icon = (ImageView) layout_fialed.findViewById(R.id.loadfailed_icon);
		layout_fialed_textview = (TextView) layout_fialed.findViewById(R.id.loadfailed_info);
		SpannableString strLoadfailed = new SpannableString(context.getString(R.string.networkfailed_tip));
		// Colours and underlines characters 8 to 10 of networkfailed_tip; setSpan throws
		// IndexOutOfBoundsException if that string is shorter than 10 characters.
		strLoadfailed.setSpan(new ForegroundColorSpan(0xFFFF9630), 8, 10,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		strLoadfailed.setSpan(new UnderlineSpan(), 8, 10,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		layout_fialed_textview.setText(strLoadfailed);
		// The failure text doubles as the retry control; see onClick.
		layout_fialed_textview.setOnClickListener(this);

		listview = (ListView) view.findViewById(R.id.layout_myscoredetali_content_listview);

		listview.setOnScrollListener(mOnScrollListener);
		listview.setCacheColorHint(Color.TRANSPARENT);
		listview.setAlwaysDrawnWithCacheEnabled(true);
		System.out.println("onCreateonCreateCONSUME");
		// Only the CONSUME view opens order details on click.
		if(type.equals(TYPE_COST)){
			System.out.println("onCreateonCreate");
			listview.setOnItemClickListener(itemClick);
		}
		this.addView(view);
	}

	/** 控制listview部分的一些状况 **/
	private MyScoreDetailAdapter adapter;

	/** 初始化数据 **/
	private void initData() {
		System.out.println("this.type"+this.type);
		switchView(LAYOUT_CONTENT);
	}

	/**
	 * View codes for switchView; any other value leaves every visibility unchanged.
	 */
	private final int LAYOUT_LOADING = 1;
	private final int LAYOUT_NOCONTENT = 3;
	private final int LAYOUT_FIALED = 2;
	private final int LAYOUT_CONTENT = 4;

	/** 选择视图 **/
	private void switchView(int view_type) {
		switch (view_type) {
		case LAYOUT_LOADING:
			layout_loading.setVisibility(View.VISIBLE);
			layout_fialed.setVisibility(View.GONE);
			layout_nocotent.setVisibility(View.GONE);
			layout_content.setVisibility(View.GONE);
			break;
		case LAYOUT_FIALED:
			layout_loading.setVisibility(View.GONE);
			layout_fialed.setVisibility(View.VISIBLE);
			layout_nocotent.setVisibility(View.GONE);
			layout_content.setVisibility(View.GONE);
			break;
		case LAYOUT_NOCONTENT:
			layout_loading.setVisibility(View.GONE);
			layout_fialed.setVisibility(View.GONE);
			layout_nocotent.setVisibility(View.VISIBLE);
			layout_content.setVisibility(View.GONE);
			break;
		case LAYOUT_CONTENT:
			layout_loading.setVisibility(View.GONE);
			layout_fialed.setVisibility(View.GONE);
			layout_nocotent.setVisibility(View.GONE);
			layout_content.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
	
	public void doRefreshFirst() {
		if(!isDorefresh) {
			isDorefresh = true;
			requestProductsData(true);
		}
	}
	
	@Override
	public void retrylist() {
		requestProductsData(true);
	}

	/**
	 * On page 0 the loading layout shows first. With isPopwindow true and no network, it shows the
	 * error dialog, and on page 0 the failed layout, without advancing page. Otherwise, including
	 * when offline with isPopwindow false, the network check is skipped and a request for page + 1
	 * is sent, e.g. page 2 requests "3". Failures then come back through the listener.
	 */
	private void requestProductsData(boolean isPopwindow) {
		System.out.println("requestProductsData");
		if (page == 0)
			switchView(LAYOUT_LOADING);
		if (isPopwindow && !NetworkUtil.isNetWorking(context)) {
			if (isPopwindow) {
				DialogActivity.showNetError(getContext());
				if (page == 0)
					switchView(LAYOUT_FIALED);
			}
		} else {
			if (task != null) {
				task.onCancelled();
			}
			task = new ProtocolTask();
			task.setListener(detailListener);
			isRequesting = true;
			task.execute("scoredetail",
					Request.ScoreDetail(this.type, String.valueOf(++page)));
		}
	}

	/**
	 * 本页没有加载成功：页码回退，下次请求同一页；第一页失败显示失败布局，之后的页脚显示加载失败
	 */
	private void loadFailed() {
		// Undoes the ++page of the failed request, so the next request asks for the same page
		// again.
		page--;
		if (page == 0) {
			switchView(LAYOUT_FIALED);
		} else {
			adapter.setType_last(MyScoreDetailAdapter.TYPE_LAST_LOADFAIL);
		}
	}

	private ProtocolTask.TaskListener detailListener = new ProtocolTask.TaskListener() {

		@Override
		public void onPostExecute(InputStream inputStream) {
			System.out.println("InputStream isInputStream is==");
			// The adapter is created on the first reply, whether that reply succeeds or not, with
			// its footer set to loading.
			if (adapter == null) {
				adapter = new MyScoreDetailAdapter(context, type, list, MyScoreDetailRelaytivelayout.this);
				// 设置加载状态
				adapter.setType_last(MyScoreDetailAdapter.TYPE_LAST_LOADING);
				listview.setAdapter(adapter);
			}

				// The casts below take the result as [page string, total pages string, entry
				// list]. The protocol status is checked only after parsing.
				Object[] result = Parse.orderdetail(inputStream);
				if (AppStoreUtil.ProtocelOK(context)) {
					if (result == null) {
						loadFailed();
					} else {

						// The reply's page number replaces the local counter; Integer.valueOf
						// throws NumberFormatException on non-numeric text.
						page = Integer.valueOf((String) result[0]);
						totalPage = Integer.valueOf((String) result[1]);
						ArrayList<MyScoreDetailData> entries = (ArrayList<MyScoreDetailData>) result[2];
						if(entries != null){
							// Drops the new page's first entry when its date equals the date of
							// the last stored entry, so a record repeated at a page boundary is
							// shown once.
							if(entries.size() > 0 && entries.get(0) != null && (list.size()>0 && list.get(list.size()-1).date.equals(entries.get(0).date))){
								entries.remove(0);
							}
							list.addAll(entries);
						}
						// A total of 0 pages, or still no rows after merging, shows the empty
						// layout.
						if (totalPage == 0 || list.size() == 0) {
							switchView(LAYOUT_NOCONTENT);
						} else {
							switchView(LAYOUT_CONTENT);
							// The footer reads "no more" on the last page and "loading" otherwise.
							if (page == totalPage) {
								adapter.setType_last(MyScoreDetailAdapter.TYPE_LAST_NOCONNT);
								adapter.notifyDataSetChanged();
							} else {
								adapter.setType_last(MyScoreDetailAdapter.TYPE_LAST_LOADING);
								adapter.notifyDataSetChanged();
							}
						}

					}
				} else {
					loadFailed();
				}

			// 数据解析完成，更新isRequesting
			isRequesting = false;
		}

		@Override
		public void onNetworkingFailed() {
			isRequesting = false;
			loadFailed();
		}

		@Override
		public void onNetworkingError() {
			isRequesting = false;
			loadFailed();
		}
	};

	/**
	 * Calls onCancelled on the current task, if any, without touching isRequesting or page.
	 */
	public void doCancleTask() {
		if (task != null) {
			task.onCancelled();
		}
	}

	/**
	 * isFirstBottom rearms only after the list leaves the bottom, so each arrival at the bottom
	 * triggers at most one load.
	 */
	boolean isBottom;
	boolean isFirstBottom = true;
	AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View itemView, int position,
				long id) {
			// Only rows of Type 2 open their order detail; the footer row has no entry.
			if (position < list.size() && list.get(position).Type == 2) {
				Intent intent = new Intent();
				intent.setClass(context,
						OrderDetailActivity.class);
				intent.putExtra("id", list.get(position).orderid);
				intent.putExtra("type", "type_order");
				context.startActivity(intent);
			}
		}
	};

	AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Bottom means the last visible row is the last row, footer included; first 10, 5
			// visible and 15 total is the bottom.
			isBottom = (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount != 0) ? true
					: false;
			if (!isBottom)
				isFirstBottom = true;
			System.out.println("");
			// Loads the next page without the offline dialog, and stops once page equals
			// totalPage.
			if (isFirstBottom && isBottom && !isRequesting) {
				System.out.println("isFirstBottom && isBottom && !isRequesting");
				isFirstBottom = false;
				if (page == totalPage)
					return;
				requestProductsData(false);
			}
		}

	};

	/** 属性请求接口，当listview加载失败 **/
	@Override
	public void onClick(View v) {
		// 当用户点击加载失败的布局时，重新请求
		if (v.getId() == layout_fialed_textview.getId()) {
			retrylist();
		}
	}

}
