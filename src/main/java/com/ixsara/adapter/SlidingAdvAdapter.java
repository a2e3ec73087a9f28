/*
 * Feeds an advertisement Gallery that appears to scroll without end. getCount reports
 * Integer.MAX_VALUE, and every position wraps onto the list by taking position modulo its size, so
 * with three items position 7 shows item 1. getView sizes each image from a 274×183 base scaled by
 * AtomData.iScreenWitch, then hands the item's icon URL to ImageUtil.loadADV.
 */
package com.ixsara.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.ixsara.R;
import com.ixsara.bean.AdvData;
import com.ixsara.bean.AtomData;
import com.ixsara.util.ImageUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SlidingAdvAdapter extends BaseAdapter{
	private List<AdvData> mList = new ArrayList<AdvData>();
	private LayoutInflater mInflater;
	int mGalleryItemBackground;
	
	public SlidingAdvAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return Integer.MAX_VALUE;
	}

	@Override
	public AdvData getItem(int position) {
		// The list must hold at least one item before this method or getView is called, because
		// the modulo divides by the list size.
		return mList.get(position%mList.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void addAll(Collection<AdvData> list){		
		mList.addAll(list);
		
		this.notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView image = null;
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.adv_image, null);
		} 
		// This base size is kept for any width not listed below. For example, 240 halves it to
		// 137×91, 320 gives 182×122 after integer division, and 1080 doubles it to 548×366.
		int width  = 274;
		int height = 183;
		
		image = (ImageView)convertView.findViewById(R.id.advlistimage);
		if(AtomData.iScreenWitch == 240){
			width = width/2;
			height = height/2;
		} else if (AtomData.iScreenWitch == 320) {
			width = width*2/3;
			height = height*2/3;
		} else if (AtomData.iScreenWitch == 720) {
			width = width*4/3;
			height = height*4/3;
		} else if (AtomData.iScreenWitch == 800) {
			width = width*4/3;
			height = height*4/3;
		} else if (AtomData.iScreenWitch == 1080) {
			width = width*6/3;
			height = height*6/3;
		} else if (AtomData.iScreenWitch == 1440) {
			width = width*8/3;
			height = height*8/3;

		}
		image.setMaxHeight(height);
		image.setMaxWidth(width);
		image.setAdjustViewBounds(true);

		// Fixed layout params make the Gallery cell exactly the scaled size, so the cell matches
		// the max width and height set above.
		Gallery.LayoutParams galleryLayoutParams = new Gallery.LayoutParams(width, height);
		
		image.setLayoutParams(galleryLayoutParams);
		ImageUtil.loadADV(mList.get(position%mList.size()).strIconUrl,image);
		return convertView;
	}
}
