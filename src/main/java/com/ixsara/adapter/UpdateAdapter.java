/*
 * Shows package rows with an icon, label, size and version, plus update, ignore and cancel-ignore
 * buttons whose labels, visibility and enabled state follow the row's ManagerData. getView
 * recycles rows through a ViewHolder and hands each one to bindView. bindView fills the fields,
 * calls refreshItemState and attaches new click listeners bound to that row's data. The listeners
 * change data flags or list order, start ManagerUtil or ApplicationUtil actions, and then refresh
 * the row. mList is the caller's list reordered in place, so the caller also sees ignored items
 * moved to the end and restored items moved to the front.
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
import com.ixsara.task.ProtocolTask;
import com.ixsara.util.ApplicationUtil;
import com.ixsara.util.ManagerUtil;
import com.ixsara.util.StringUtil;

import java.io.File;
import java.util.List;

public class UpdateAdapter extends BaseAdapter {
	ProtocolTask task;

	List<ManagerData> mList;
	Context mContext;
	LayoutInflater mInflater;

	public class ViewHolder {
		public ImageView icon;
		public TextView label;
		public TextView size;
		public TextView version;
		public Button button;
		public Button buttonIgnore;
		public Button cancelIgnorebtn;
	}

	public UpdateAdapter(Context context, List<ManagerData> list) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mList = list;
	}

	@Override
	public int getCount() {
		// A null list is reported as zero rows.
		return (mList == null) ? 0 : mList.size();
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
		return mList.get(position).iLayoutType;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		ManagerData data = mList.get(position);

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.manageritem3, parent,false);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.manager_icon);
			holder.label = (TextView) convertView.findViewById(R.id.manager_label);
			holder.size = (TextView) convertView.findViewById(R.id.manager_datasize);
			holder.version = (TextView) convertView.findViewById(R.id.manager_versionname);
			holder.button = (Button) convertView.findViewById(R.id.manager_bt);
			holder.buttonIgnore = (Button) convertView.findViewById(R.id.manager_bt1);
			// Made visible once at inflation; refreshItemState then decides the final visibility
			// on every bind.
			holder.buttonIgnore.setVisibility(View.VISIBLE);
			holder.cancelIgnorebtn = (Button) convertView.findViewById(R.id.manager_bt2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		bindView(data, holder);

		// Alternates row backgrounds by position parity: position 4 gets list_even_bg and position
		// 5 gets list_odd_bg.
		if ((position & 1) == 0) {
			convertView.setBackgroundResource(R.drawable.list_even_bg);
		} else {
			convertView.setBackgroundResource(R.drawable.list_odd_bg);
		}
		return convertView;
	}

	private void bindView(final ManagerData data, final ViewHolder holder) {
		if(data.bmpPackageIcon == null){
			holder.icon.setImageResource(R.drawable.default_p_icon);
		} else {
			holder.icon.setImageBitmap(data.bmpPackageIcon);
		}

		holder.label.setText(data.strPackageLabel == null ? data.strPackageName : data.strPackageLabel);
		// The size text is computed once from the sum of cache, code and data sizes and stored
		// back on the data, so later binds reuse the stored string.
		if (data.strPackageSize == null) {
			data.strPackageSize = StringUtil.resultBitTranslate((data.lCacheSize + data.lCodeSize + data.lDataSize));
		}
		holder.size.setText(mContext.getString(R.string.tv_package_size) + data.strPackageSize);
		holder.version.setText(mContext.getString(R.string.tv_package_version2) + data.strPackageVersionName);

		refreshItemState(data, holder);

		// New listeners replace those left on a recycled row, so each click acts on the data bound
		// now. The buttons are unfocusable so the row itself stays clickable.
		holder.buttonIgnore.setFocusable(false);
		holder.buttonIgnore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only state 0 acts on an ignore click; every state then refreshes the row's
				// buttons.
				if (data.fileState == 0) {
					IgnoreButtonClick(data);
				} else if (data.fileState == 1) {
				} else if (data.fileState == 2) {
				} else if (data.fileState == 3) {
				} else if (data.fileState == 4) {
				} else if (data.fileState == 5) {
				} else if (data.fileState == 6) {
				}
				refreshItemState(data, holder);
			}
		});

		holder.button.setFocusable(false);
		holder.button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// In state 0 the package goes to ManagerUtil.checkAppSign with this adapter's
				// task. In state 3 the file built from path, name and extension is opened through
				// ApplicationUtil.openFile.
				if (data.fileState == 0) {
					ManagerUtil.checkAppSign(data, task);
				} else if (data.fileState == 1) {
				} else if (data.fileState == 2) {
				} else if (data.fileState == 3) {
					ApplicationUtil.openFile(mContext, new File(data.filePath + data.fileName + data.fileExtName), data);//安装
				} else if (data.fileState == 4) {
				} else if (data.fileState == 5) {
				} else if (data.fileState == 6) {
				}
				refreshItemState(data, holder);
			}
		});

		holder.cancelIgnorebtn.setFocusable(false);
		holder.cancelIgnorebtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Restoring applies only to an ignored row in state 0. It clears the flag, moves
				// the item to the top of the list, redraws the list and saves the data.
				if (data.isIgnore) {
					if (data.fileState == 0) {
						data.isIgnore = false;
						mList.remove(data);
						mList.add(0, data);
						UpdateAdapter.this.notifyDataSetChanged();
						ManagerUtil.saveDownloadData(data);
					}
				}
				refreshItemState(data, holder);
			}
		});
	}

	/**
	 * States 0 to 2 show the update controls, and state 3 switches the main button to install with
	 * ignore disabled and cancel-ignore hidden. States 4 to 6 change nothing here, so the views
	 * keep whatever they last showed.
	 */
	private void refreshItemState(ManagerData data, ViewHolder holder) {
		if (data.fileState == 0
				|| data.fileState == 1
				|| data.fileState == 2) {
			holder.button.setText(mContext.getString(R.string.bt_update));

			holder.buttonIgnore.setText(mContext.getString(R.string.bt_Ignore));
			holder.cancelIgnorebtn.setText(mContext.getString(R.string.bt_CancelIgnore));
			// isInDownload is checked before isIgnore, so a downloading row keeps update and
			// ignore visible but disabled even when it is marked ignored. Otherwise an ignored row
			// shows only cancel-ignore, and a pending update request disables both buttons.
			if (data.isInDownload) {
				System.out.println("data.isInDownload");
				holder.button.setEnabled(false);
				holder.buttonIgnore.setEnabled(false);
				
				holder.button.setVisibility(View.VISIBLE);
				holder.buttonIgnore.setVisibility(View.VISIBLE);
				holder.cancelIgnorebtn.setVisibility(View.GONE);
			} else {
				if (data.isIgnore) {
					System.out.println("data.isIgnore");
					holder.button.setVisibility(View.GONE);
					holder.buttonIgnore.setVisibility(View.GONE);
					holder.cancelIgnorebtn.setVisibility(View.VISIBLE);
				} else {
					if (data.isUpdataBtnRequesting) {
						System.out.println("data.isUpdataBtnRequesting");
						holder.button.setEnabled(false);
						holder.buttonIgnore.setEnabled(false);
						
						holder.button.setVisibility(View.VISIBLE);
						holder.buttonIgnore.setVisibility(View.VISIBLE);
						holder.cancelIgnorebtn.setVisibility(View.GONE);
					} else {
						System.out.println("refreshItemState===== else");
						holder.button.setEnabled(true);
						holder.buttonIgnore.setEnabled(true);
						
						holder.button.setVisibility(View.VISIBLE);
						holder.buttonIgnore.setVisibility(View.VISIBLE);
						holder.cancelIgnorebtn.setVisibility(View.GONE);
					}
				}
			}
			holder.button.setBackgroundResource(R.drawable.btn_green_bg);
			holder.buttonIgnore.setBackgroundResource(R.drawable.btn_ignore_bg);
			holder.cancelIgnorebtn.setBackgroundResource(R.drawable.btn_cancelignor_bg);
		} else if (data.fileState == 3) {
			holder.button.setEnabled(true);
			holder.button.setText(mContext.getString(R.string.bt_install));
			holder.button.setBackgroundResource(R.drawable.btn_install_bg_up);

			holder.buttonIgnore.setText(mContext.getString(R.string.bt_Ignore));
			holder.buttonIgnore.setEnabled(false);
			holder.buttonIgnore.setBackgroundResource(R.drawable.btn_ignore_bg);
			holder.cancelIgnorebtn.setVisibility(View.GONE);
			
			holder.button.setVisibility(View.VISIBLE);
			holder.buttonIgnore.setVisibility(View.VISIBLE);
		} else if (data.fileState == 4) {
		} else if (data.fileState == 5) {
		} else if (data.fileState == 6) {
		}
	}

	/**
	 * Marks the package as ignored and moves it to the end of the list. It then redraws the list,
	 * saves the change and records an IGNORE-UPDATE report item under the package name.
	 */
	private void IgnoreButtonClick(ManagerData data) {
		//加入到忽略
		data.isIgnore = true;
		mList.remove(data);
		mList.add(data);
		UpdateAdapter.this.notifyDataSetChanged();
		ManagerUtil.saveDownloadData(data);
		ApplicationUtil.addReportItemData("IGNORE-UPDATE",data.strPackageName,false);
	}
}
