/*
 * Supplies one ImageView per AdvData to a Gallery. Each view shows the item's bitmap when one is
 * present and a placeholder otherwise. Items are appended through add, which notifies the attached
 * view. getView builds every view fresh from the current list and picks the background and
 * placeholder by the layout type fixed in the constructor.
 */
package com.ixsara.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.ixsara.R;
import com.ixsara.bean.AdvData;

import java.util.ArrayList;
import java.util.Collection;

public class ScreenShotsAdapter extends BaseAdapter{
	private Context mContext;
	/**
	 * Chosen once in the constructor. Only LAYOUTTYPE_SMALL and LAYOUTTYPE_FULL set a background,
	 * so any other value leaves the view without one.
	 */
	int iLayoutType = 0;
	public static final int LAYOUTTYPE_SMALL = 0;
	public static final int LAYOUTTYPE_FULL = 1;
	int mGalleryItemBackground;
	int mGalleryItemBackground_big;
	private ArrayList<AdvData> mList = new ArrayList<AdvData>(5);
	
	public ScreenShotsAdapter(Context context,int type) {
        mContext = context;
        iLayoutType = type;
        mGalleryItemBackground = R.drawable.gallery_item_background;
        mGalleryItemBackground_big = R.drawable.gallery_item_background;
    }

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public AdvData getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void add(Collection<AdvData> list){
		mList.addAll(list);
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is built on every call and convertView is never reused, so no state from an
		// earlier item can carry over into this one.
		ImageView i = new ImageView(mContext);  
		AdvData pic = mList.get(position);
		i.setAdjustViewBounds(true); 
		Gallery.LayoutParams galleryLayoutParams = new Gallery.LayoutParams(Gallery.LayoutParams.WRAP_CONTENT, Gallery.LayoutParams.WRAP_CONTENT);
		switch(iLayoutType){
		case LAYOUTTYPE_SMALL:
				i.setBackgroundResource(R.drawable.gallery_item_background);
			break;
		case LAYOUTTYPE_FULL:
				i.setBackgroundResource(R.drawable.gallery_unselected_default);
			break;
		}
		i.setLayoutParams(galleryLayoutParams);  
        if(pic.bIcon !=null){
			i.setImageBitmap(pic.bIcon);
		} else {
			switch(iLayoutType){
			case LAYOUTTYPE_SMALL:
					i.setBackgroundResource(R.drawable.gallery_item_background);
					i.setImageResource(R.drawable.default_srceenshot);
				break;
			case LAYOUTTYPE_FULL:
					i.setBackgroundResource(R.drawable.gallery_unselected_default);
					i.setImageResource(R.drawable.default_srceenshot_big);
				break;
			}
		}
		return i;
	}
}
