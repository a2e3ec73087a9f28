/*
 * Binds a list of SettingData rows to checkbox rows and copies every checkbox change into static
 * SettingData flags. getView inflates settingitem1 for rows of layout type 3 and caches the row's
 * views in a ViewHolder. For type 3 it then fills in the name, the detail text and the check
 * state, while other types get no data bound. Toggling a checkbox writes the new value into that
 * row's SettingData, and setData then copies the first six rows into the static fields.
 */
package com.ixsara.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ixsara.R;
import com.ixsara.bean.SettingData;

import java.util.List;

public class SettingAdapter extends BaseAdapter{
	List<SettingData> mList;
	Context mContext;
	LayoutInflater mInflater;
	
	public class ViewHolder{
		public TextView name;
		public TextView info;
		public CheckBox value;
	}

	public SettingAdapter(Context context,List<SettingData> list) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mList = list;
	}
	
	/**
	 * A null list is ignored, so the adapter keeps showing its previous data.
	 */
	public void setAdapterData(List<SettingData> list) {
		if (list != null) {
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
	public long getItemId(int item) {
		return item;
	}
	
	@Override
	public int getItemViewType(int position) {
		return mList.get(position).iLayoutType;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		SettingData data = mList.get(position);
		ViewHolder holder = null;

		// Only a type 3 row inflates a layout here. The ViewHolder is stored as the view's tag so
		// that a recycled view skips the findViewById lookups.
		if (convertView == null) {
			switch (data.iLayoutType) {
			case 3:
				convertView = mInflater.inflate(R.layout.settingitem1, parent,	false);
				break;
			}

			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.setting_name);
			holder.info  = (TextView) convertView.findViewById(R.id.setting_detail);
			holder.value  = (CheckBox) convertView.findViewById(R.id.setting_check);
			convertView.setTag(holder);
		} else{
			holder = (ViewHolder) convertView.getTag();
		}

		//设置item的数据
		switch (data.iLayoutType) {
		case 0:	
			break;
		case 1:	
			break;
		case 2:	
			break;
		case 3:	
			holder.name.setText(mList.get(position).name);
			holder.info.setText(mList.get(position).info);
			// Drops the previous bind's listener so setChecked cannot write into that row.
			holder.value.setOnCheckedChangeListener(null);
			holder.value.setChecked(mList.get(position).value);
			// Keeping the checkbox unfocusable lets the list row itself still receive clicks.
			holder.value.setFocusable(false);
			holder.value.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// The final position captured when the row was bound ties this listener to
					// that row's SettingData.
					mList.get(position).value = isChecked;
					setData();
				}
			});
			break;
		case 4:	
			break;
		}
		
		return convertView;
	}
	
	/**
	 * Maps rows to flags by index, so the list must hold at least six rows in this order: row 0
	 * feeds setting_update, row 1 setting_notify, and so on, with row 5 feeding setting_listview.
	 */
	private void setData(){
		SettingData.setting_update = mList.get(0).value;
		SettingData.setting_notify = mList.get(1).value;
		SettingData.setting_downloadbell = mList.get(2).value;
		SettingData.setting_downloadicon = mList.get(3).value;
		SettingData.setting_screenshots = mList.get(4).value;
		SettingData.setting_listview = mList.get(5).value;
	}
}
