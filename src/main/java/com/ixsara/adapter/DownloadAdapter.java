/*
 * Binds download records to list rows that show an icon, a name, a size, a progress bar, a state
 * line and one action button. getView inflates a row once and keeps its child views in a
 * ViewHolder tag for reuse, then bindView fills it and refreshItemState sets the state text and
 * button from the record's fileState and fileOperation. A button tap starts, pauses or resumes the
 * download through ManagerUtil, or, once the download is finished, opens the saved file. The tap
 * handler changes the shown data and redraws the row itself.
 */
package com.ixsara.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsara.R;
import com.ixsara.bean.ManagerData;
import com.ixsara.util.ApplicationUtil;
import com.ixsara.util.FileUtil;
import com.ixsara.util.ManagerUtil;

import java.io.File;
import java.util.List;

public class DownloadAdapter extends BaseAdapter {
	
	Context mContext;
	LayoutInflater mInflater;
	List<ManagerData> mList;
	
	public DownloadAdapter(Context context, List<ManagerData> list){
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mList = list;
	}
	
	@Override
	public int getCount() {
		// A null list gives zero rows instead of throwing.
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
		// Child views are looked up only when a row is first inflated; a recycled row reads them
		// back from its tag.
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.manageritem2, parent, false);
			holder = new ViewHolder();
			holder.icon = (ImageView)convertView.findViewById(R.id.manager_icon);
			holder.label = (TextView)convertView.findViewById(R.id.manager_label);
			holder.size = (TextView)convertView.findViewById(R.id.manager_datasize);
			holder.state = (TextView)convertView.findViewById(R.id.manager_state);
			holder.progress = (ProgressBar)convertView.findViewById(R.id.manager_progress);
			holder.button = (Button)convertView.findViewById(R.id.manager_bt);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		bindView(data, holder);
		
		// Even positions get list_even_bg and odd ones list_odd_bg, for example position 5 gives 5
		// & 1 = 1, so odd.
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
		public TextView state;
		public ProgressBar progress;
		public Button button;
	}
	
	private void bindView(final ManagerData data, final ViewHolder holder) {
		if(data.bmpManagerIcon == null){
			holder.icon.setImageResource(R.drawable.default_p_icon);
		}else{
			holder.icon.setImageBitmap(data.bmpManagerIcon);
		}
		holder.label.setText(data.strManagerName);
		holder.size.setText("大小：" + data.strManagerMade);
		// Secondary progress is the percent downloaded; multiplying by 100L first keeps integer
		// precision and avoids int overflow, for example 300 of 1200 bytes gives 30000 / 1200 =
		// 25. A zero total gives 0 instead of dividing by zero.
		holder.progress.setSecondaryProgress(data.fileSize == 0 ? 0 : (int)((data.fileDownloadSize * 100L) / data.fileSize));
		
		refreshItemState(data, holder);
		
		// A focusable button inside a list row would take focus and stop the row itself from being
		// clicked.
		holder.button.setFocusable(false);
		// The listener is replaced on every bind, so a recycled row's button acts on the record it
		// currently shows.
		holder.button.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				// file states 0-2: the button acts on the current download operation
				if(data.fileState == 0 || data.fileState == 1 || data.fileState == 2){
					// Operation 1 pauses; 0, 2 and 3 all start the download; 4 only sets the
					// operation to 2 on the record, without calling ManagerUtil.
					if(data.fileOperation == 0){
						ManagerUtil.startDownlaod(data);
					}else if(data.fileOperation == 1){
						ManagerUtil.pauseDownload(data);
					}else if(data.fileOperation == 2){
						ManagerUtil.startDownlaod(data);
					}else if(data.fileOperation == 3){
						ManagerUtil.startDownlaod(data);
					}else if(data.fileOperation == 4){
						data.fileOperation = 2;
					}
				}else if(data.fileState == 3){
					// The file path is filePath, fileName and fileExtName joined; if that file is
					// missing, a toast is shown and the record is removed from the downloads.
					if(FileUtil.isFileExists(data.filePath + data.fileName + data.fileExtName)){
						ApplicationUtil.openFile(mContext, new File(data.filePath + data.fileName + data.fileExtName), data);
					}else{
						Toast.makeText(mContext, mContext.getString(R.string.alert_packagenull), Toast.LENGTH_SHORT).show();
						ManagerUtil.removeDownload(data);
					}
				}
				
				// Redraws this row at once from the fields the tap may have changed.
				refreshItemState(data, holder);
			}
			
		});
	}
	
	/**
	 * Text colour and primary progress are reset first, so a recycled row does not keep them from
	 * its earlier record; only operation 3 then copies the secondary progress into the primary
	 * bar. States other than 0 to 3, and operations other than 0 to 4 in states 0 to 2, leave the
	 * state text and button as they were.
	 */
	private void refreshItemState(ManagerData data, ViewHolder holder) {
		
		holder.state.setTextColor(mContext.getResources().getColor(R.color.manager_content));
		holder.progress.setProgress(0);
		
		if(data.fileState == 0 || data.fileState == 1 || data.fileState == 2){
			if(data.fileOperation == 0){
				holder.state.setText(mContext.getString(R.string.tv_state_stop));
				holder.button.setText(mContext.getString(R.string.bt_goto));
				holder.button.setBackgroundResource(R.drawable.btn_blue_bg);
			}else if(data.fileOperation == 1){
				// Shows the speed divided by 1024 followed by the speed label, but the next line
				// sets it to a transparent colour, so it is not visible.
				holder.state.setText(data.fileDownloadingSpeed / 1024 + mContext.getString(R.string.tv_download_speed));
				holder.state.setTextColor(Color.TRANSPARENT);
				holder.button.setText(mContext.getString(R.string.bt_pause));
				holder.button.setBackgroundResource(R.drawable.btn_while_bg);
			}else if(data.fileOperation == 2){
				holder.state.setText(mContext.getString(R.string.tv_state_pause));
				holder.button.setText(mContext.getString(R.string.bt_goto));
				holder.button.setBackgroundResource(R.drawable.btn_blue_bg);
			}else if(data.fileOperation == 3){
				holder.state.setText(mContext.getString(R.string.tv_state_retry));
				holder.button.setText(mContext.getString(R.string.bt_retry));
				holder.button.setBackgroundResource(R.drawable.btn_blue_bg);
				holder.progress.setProgress(holder.progress.getSecondaryProgress());
			}else if(data.fileOperation == 4){
				holder.state.setText(mContext.getString(R.string.tv_state_wait));
				holder.button.setText(mContext.getString(R.string.bt_pause));
				holder.button.setBackgroundResource(R.drawable.btn_while_bg);
			}
		}else if(data.fileState == 3){
			holder.state.setText(mContext.getString(R.string.tv_state_finished));
			holder.button.setText(mContext.getString(R.string.bt_install));
			holder.button.setBackgroundResource(R.drawable.btn_blue_bg);
		}
	}

}
