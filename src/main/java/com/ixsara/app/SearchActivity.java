/*
 * Runs a keyword product search with paged results. The screen starts on a grid of suggested
 * keywords taken from PageData.sword. Tapping a keyword, pressing the search button or using the
 * keyboard's search or next action calls request(), which swaps the grid for the result list and
 * starts a ProtocolTask for page 1. Later pages load when the list is scrolled to the bottom, or
 * through retrylist(). The fields page, tpage, isRequesting and isSubmitAvailable are shared
 * between the request methods and taskListener, whose callbacks either append results or undo the
 * page counter.
 */
package com.ixsara.app;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ixsara.R;
import com.ixsara.adapter.ProductsAdapter;
import com.ixsara.bean.PageData;
import com.ixsara.bean.ProductData;
import com.ixsara.dialog.DialogActivity;
import com.ixsara.net.NetworkUtil;
import com.ixsara.protocol.Parse;
import com.ixsara.protocol.Request;
import com.ixsara.task.ProtocolTask;
import com.ixsara.util.AppStoreUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ProductsAdapter receives this activity as its retry callback (second constructor argument in
 * onPostCreate), so the adapter can call retrylist().
 */
public class SearchActivity extends AnalyticsActivity implements ProductsAdapter.retry {

	View mBtnSearch, mResultView, loadingView, loadfailedView, mBtnBack,
			mBtnDelete;
	EditText mEdit;
	GridView mGridView;
	ListView mListView;
	TextView loadfailed_info;

	ProductsAdapter mListAdapter;
	SimpleAdapter mKeywordAdapter;
	ProtocolTask task;
	/**
	 * isRequesting is true from the start of a task until a taskListener callback runs; while it
	 * is set, scrolling to the bottom starts no new load.
	 */
	boolean isBottom, isRequesting;
	private final String tag = "SearchActivity";
	String key = null, actfrom = "";
	/**
	 * page is the last page requested or loaded, where 0 means none; tpage is the total page count
	 * from the last response. Loading stops when the two are equal.
	 */
	int page = 0, tpage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		mBtnBack = findViewById(R.id.btn_back);
		mBtnSearch = findViewById(R.id.btn_search);
		mBtnDelete = findViewById(R.id.btn_delete);

		mBtnSearch.setOnClickListener(mOnClickListener);
		mBtnDelete.setOnClickListener(mOnClickListener);
		mBtnBack.setOnClickListener(mOnClickListener);
		mEdit = (EditText) findViewById(R.id.et_search);
		mEdit.addTextChangedListener(mTextWatcher);
		mEdit.setOnEditorActionListener(mActionListener);
		mGridView = (GridView) findViewById(R.id.search_keys);
		mResultView = findViewById(R.id.layout_result);
		loadingView = findViewById(R.id.search_loading);
		loadfailedView = findViewById(R.id.search_loadfailed);
		loadfailed_info = (TextView) findViewById(R.id.loadfailed_info);
		mListView = (ListView) findViewById(R.id.search_list);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// The keyword adapter is kept in a field because mKeyClickListener reads the tapped row
		// back from it.
		mGridView.setAdapter(mKeywordAdapter = getKeywordAdapter());
		mGridView.setOnItemClickListener(mKeyClickListener);
		// Results stay hidden until request() runs, so the keyword grid is what shows first.
		mResultView.setVisibility(View.GONE);
		loadfailed_info.setText(getString(R.string.nosearchcontent_tip));
		mListAdapter = new ProductsAdapter(this, this);
		mListView.setAdapter(mListAdapter);
		mListView.setOnScrollListener(mOnScrollListener);
		mListView.setOnItemClickListener(mOnItemClickListener);
	}

	private SimpleAdapter getKeywordAdapter() {
		// Each comma-separated word becomes one grid cell. For example, "a,b,c" gives three maps,
		// each holding its word under "text", which the adapter binds to tv_title.
		String[] keys = PageData.sword.split(",");
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>(
				keys.length);
		for (int i = 0; i < keys.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>(1);
			map.put("text", keys[i]);
			list.add(map);
		}
		return new SimpleAdapter(this, list,
				R.layout.layout_search_keyword, new String[] { "text" },
				new int[] { R.id.tv_title });
	}

	AdapterView.OnItemClickListener mKeyClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
			// The item is one of the single-entry maps built in getKeywordAdapter, so "text" holds
			// the keyword.
			@SuppressWarnings("unchecked")
			Map<String, String> map = (Map<String, String>) mKeywordAdapter
					.getItem(pos);
			key = map.get("text");
			mEdit.setText(key);
			// Puts the cursor after the inserted keyword.
			mEdit.setSelection(key.length());
			actfrom = "CA";
			request();
		}
	};

	boolean isSubmitAvailable = true;

	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// key is cleared for every button, so back and delete leave no search term behind, and
			// only the search branch sets a new one.
			key = null;
			switch (v.getId()) {
			case R.id.btn_search:
				if (isSubmitAvailable) {
					key = mEdit.getText().toString();
					actfrom = "UA";
					if (!TextUtils.isEmpty(key)) {
						request();
					}
				}
				break;
			case R.id.btn_back:
				finish();
				break;
			case R.id.btn_delete:
				mEdit.setText("");
				break;
			default:
				break;
			}
		}
	};

	TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// s.length() - count + after is the length the text will have after the edit. For
			// example, deleting both characters of "ab" gives 2 - 2 + 0 = 0, which hides the
			// delete button.
			mBtnDelete.setVisibility((s.length() - count + after) == 0 ? View.GONE
					: View.VISIBLE);
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Any edit made while results are showing returns the screen to the keyword grid, as
			// does clearing the field.
			if (s.toString().length() == 0
					|| mResultView.getVisibility() == View.VISIBLE) {
				mResultView.setVisibility(View.GONE);
				mGridView.setVisibility(View.VISIBLE);
			}
		}
	};

	TextView.OnEditorActionListener mActionListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Returning false leaves the action unconsumed, so the editor still runs its default
			// handling.
			if ((actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_SEARCH)
					&& isSubmitAvailable) {
				key = mEdit.getText().toString();
				actfrom = "UA";
				if (!TextUtils.isEmpty(key)) {
					request();
				}
			}
			return false;
		}
	};

	private void request() {
		// The page is reset and the adapter cleared before the request. With an empty adapter, the
		// last-row type is -1 and none of the guards in requestProductsData stop it, and ++page
		// sends page 1.
		mResultView.setVisibility(View.VISIBLE);
		mGridView.setVisibility(View.GONE);
		this.page = 0;
		mListAdapter.clear();
		InputMethodManager imm = (InputMethodManager) getApplicationContext()
				.getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEdit.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		requestProductsData(true);
	}

	private void requestProductsData(boolean ispopDialog) {
		if (!isSubmitAvailable) {
			isSubmitAvailable = false;
		}
		// The view type of the adapter's last row decides whether a load may start: type 5 stops
		// any request, type 4 with no network only reports the error, and types 3 or 4 otherwise
		// return without loading.
		int type = -1;
		if (mListAdapter.getCount() > 0) {
			type = mListAdapter.getItemViewType(mListAdapter.getCount() - 1);
		}
		if (type == 5) {
			return;
		}
		if (!NetworkUtil.isNetWorking(this) && type == 4) {
			if (ispopDialog) {
				DialogActivity.showNetError(this);
			}
			return;
		}
		if (type == 4 || type == 3) {
			return;
		}
		// The last row is set to type 3 before the task starts, and the type-3 guard above then
		// blocks repeat calls until a callback changes it.
		mListAdapter.setLastItem(3);
		// The full-screen loading view is used only for the first page; later pages rely on the
		// list's last row.
		if (page == 0) {
			loadingView.setVisibility(View.VISIBLE);
			loadfailedView.setVisibility(View.GONE);
		}

		// The previous task's onCancelled is called before the field is replaced with a new task.
		if (task != null)
			task.onCancelled();
		isRequesting = true;
		task = new ProtocolTask();
		task.setListener(taskListener);
		// page is incremented before it is sent. If the request fails, the callbacks decrement it
		// again; for example, page 2 becomes 3 on send and drops back to 2 on error.
		task.execute("search",
				Request.Search(String.valueOf(++page), " ", key.trim(), actfrom));
	}

	AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			ProductData data = mListAdapter.getItem(position);
			// When ListOnClick returns true, another page load is tried, with the network-error
			// dialog allowed.
			if (AppStoreUtil.ListOnClick(parent.getContext(), data)) {
				requestProductsData(true);
			}
		}
	};

	boolean isFirstBottom = true;

	AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// isBottom is true only when the last item is visible in a non-empty list.
			isBottom = (firstVisibleItem + visibleItemCount) == totalItemCount
					&& totalItemCount != 0;
			if (!isBottom) {
				isFirstBottom = true;
			}
			// isFirstBottom permits one load per arrival at the bottom. It is reset only after the
			// list scrolls away, so repeated onScroll calls while the list rests at the bottom
			// start no further requests.
			if (isFirstBottom && isBottom && !isRequesting) {
				isFirstBottom = false;
				if (page != tpage) {
					requestProductsData(false);
				}
			}
		}
	};

	@Override
	public void retrylist() {
		if (!isSubmitAvailable) {
			isSubmitAvailable = false;
		}
		int type = -1;
		if (mListAdapter.getCount() > 0) {
			type = mListAdapter.getItemViewType(mListAdapter.getCount() - 1);
		}
		if (!NetworkUtil.isNetWorking(this) && type == 4) {
			DialogActivity.showNetError(this);
			return;
		}
		mListAdapter.setLastItem(3);
		if (page == 0) {
			loadingView.setVisibility(View.VISIBLE);
			loadfailedView.setVisibility(View.GONE);
		}

		if (task != null)
			task.onCancelled();
		isRequesting = true;
		task = new ProtocolTask();
		task.setListener(taskListener);
		task.execute("search",
				Request.Search(String.valueOf(++page), " ", key.trim(), actfrom));
	}

	ProtocolTask.TaskListener taskListener = new ProtocolTask.TaskListener() {
		@Override
		public void onPostExecute(InputStream result) {
			isSubmitAvailable = true;
			// Parse.ResList returns an array of the total page count, the current page and the
			// product list, in that order; page and tpage are overwritten from it.
			Object[] data = Parse.ResList(result, null);
			page = (Integer) data[1];
			tpage = (Integer) data[0];
			@SuppressWarnings("unchecked")
			ArrayList<ProductData> arrayList = (ArrayList<ProductData>) data[2];
			// A non-empty page is appended. The loading view is hidden only when the page number
			// is 1, because later pages never showed it.
			if (arrayList.size() > 0) {
				mListAdapter.add(arrayList);
				if (page == 1) {
					loadingView.setVisibility(View.GONE);
					loadfailedView.setVisibility(View.GONE);
				}
			} else if (mListAdapter.getCount() == 0) {
				loadingView.setVisibility(View.GONE);
				loadfailed_info.setText(getString(R.string.nosearchcontent_tip));
				loadfailedView.setVisibility(View.VISIBLE);
			}
			isRequesting = false;
		}

		@Override
		public void onNetworkingError() {
			isSubmitAvailable = true;
			// Here page still holds the failed request's number, so 1 means the first page failed
			// and the full-screen failure view is shown.
			if (page == 1) {
				loadingView.setVisibility(View.GONE);
				loadfailed_info.setText(getString(R.string.networkfailed_tip));
				loadfailedView.setVisibility(View.VISIBLE);
			}
			mListAdapter.setLastItem(4);
			isRequesting = false;
			// Undoes the ++page made when the request was sent, so the next attempt asks for the
			// same page.
			page--;
		}

		@Override
		public void onNetworkingFailed() {
			isSubmitAvailable = true;
			if (page == 1) {
				loadingView.setVisibility(View.GONE);
				loadfailed_info.setText(getString(R.string.networkfailed_tip));
				loadfailedView.setVisibility(View.VISIBLE);
			}
			mListAdapter.setLastItem(4);
			isRequesting = false;
			page--;
		}
	};
}
