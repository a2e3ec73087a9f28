/*
 * Lists installed packages in manageritem1 rows with an icon, a label, a size, a version and an
 * uninstall button. getView reuses recycled rows through a ViewHolder tag, fills them in bindView
 * and alternates the background by position. The size text is computed once and then stored on the
 * record. The button starts an uninstall if the package is still installed; otherwise it drops the
 * package from the manager's list through ManagerUtil.
 */
package com.ixsara.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsara.R;
import com.ixsara.bean.ManagerData;
import com.ixsara.util.ApplicationUtil;
import com.ixsara.util.ManagerUtil;
import com.ixsara.util.StringUtil;

import java.util.List;

public class PackageAdapter extends BaseAdapter{
	
	Context mContext;
	LayoutInflater mInflater;
	List<ManagerData> mList;
	
	public PackageAdapter(Context context, List<ManagerData> list){
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mList = list;
	}
	
	@Override
	public int getCount() {
		// A null list gives zero rows.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public ManagerData getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		final ManagerData data = mList.get(position);
		ViewHolder holder;
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.manageritem1, parent, false);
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
		
		bindView(data, holder);
		
		// Even positions get list_even_bg and odd ones list_odd_bg.
		if((position & 1) == 0){
			convertView.setBackgroundResource(R.drawable.list_even_bg);
		}else{
			convertView.setBackgroundResource(R.drawable.list_odd_bg);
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
	
	private void bindView(final ManagerData data, final ViewHolder holder) {
		if(data.bmpPackageIcon == null){
			holder.icon.setImageResource(R.drawable.default_p_icon);
		}else{
			holder.icon.setImageBitmap(data.bmpPackageIcon);
		}
		// Falls back to the package name when no label is known.
		holder.label.setText(data.strPackageLabel == null ? data.strPackageName : data.strPackageLabel);
		// The formatted size is computed only when none is stored yet and then kept on the record,
		// so later binds reuse it; if the byte counts change later, the stored text is not
		// updated.
		if(data.strPackageSize == null){
			data.strPackageSize = StringUtil.resultBitTranslate(data.lCacheSize + data.lCodeSize + data.lDataSize);
		}
		holder.size.setText(mContext.getString(R.string.tv_package_size) + data.strPackageSize);
		holder.version.setText(mContext.getString(R.string.tv_package_version) + data.strPackageVersionName);
		
		refreshItemState(data, holder);
		
		// Keeps the button from taking focus, so the list row itself can still be clicked.
		holder.button.setFocusable(false);
		// The listener is replaced on every bind, so a recycled row acts on the package it
		// currently shows.
		holder.button.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				try{
					// Serves as an installed check: getPackageInfo throws NameNotFoundException
					// for an absent package, which skips the uninstall call below.
					mContext.getPackageManager().getPackageInfo(data.strPackageName, PackageManager.GET_ACTIVITIES);
					ApplicationUtil.unInstall(mContext, data.strPackageName);
				}catch(PackageManager.NameNotFoundException e){
					e.printStackTrace();
					// package is no longer installed: drop it from the list
					ManagerUtil.removePackage(mContext, ManagerUtil.createManagerData(data.strPackageName));
				}
			}
		});
	}
	
	/**
	 * The button always reads uninstall, and states 0 to 6 all use the same background; any other
	 * state keeps whatever background the reused row had.
	 */
	private void refreshItemState(ManagerData data, ViewHolder holder) {
		holder.button.setText(mContext.getString(R.string.bt_uninstall));
		if(data.fileState == 0){
			holder.button.setBackgroundResource(R.drawable.btn_while_bg);
		}else if(data.fileState == 1){
			holder.button.setBackgroundResource(R.drawable.btn_while_bg);
		}else if(data.fileState == 2){
			holder.button.setBackgroundResource(R.drawable.btn_while_bg);
		}else if(data.fileState == 3){
			holder.button.setBackgroundResource(R.drawable.btn_while_bg);
		}else if(data.fileState == 4){
			holder.button.setBackgroundResource(R.drawable.btn_while_bg);
		}else if(data.fileState == 5){
			holder.button.setBackgroundResource(R.drawable.btn_while_bg);
		}else if(data.fileState == 6){
			holder.button.setBackgroundResource(R.drawable.btn_while_bg);
		}
	}

}
