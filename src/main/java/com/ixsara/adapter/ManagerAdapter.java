/*
 * Shows one mixed list of installed packages and download records, choosing manageritem1 or
 * manageritem2 per row from the record's iLayoutType. The list starts empty and is swapped in
 * whole through setAdapterData, which also refreshes the view. Both row kinds share one ViewHolder
 * shape and hide their action button.
 */
package com.ixsara.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsara.R;
import com.ixsara.bean.ManagerData;

import java.util.ArrayList;
import java.util.List;

public class ManagerAdapter extends BaseAdapter{
	
	Context mContext;
	LayoutInflater mInflater;
	List<ManagerData> mList;
	
	/**
	 * mList has no initializer, so it is always null here and a new empty list is made; getCount
	 * returns 0 until setAdapterData is called.
	 */
	public ManagerAdapter(Context context){
		mContext = context;
		mInflater = LayoutInflater.from(context);
		if(mList == null){
			mList = new ArrayList<ManagerData>();
		}
	}
	
	/**
	 * A null argument is ignored and the current list kept; otherwise the given list is used as it
	 * is, not copied, and the view is redrawn.
	 */
	public void setAdapterData(List<ManagerData> list){
		if(list != null){
			mList = list;
			notifyDataSetChanged();
		}
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		 return position;
	}
	
	@Override
	public int getItemViewType(int position) { 
		// layout type 1 and 2 map to view types 0 and 1
		return mList.get(position).iLayoutType - 1;
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ManagerData data = mList.get(position);
		ViewHolder holder;
		// ListView hands back only a view of the same view type, so a reused row already has the
		// layout this record needs.
		if(convertView == null){
			// layout type 1: installed package, layout type 2: download item
			if(data.iLayoutType == 1){
				convertView = mInflater.inflate(R.layout.manageritem1, parent, false);
			}else if(data.iLayoutType == 2){
				convertView = mInflater.inflate(R.layout.manageritem2, parent, false);
			}
			holder = new ViewHolder();
			holder.icon = (ImageView)convertView.findViewById(R.id.manager_icon);
			holder.label = (TextView)convertView.findViewById(R.id.manager_label);
			holder.size = (TextView)convertView.findViewById(R.id.manager_datasize);
			holder.version = (TextView)convertView.findViewById(R.id.manager_versionname);
			holder.button = (Button)convertView.findViewById(R.id.manager_bt);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		if(data.iLayoutType == 1){
			if(data.bmpPackageIcon == null){
				holder.icon.setImageResource(R.drawable.default_p_icon);
			}else{
				holder.icon.setImageBitmap(data.bmpPackageIcon);
			}
			// Falls back to the package name when no label is known.
			holder.label.setText(data.strPackageLabel == null ? data.strPackageName : data.strPackageLabel);
			// Shows the raw sum of code, data and cache sizes, unformatted, for example 1000 + 200
			// + 50 shows as 1250.
			holder.size.setText(String.valueOf(data.lCodeSize + data.lDataSize + data.lCacheSize));
			holder.version.setText(data.strPackageVersionName);
			
			// The button is hidden in both layouts, so the row offers no action.
			holder.button.setVisibility(View.GONE);
		}else if(data.iLayoutType == 2){
			if(data.bmpManagerIcon == null){
				holder.icon.setImageResource(R.drawable.default_p_icon);
			}else{
				holder.icon.setImageBitmap(data.bmpManagerIcon);
			}
			holder.label.setText(data.strManagerName);
			
			holder.button.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	public class ViewHolder {
		public ImageView icon;
		public TextView label;
		public TextView size;
		public TextView version;
		public Button button;
	}

}
