/*
 * Shows the detail of either an order or a product, chosen by the type extra, by fetching it with
 * a ProtocolTask and filling the content view from the parsed OrderdetailData. onCreate finds the
 * views and reads the type and id extras. requestTask then shows the loading view and starts the
 * request, and detailListener parses the returned stream and switches to the content, no-content
 * or failure view. SetViewAdapter fills the text fields, loads the product icon and loads
 * screenshots one at a time. The description collapses to infoMaxLine lines and opens or closes on
 * taps, and in product mode an exchange button opens ExChangeDialog.
 */
package com.ixsara.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsara.R;
import com.ixsara.bean.AdvData;
import com.ixsara.bean.OrderdetailData;
import com.ixsara.bean.SettingData;
import com.ixsara.inter.retry;
import com.ixsara.protocol.Parse;
import com.ixsara.protocol.Request;
import com.ixsara.task.ProtocolTask;
import com.ixsara.util.AppStoreUtil;
import com.ixsara.util.AsyncImageLoader;
import com.ixsara.widget.IGHorizontalView;

import java.io.InputStream;

public class OrderDetailActivity extends AnalyticsActivity implements View.OnClickListener,retry{
	/*订单详细请求*/
	public final static String TYPE = "type";
	/**
	 * Extra key for the order or product id. It is read in InitData together with the TYPE key
	 * above, and TYPE must hold one of the two values below or requestTask starts no request.
	 */
	public final static String ID = "id";
	public final static String TYPE_order = "type_order";
	public final static String TYPE_product = "type_product";
	
	/**
	 * View states passed to SwitchViews; each value makes exactly one of the loading, failure,
	 * content and no-content views visible.
	 */
	private int net_loading = 0;
	private int net_fail = -1;
	private int net_success = 1;
	private int net_nocontent = 2;
	
	/**
	 * Parsed result of the latest request. It is set in onPostExecute, cleared on network failure,
	 * and read by SetViewAdapter and the exchange button.
	 */
	private OrderdetailData data;
	private AsyncImageLoader loader;
	
	private TextView mTitle;
	private ProtocolTask task;
	private String type;
	private String id;
	private Button btnExchange;
	private TextView tvDesc,tvProductName;
	private ImageView tvDesc_open,tvDesc_close;
	private TextView tvInfo1,tvInfo2,tvInfo3,tvInfo4;
	private RelativeLayout layoutExchange;
	private ImageView imIcon;
	private View viewNocontent,viewContent,viewFail,viewLoading;
	private ImageView viewFail_icon;
	private TextView viewFail_textview;
	/*截图功能*/
	private IGHorizontalView info_screenshots_scroll;/*截图部分*/
	private LinearLayout info_screenshots;
	private ImageView info_screenLeftImg;
	private ImageView info_screenRightImg;
	/**
	 * Finger state on the screenshot strip, kept by mOnTouchListener: ACTION_DOWN sets it false,
	 * and ACTION_UP or ACTION_CANCEL sets it true.
	 */
	boolean isActionUp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		// Order matters here: findViews and InitData must run before requestTask, which uses the
		// views, type and id.
		setTitle();
		findViews();
		InitData();
		SetOnclick();
		requestTask();
	}
	private void setTitle() {
		mTitle = (TextView) findViewById(R.id.tv_title);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	private void InitData(){
		loader = new AsyncImageLoader(this);
		type = getIntent().getStringExtra(TYPE);
		id = getIntent().getStringExtra(ID);
	}
	/**
	 * The first task argument names the request kind and the second is the request built from id;
	 * the title follows the same type. A fresh task is made on each call because tapping the
	 * failure hint calls this method again.
	 */
	private void requestTask(){
		SwitchViews(net_loading);
		task = new ProtocolTask();
		task.setListener(detailListener);
		if (type.equals(TYPE_order)) {
			mTitle.setText(R.string.title_order_detail);
			task.execute(new String[]{"orderdetail",Request.Orderdetail(id)});
		}else if (type.equals(TYPE_product)) {
			mTitle.setText(R.string.title_commodity_detail);
			task.execute(new String[]{"productdetail",Request.ProductDetail(id)});
		}
	}
	
	private void findViews(){
		btnExchange = (Button)findViewById(R.id.orderdetail_info_exchangebtn);
		tvDesc = (TextView)findViewById(R.id.orderdetail_info_tvdesc);
		tvProductName = (TextView)findViewById(R.id.orderdetail_info_tvname);
		tvInfo1 = (TextView)findViewById(R.id.orderdetail_info_tvnum);
		tvInfo2 = (TextView)findViewById(R.id.orderdetail_info_tvscore);
		tvInfo3 = (TextView)findViewById(R.id.orderdetail_info_tvorderdate);
		tvInfo4 = (TextView)findViewById(R.id.orderdetail_info_tvstock);
		tvDesc.setOnClickListener(this);
		tvDesc_open = (ImageView)findViewById(R.id.orderdetail_info_content_open);
		tvDesc_close = (ImageView)findViewById(R.id.orderdetail_info_content_close);
		tvDesc_open.setOnClickListener(this);
		tvDesc_close.setOnClickListener(this);
		layoutExchange = (RelativeLayout)findViewById(R.id.orderdetail_info_bottom);
		imIcon = (ImageView)findViewById(R.id.orderdetail_info_imicon);
		viewNocontent = findViewById(R.id.activityorderdetail_nocontent);
		viewContent = findViewById(R.id.activityorderdetail_contentinfo);
		viewFail = findViewById(R.id.activityorderdetail_loadfailed);
		viewFail_icon = (ImageView)viewFail.findViewById(R.id.loadfailed_icon);
		viewFail_textview = (TextView)viewFail.findViewById(R.id.loadfailed_info);
		// Colors and underlines characters 8 to 9 (end index 10 is exclusive) of the failure hint
		// with an opaque ARGB color. These offsets require the resource string to be at least 10
		// characters long.
		SpannableString strLoadfailed = new SpannableString(getString(R.string.networkfailed_detail_tip));
		strLoadfailed.setSpan(new ForegroundColorSpan(0xffff9630), 8, 10, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
		strLoadfailed.setSpan(new UnderlineSpan(), 8, 10, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
		viewFail_textview.setText(strLoadfailed);
		viewLoading = findViewById(R.id.activityorderdetail_loading);
		info_screenshots = (LinearLayout) viewContent.findViewById(R.id.orderdetail_info_screenshots);
		info_screenshots_scroll = (IGHorizontalView) viewContent.findViewById(R.id.orderdetail_info_screen_scroll);
		info_screenLeftImg = (ImageView) viewContent.findViewById(R.id.orderdetail_info_screen_leftimg);
		info_screenRightImg = (ImageView) viewContent.findViewById(R.id.orderdetail_info_screen_rightimg);
		info_screenshots_scroll.setLeftButton(info_screenLeftImg);
		info_screenshots_scroll.setRightButton(info_screenRightImg);
	}
	private void SetOnclick(){
		btnExchange.setOnClickListener(this);
		viewFail_textview.setOnClickListener(this);
	}
	ProtocolTask.TaskListener detailListener = new ProtocolTask.TaskListener() {
		
		@Override
		public void onPostExecute(InputStream is) {
			// Starts from an empty holder so product mode has an object to attach the parsed
			// product to. Order mode replaces it with Parse.OrderDetail's result, and the null
			// check below covers an empty result.
			data = new OrderdetailData();
			if (type.equals(TYPE_order)) {
				System.out.println("TYPE_order");
				data = Parse.OrderDetail(is);
			}else if (type.equals(TYPE_product)) {
				data.product = Parse.ProductDetail(is);
			}
			// The content view is shown first, then replaced by the failure or no-content view
			// when the protocol check fails or no product was parsed.
			SwitchViews(net_success);
			if (AppStoreUtil.ProtocelOK(OrderDetailActivity.this.getApplicationContext())) {
				if (data != null&&data.product!=null) {
					SetViewAdapter();
				}else {
					// An empty product result shows the no-content view, while an empty order
					// result is treated as a failure.
					if (type.equals(TYPE_product)) {
						SwitchViews(net_nocontent);
					}else {
						SwitchViews(net_fail);
					}
				}
			}else {
				SwitchViews(net_fail);
			}
		}
		
		@Override
		public void onNetworkingFailed() {
			// Both network callbacks show the failure view; tapping its hint text runs requestTask
			// again.
			SwitchViews(net_fail);
			data = null;
		}
		
		@Override
		public void onNetworkingError() {
			SwitchViews(net_fail);
			data = null;
		}
	};
	/**
	 * Fills the shared product fields, then the rows for the current mode. Order mode shows the
	 * exchange code in tvInfo4 and hides the exchange bar, while product mode hides tvInfo4 and
	 * shows the bar with the stock count. Screenshot placeholders are added before setScreenShots
	 * runs because its callbacks fetch child views by index.
	 */
	private void SetViewAdapter(){
		tvProductName.setText(data.product.productName);
		if (type.equals(TYPE_order)) {
			tvInfo4.setVisibility(View.VISIBLE);
			layoutExchange.setVisibility(View.GONE);
			tvInfo1.setText("订  单  号："+id);
			tvInfo2.setText(data.product.exchangescore);
			tvInfo3.setText("订单日期："+data.orderDate);
			// Html.fromHtml renders the label and the value inside a colored font tag, so
			// orderContent is parsed as HTML markup.
			tvInfo4.setText(Html.fromHtml("<font color=#4db7b7>兑   换   码："+data.orderContent+"</font>"));
		}else if (type.equals(TYPE_product)) {
			tvInfo4.setVisibility(View.GONE);
			layoutExchange.setVisibility(View.VISIBLE);
			tvInfo1.setText("商品编号："+data.product.productId);
			tvInfo2.setText(data.product.exchangescore);
			tvInfo3.setText("库存数量："+data.product.reserve);
		}
		initScreenShots();
		loadProductIcon();
		setScreenShots();
	}
	/*初始化截图位置*/
	private void initScreenShots() {
		info_screenshots_scroll.setOnTouchListener(mOnTouchListener);
		// A null image list counts as zero screenshots, and then both arrow images are hidden.
		// Each placeholder's child position in info_screenshots matches its index in imgList.
		final int len = (data.product.imgList == null ? 0 : data.product.imgList.size());
		/*创建View子布局*/
		ImageView img;
		for(int i=0;i<len;i++){
			img = new ImageView(this);
			img.setId(i);
			img.setPadding(8, 0, 8, 0);
			img.setImageResource(R.drawable.default_srceenshot);
			img.setBackgroundResource(R.drawable.gallery_item_background);
			info_screenshots.addView(img);
		}
		if(len == 0){
			info_screenLeftImg.setVisibility(View.GONE);
			info_screenRightImg.setVisibility(View.GONE);
		}
	}
	/*记录截图区域的手指按下/抬起状态*/
	View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (info_screenshots_scroll == v) {
				if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					isActionUp = true;
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					isActionUp = false;
				}
			}
			// Returning false leaves the event unconsumed, so the scroll widget still handles it.
			return false;
		}
	};
	/*产品ICON*/
	AsyncImageLoader.Callback iconLoaderCallback = new AsyncImageLoader.Callback() {
		@Override
		public void receiveImage(Bitmap icon) {
			// A null bitmap falls back to the default product icon.
			if (icon != null) {
				imIcon.setImageBitmap(icon);
			}else{
				imIcon.setImageResource(R.drawable.default_p_icon);
			}
		}
	};
	private void loadProductIcon(){
		loader.loadImage(data.product.producticon, "",iconLoaderCallback, SettingData.setting_downloadicon);
	}
	/*截图*/
	private void setScreenShots() {
		tvDesc.setText(data.product.productdesc);
		// Collapses the description to infoMaxLine lines. getLineCount is only meaningful after
		// layout, so the check that reveals the expand arrow is posted 100 ms later.
		tvDesc.setMaxLines(infoMaxLine);
		Handler mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(tvDesc.getLineCount() > infoMaxLine){
					tvDesc_open.setVisibility(View.VISIBLE);
				}
			}
		}, 100);
		// Screenshots load one at a time. The loop requests the first entry whose bRequestIcon is
		// still false and breaks, and the callback sets that bitmap and calls setScreenShots
		// again. With three images the passes request 0, then 1, then 2, and a fourth pass finds
		// none left. Nothing loads when the setting is off or the activity is finishing.
		if (!this.isFinishing() && SettingData.setting_screenshots) {
			final int len = (data.product.imgList == null ? 0 : data.product.imgList.size());
			for (int i = 0; i < len; i++) {
				final AdvData mdata = data.product.imgList.get(i);
				final int index = i;
				if (mdata.bRequestIcon == false) {
					// The entry is flagged before loading so the recursive call moves on to the
					// next one.
					mdata.bRequestIcon = true;
					loader.loadImage(mdata.strIconUrl, null, new AsyncImageLoader.Callback() {
						@Override
						public void receiveImage(Bitmap icon) {
							mdata.bIcon = icon;
							ImageView image = (ImageView)info_screenshots.getChildAt(index);
							image.setImageBitmap(icon);
							setScreenShots();
						}
					}, SettingData.setting_screenshots);
					break;
				}
			}
		}
	}
	/**
	 * Collapsed line limit for the description; 200 is used as the expanded limit.
	 */
	final int infoMaxLine = 3;
	/**
	 * Values other than the four states leave visibility unchanged.
	 */
	private void SwitchViews(int type){
		if (type == net_loading) {
			viewLoading.setVisibility(View.VISIBLE);
			viewFail.setVisibility(View.GONE);
			viewContent.setVisibility(View.GONE);
			viewNocontent.setVisibility(View.GONE);
		}else if (type == net_fail) {
			viewLoading.setVisibility(View.GONE);
			viewFail.setVisibility(View.VISIBLE);
			viewContent.setVisibility(View.GONE);
			viewNocontent.setVisibility(View.GONE);
		}else if (type == net_success) {
			viewLoading.setVisibility(View.GONE);
			viewFail.setVisibility(View.GONE);
			viewContent.setVisibility(View.VISIBLE);
			viewNocontent.setVisibility(View.GONE);
		}else if (type == net_nocontent) {
			viewLoading.setVisibility(View.GONE);
			viewFail.setVisibility(View.GONE);
			viewContent.setVisibility(View.GONE);
			viewNocontent.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * True while the description is expanded; it is kept in step with which of the open and close
	 * arrows is visible.
	 */
	boolean tvdesc_opened;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.orderdetail_info_tvdesc:
			// Tapping the text only toggles when it exceeds infoMaxLine lines, so a short
			// description never gets an arrow.
			if (tvDesc.getLineCount() > infoMaxLine) {
				if (tvdesc_opened) {
					tvDesc.setMaxLines(infoMaxLine);
					tvdesc_opened = false;
					tvDesc_open.setVisibility(View.VISIBLE);
					tvDesc_close.setVisibility(View.GONE);
				} else {
					tvDesc.setMaxLines(200);
					tvdesc_opened = true;
					tvDesc_open.setVisibility(View.GONE);
					tvDesc_close.setVisibility(View.VISIBLE);
				}
			}
			break;
		case R.id.orderdetail_info_content_open:
			tvDesc.setMaxLines(200);
			tvdesc_opened = true;
			tvDesc_open.setVisibility(View.GONE);
			tvDesc_close.setVisibility(View.VISIBLE);
			break;
		case R.id.orderdetail_info_content_close:
			tvDesc.setMaxLines(infoMaxLine);
			tvdesc_opened = false;
			tvDesc_open.setVisibility(View.VISIBLE);
			tvDesc_close.setVisibility(View.GONE);
			break;
		case R.id.orderdetail_info_exchangebtn:
			// Passes the product fields to ExChangeDialog. The button sits in layoutExchange,
			// which SetViewAdapter shows only in product mode.
			Intent intent = new Intent();
			intent.putExtra("id", data.product.productId);
			intent.putExtra("score", data.product.exchangescore);
			intent.putExtra("name", data.product.productName);
			intent.putExtra("num", data.product.reserve);
			intent.setClass(this, ExChangeDialog.class);
			startActivity(intent);
			break;
		case R.id.loadfailed_info:
			// Tapping the failure hint repeats the whole request, starting from the loading view.
			requestTask();
			
			break;
		default:
			break;
		}
	}
	@Override
	public void retrylist() {
		
	}

	

}
