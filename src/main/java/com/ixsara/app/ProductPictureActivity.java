/*
 * Full-screen pager for product screenshots whose URL array, initial index and share text come
 * from the Intent. Each URL becomes an AdvData and a placeholder page in CustomGallery, and the
 * ImageSelecter shows one indicator per image. Page changes move the indicator. setScreenIcon
 * downloads the selected image first and then the rest, one at a time.
 */
package com.ixsara.app;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsara.R;
import com.ixsara.bean.AdvData;
import com.ixsara.bean.SettingData;
import com.ixsara.util.AppStoreUtil;
import com.ixsara.util.AsyncImageLoader;
import com.ixsara.widget.CustomGallery;
import com.ixsara.widget.ImageSelecter;

import java.util.ArrayList;

/**
 * 商品截图浏览界面(参数:图片Url(产品默认图标不算),默认选中项iSelect,(产品分享内容shareContent))
 * */
public class ProductPictureActivity extends AnalyticsActivity {
	final String tag = "ProductPictureActivity";
	public static final String PICTURE_URL = "picture_url";
	public static final String SELECT = "Select";
	public static final String PRODUCT_SHARECONTENT = "product_sharecontent";/*产品分享内容*/
	
	ImageSelecter mSelecter;
	CustomGallery mGallery;
	AsyncImageLoader loader;
	
	int iSelect;
	String[] urls;
	ArrayList<AdvData> list = new ArrayList<AdvData>();
	String shareContent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_picture);
		init();
	}
	
	private void init(){
		setTitle();
		loader = new AsyncImageLoader(this);
		mSelecter = (ImageSelecter)findViewById(R.id.p_p_selecter);
		mGallery = (CustomGallery)findViewById(R.id.p_p_screenshots);
		
		iSelect = getIntent().getIntExtra(SELECT, 0);
		
		urls = getIntent().getStringArrayExtra(PICTURE_URL);
		shareContent = getIntent().getStringExtra(PRODUCT_SHARECONTENT);
		
		Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.picture_index_n);
		Bitmap bms = BitmapFactory.decodeResource(getResources(), R.drawable.picture_index_s);
		mSelecter.setImageBitmap(bm, bms);
		mSelecter.setSpacing(10);
		// PICTURE_URL must be present and SELECT must be a valid index into it, since the
		// selecter, the gallery and setScreenIcon all index by it.
		mSelecter.setChildCount(urls.length);
		mSelecter.setSelect(iSelect);
		
		/*new AdvData List*/
		for(String url : urls){
			AdvData data = new AdvData();
			data.strIconUrl = url;
			list.add(data);
		}
		
		// Page index equals list index, and the image callbacks look pages up by that index.
		for (int i = 0; i < list.size(); i++) {
			ImageView img = new ImageView(this);
			img.setImageResource(R.drawable.default_srceenshot_big);
			img.setBackgroundResource(R.drawable.gallery_item_background);
			mGallery.addView(img);
		}
		mGallery.setCurrentScreen(iSelect);
		mGallery.setOnScreenChangedListener(mOnScreenChangedListener);
		setScreenIcon();
	}
	private void setTitle() {
		((TextView) findViewById(R.id.tv_title)).setText(R.string.title_picture);
		ImageView share = (ImageView) findViewById(R.id.btn_right);
		share.setVisibility(View.VISIBLE);
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppStoreUtil.shareApp(ProductPictureActivity.this.getApplicationContext(),shareContent);
			}
		});
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	@Override
	protected void onDestroy() {
		// Calls the loader's onCancelled before the activity is torn down.
		loader.onCancelled();
		super.onDestroy();
	}
	/*获取截屏图片*/
	private void setScreenIcon(){
		if(!isFinishing() && SettingData.setting_screenshots){
			final int len = list.size();
			// Once the selected image has been requested, each pass requests the first unrequested
			// entry and breaks, and its callback calls setScreenIcon again. With four URLs and
			// iSelect 2, loads run in the order 2, 0, 1, 3, and a fifth pass requests nothing.
			if (list.get(iSelect).bRequestIcon) {
				for(int i = 0; i < len; i++){
					final int index = i;
					final AdvData data = list.get(i);
					if(!data.bRequestIcon){
						data.bRequestIcon = true;
						loader.loadImage(data.strIconUrl, null, new AsyncImageLoader.Callback() {
							@Override
							public void receiveImage(Bitmap icon) {
								data.bIcon = icon;
								ImageView image = (ImageView) mGallery.getChildAt(index);
								image.setImageBitmap(icon);
								setScreenIcon();
							}
						}, SettingData.setting_screenshots);
						break;
					}
				}
			}else {
				// The selected entry is flagged before loading so the callback's recursive call
				// moves on to the other entries.
				list.get(iSelect).bRequestIcon = true;
				loader.loadImage(list.get(iSelect).strIconUrl, null, new AsyncImageLoader.Callback() {
					@Override
					public void receiveImage(Bitmap icon) {
						list.get(iSelect).bIcon = icon;
						ImageView image = (ImageView) mGallery.getChildAt(iSelect);
						image.setImageBitmap(icon);
						setScreenIcon();
					}
				}, SettingData.setting_screenshots);
			}
		}
	}
	
	CustomGallery.OnScreenChangedListener mOnScreenChangedListener = new CustomGallery.OnScreenChangedListener() {
		@Override
		public void OnScreenChanged(int childCount, int showIndex) {
			// Keeps the indicator on the page the gallery now shows.
			mSelecter.setSelect(showIndex);
		}
	};
	
}
