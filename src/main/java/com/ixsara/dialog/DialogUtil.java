/*
 * Builds and shows full-screen popup menus of actions for a download task, keeping the current
 * PopupWindow and its kind in static fields. show picks a branch by dialog type. The download
 * types map to a state number, which getManagerDownload turns into two buttons joined by a
 * divider, each wired to the caller's listener. Tapping the popup's backdrop or pressing Back
 * calls dismiss, which closes whatever mDialog holds. Any exception raised inside show's switch is
 * caught there, and a LoginActivity caller is then finished.
 */
package com.ixsara.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.ixsara.R;
import com.ixsara.app.LoginActivity;

public class DialogUtil {
	/**
	 * Holds the only popup reference; show overwrites it and dismiss closes whatever it currently
	 * holds.
	 */
	private static PopupWindow mDialog;
	/**
	 * Kind of popup last built, 0 until the first build. getManagerDownload reuses mDialog only
	 * when this equals DIALOG_TYPE_MANAGERDOWNLOAD and mDialog is non-null.
	 */
	private static int mDialogType;
	/**
	 * Type codes passed to show are not contiguous, and SHARE is 0, so a caller passing an unset
	 * int lands on the SHARE case.
	 */
	public static final int DIALOG_TYPE_FEEDBACK = 1;
	public static final int DIALOG_TYPE_EXIT = 2;
	public static final int DIALOG_TYPE_WAIT = 3;
	public static final int DIALOG_TYPE_USERMENU = 4;
	public static final int DIALOG_TYPE_CAMERA = 5;
	public static final int DIALOG_TYPE_SHARE = 0;
	public static final int DIALOG_TYPE_NETWORKFAILED = 6;
	public static final int DIALOG_TYPE_MANAGERINSTALL = 7;
	public static final int DIALOG_TYPE_MANAGERUPDATE = 8;
	public static final int DIALOG_TYPE_MANAGERDOWNLOAD_ING = 9;
	public static final int DIALOG_TYPE_MANAGERFINISH = 10;
	public static final int DIALOG_TYPE_SERVERERROR = 13;
	public static final int DIALOG_TYPE_NETWORKERROR = 14;
	public static final int DIALOG_TYPE_NETWORKFAILEDNOTLOGIN = 15;
	public static final int DIALOG_TYPE_MANAGERDOWNLOAD = 25;
	public static final int DIALOG_TYPE_MANAGERDOWNLOADSTOP = 30;
	public static final int DIALOG_TYPE_MANAGERDOWNLOADRETRY = 31;
	public static final int DIALOG_TYPE_MANAGERDOWNLOADINTASLL = 32;
	public static final int DIALOG_TYPE_MANAGERUPDATEER = 50;
	//下载选项
	public static final int DOWNLOADOPERATION_STOP = 0;
	
	/**
	 * Shows the popup for type in root's window at Gravity.FILL with zero offsets. The six
	 * download types each build a fresh menu around listener, and a type matching no case does
	 * nothing.
	 */
	public static void show(Context context, int type, View root,
			View.OnClickListener listener) {
		// Everything in the switch runs under this try, so an inflate failure, a failed cast or a
		// show failure reaches the catch instead of propagating.
		try {
			switch (type) {
			case DIALOG_TYPE_SHARE:
				mDialog = null;
				mDialog.showAtLocation(root, Gravity.FILL, 0, 0);
				break;
			case DIALOG_TYPE_FEEDBACK:
				mDialog = null;
				mDialog.showAtLocation(root, Gravity.FILL, 0, 0);
				break;
			case DIALOG_TYPE_EXIT:
				mDialog = null;
				mDialog.showAtLocation(root, Gravity.FILL, 0, 0);
				break;
			case DIALOG_TYPE_WAIT:
				mDialog = null;
				mDialog.showAtLocation(root, Gravity.FILL, 0, 0);
				break;
			case DIALOG_TYPE_USERMENU:
				mDialog = null;
				mDialog.showAtLocation(root, Gravity.FILL, 0, 0);
				break;
			case DIALOG_TYPE_CAMERA:
				mDialog = null;
				mDialog.showAtLocation(root, Gravity.FILL, 0, 0);
				break;
			case DIALOG_TYPE_NETWORKFAILED:
				mDialog = null;
				mDialog.showAtLocation(root, Gravity.FILL, 0, 0);
				break;
			case DIALOG_TYPE_MANAGERINSTALL:
				mDialog = null;
				mDialog.showAtLocation(root, Gravity.FILL, 0, 0);
				break;
			case DIALOG_TYPE_MANAGERUPDATE:
				mDialog = null;
				mDialog.showAtLocation(root, Gravity.FILL, 0, 0);
				break;
			// Download types map to a button state: 25 to 2 (continue), 30 to 0 (start), 31 to 3
			// (retry), 32 to 4 (install), 50 to 5 (open and uninstall) and 9 to 1 (pause). Nulling
			// mDialog first forces getManagerDownload to rebuild, so the buttons match the
			// requested state.
			case DIALOG_TYPE_MANAGERDOWNLOAD:
				mDialog = null;
				mDialog = getManagerDownload(context, listener, 2);
				mDialog.showAtLocation(root, Gravity.FILL, 0, 0);
				break;
			case DIALOG_TYPE_MANAGERDOWNLOADSTOP:
				mDialog = null;
				mDialog = getManagerDownload(context, listener, 0);
				mDialog.showAtLocation(root, Gravity.FILL, 0, 0);
				break;
			case DIALOG_TYPE_MANAGERDOWNLOADRETRY:
				mDialog = null;
				mDialog = getManagerDownload(context, listener, 3);
				mDialog.showAtLocation(root, Gravity.FILL, 0, 0);
				break;
			case DIALOG_TYPE_MANAGERDOWNLOADINTASLL:
				mDialog = null;
				mDialog = getManagerDownload(context, listener, 4);
				mDialog.showAtLocation(root, Gravity.FILL, 0, 0);
				break;
			case DIALOG_TYPE_MANAGERUPDATEER:
				mDialog = null;
			mDialog = getManagerDownload(context, listener, 5);
				mDialog.showAtLocation(root, Gravity.FILL, 0, 0);
				break;
			case DIALOG_TYPE_MANAGERDOWNLOAD_ING:
				mDialog = null;
				mDialog = getManagerDownload(context, listener, 1);
				mDialog.showAtLocation(root, Gravity.FILL, 0, 0);
				break;
			case DIALOG_TYPE_MANAGERFINISH:
				mDialog = null;
				mDialog.showAtLocation(root, Gravity.FILL, 0, 0);
				break;
			case DIALOG_TYPE_SERVERERROR:
				mDialog = null;
				mDialog.showAtLocation(root, Gravity.FILL, 0, 0);
				break;
			case DIALOG_TYPE_NETWORKERROR:
				mDialog = null;
				mDialog.showAtLocation(root, Gravity.FILL, 0, 0);
				break;
			case DIALOG_TYPE_NETWORKFAILEDNOTLOGIN:
				mDialog = null;
				mDialog.showAtLocation(root, Gravity.FILL, 0, 0);
				break;
			}
		} catch (Exception e) {
			// Only a LoginActivity caller is finished; any other context is left as it is and the
			// exception is dropped.
			if(context instanceof LoginActivity)
			((Activity)context).finish();
		}
	}
	/**
	 * Returns the popup for one download task's actions, with state choosing which pair of labels
	 * appears. It builds only when the last popup was not a download menu or mDialog is null;
	 * otherwise it returns the existing popup unchanged, even if state differs.
	 */
	private static PopupWindow getManagerDownload(Context context,final View.OnClickListener listener,final int state){
		// show has already set mDialog to null, so calls from show always get a freshly built
		// menu.
		if (mDialogType != DIALOG_TYPE_MANAGERDOWNLOAD || mDialog == null) {
			View item = null;
			// 实例化
			View root = LayoutInflater.from(context).inflate(R.layout.dialog_list,
					null);
			// Makes the whole inflated layout, not just the buttons, dismiss on a tap or on Back.
			setBackView(root);
			LinearLayout dialog=(LinearLayout)root.findViewById(R.id.dialog_list);
			// Label resources indexed by the branches below: 0 continue, 1 pause, 2 start, 3
			// delete, 4 install, 5 retry, 6 open, 7 uninstall. For example, state 1 uses index 1
			// for pause and index 3 for delete.
			int[] stringId=new int[]{R.string.tv_operation_goon,R.string.tv_operation_pause,
					R.string.tv_operation_start,R.string.tv_operation_delete,R.string.tv_operation_install,
					R.string.tv_operation_retry,R.string.bt_open,R.string.bt_uninstall};
			// Each state from 0 to 5 adds an action button, a divider line and a second button, in
			// that order. Any other state leaves the list empty, so the popup shows only the
			// backdrop.
			if(state==0){
				//开始
				 item = LayoutInflater.from(context).inflate(R.layout.item_dialog,null);
				 // The root view of item_dialog must be a Button; otherwise the cast throws and
				 // show's catch handles it.
				 Button start=(Button)item;
				 start.setText(stringId[2]);
				 // Both buttons share this listener, so it must tell them apart by the clicked
				 // view, for example by its text.
				 start.setOnClickListener(listener);
				 dialog.addView(item);
				 //分割线
				item= LayoutInflater.from(context).inflate(R.layout.item_line,
						null);
				dialog.addView(item);

				//删除
				 item = LayoutInflater.from(context).inflate(R.layout.item_dialog,null);
				 Button btdelete=(Button)item;
				 btdelete.setText(stringId[3]);
				 btdelete.setOnClickListener(listener);
				 dialog.addView(item);
			}else	if(state==1){
				//暂停
				item = LayoutInflater.from(context).inflate(R.layout.item_dialog,null);
				Button stop=(Button)item;
				stop.setText(stringId[1]);
				stop.setOnClickListener(listener);
				dialog.addView(item);
				//分割线
				item= LayoutInflater.from(context).inflate(R.layout.item_line,
						null);
				dialog.addView(item);
				//删除
				item= LayoutInflater.from(context).inflate(R.layout.item_dialog,
						null);
				 Button btdelete=(Button)item;
				btdelete.setText(stringId[3]);
				 btdelete.setOnClickListener(listener);  
				dialog.addView(item);
			}else if(state==2){
				//继续
				item= LayoutInflater.from(context).inflate(R.layout.item_dialog,
						null);
				 Button goon=(Button)item;
				goon.setText(stringId[0]);
				 goon.setOnClickListener(listener);  
				dialog.addView(item);
				//分割线
				item= LayoutInflater.from(context).inflate(R.layout.item_line,
						null);
				dialog.addView(item);
				//删除
				 item = LayoutInflater.from(context).inflate(R.layout.item_dialog,null);
				 Button btdelete=(Button)item;
				 btdelete.setText(stringId[3]);
				 btdelete.setOnClickListener(listener);
				 dialog.addView(item);
			}else if(state==3){
				//重试
				item= LayoutInflater.from(context).inflate(R.layout.item_dialog,
						null);
				 Button retry=(Button)item;
				retry.setText(stringId[5]);
				 retry.setOnClickListener(listener);  
				dialog.addView(item);
				//分割线
				item= LayoutInflater.from(context).inflate(R.layout.item_line,
						null);
				dialog.addView(item);
				//删除
				 item = LayoutInflater.from(context).inflate(R.layout.item_dialog,null);
				 Button btdelete=(Button)item;
				 btdelete.setText(stringId[3]);
				 btdelete.setOnClickListener(listener);
				 dialog.addView(item);
			}else if(state==4){
				//安装
				item= LayoutInflater.from(context).inflate(R.layout.item_dialog,
						null);
				 Button install=(Button)item;
				install.setText(stringId[4]);
				 install.setOnClickListener(listener);  
				dialog.addView(item);
				//分割线
				item= LayoutInflater.from(context).inflate(R.layout.item_line,
						null);
				dialog.addView(item);
				//删除
				 item = LayoutInflater.from(context).inflate(R.layout.item_dialog,null);
				 Button btdelete=(Button)item;
				 btdelete.setText(stringId[3]);
				 btdelete.setOnClickListener(listener);
				 dialog.addView(item);
			}else if(state==5){
				//打开
				item= LayoutInflater.from(context).inflate(R.layout.item_dialog,
						null);
				 Button open=(Button)item;
				open.setText(stringId[6]);
				 open.setOnClickListener(listener);  
				dialog.addView(item);
				//分割线
				item= LayoutInflater.from(context).inflate(R.layout.item_line,
						null);
				dialog.addView(item);
				//卸载
				 item = LayoutInflater.from(context).inflate(R.layout.item_dialog,null);
				 Button uninstall=(Button)item;
				 uninstall.setText(stringId[7]);
				 uninstall.setOnClickListener(listener);
				 dialog.addView(item);
			}
			// Full size in both directions and focusable (the fourth argument), so the popup
			// covers the screen and receives key events, including the Back press handled in
			// setBackView.
			mDialog = new PopupWindow(root, LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT, true);
			mDialog.setAnimationStyle(R.style.anim_dialog);
		}
		// Set even when nothing was rebuilt, so the next call can reuse this popup while mDialog
		// stays non-null.
		mDialogType = DIALOG_TYPE_MANAGERDOWNLOAD;
		return mDialog;                                                                                                                                                                                     
		
	}
	
	/** 监听 **/
	private static void setBackView(View dialog) {
		// A tap that no child button consumes reaches the root and closes the popup.
		dialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		dialog.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Checking for ACTION_DOWN reacts once per press rather than again on key-up;
				// returning true keeps Back from also reaching the activity.
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					dismiss();
					return true;
				}
				return false;
			}
		});
		// Focus lets the root receive the key events that the Back listener needs.
		dialog.setFocusable(true);
		dialog.setFocusableInTouchMode(true);
	}
	
	/**
	 * Does nothing when no popup exists or it is already hidden; the reference is kept, so
	 * getManagerDownload may reuse it.
	 */
	public static void dismiss() {
		if (mDialog != null)
			if(mDialog.isShowing())
			mDialog.dismiss();
	}

	/** 屏幕高度减去主视图高度 **/
	private static int getScreemTop(Activity activity) {
		// Display height minus the height of the manager_main view, for example 1280 - 1180 = 100
		// pixels. The activity must contain that view, and before layout its height reads 0, which
		// returns the full display height.
		View view = activity.findViewById(R.id.manager_main);
		return activity.getWindowManager().getDefaultDisplay()
				.getHeight()
				- view.getHeight();
	}
}
