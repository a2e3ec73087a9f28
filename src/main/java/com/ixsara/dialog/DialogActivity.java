/*
 * Shows one modal screen for network errors, protocol errors, pushed messages, app self-update and
 * signature conflicts, chosen by an int type passed in the launching intent. Static factory
 * methods build that intent, and init() reads its extras and calls show(), which sets the title,
 * content, icon and button listeners for the type and then calls updateViews() to apply them. The
 * self-update path starts an UpdateAsyncTask, then polls its shared ManagerData once a second from
 * a Timer thread and forwards progress to mHandler on the main thread. The instance registers with
 * PageData while alive so app-wide refresh actions can close it.
 */
package com.ixsara.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsara.R;
import com.ixsara.app.MainTabActivity;
import com.ixsara.app.ProductDetailActivity;
import com.ixsara.app.ProductsListActivity;
import com.ixsara.bean.AtomData;
import com.ixsara.bean.ConfigData;
import com.ixsara.bean.ManagerData;
import com.ixsara.bean.MessageData;
import com.ixsara.bean.PageData;
import com.ixsara.inter.MainInterface;
import com.ixsara.net.NetworkUtil;
import com.ixsara.task.UpdateAsyncTask;
import com.ixsara.util.AppStoreUtil;
import com.ixsara.util.ApplicationUtil;
import com.ixsara.util.ManagerUtil;
import com.ixsara.util.MessageUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class DialogActivity extends Activity implements MainInterface {

	/**
	 * Log tag shared by every log call in this class.
	 */
	private static final String tag = "DialogActivity";

	/**
	 * Intent extra keys written by the static factories and read back in init() and show().
	 */
	private static final String TYPE = "type";
	private static final String MESSAGE = "message";
	private static final String CONTENT = "content";
	private static final String URL = "url";
	private static final String EXTRA_PACKAGE_NAME = "package_name";

	/**
	 * Dialog kinds handled by show(); an intent without a type yields 0, which matches no case, so
	 * only the defaults and updateViews() apply.
	 */
	private static final int TYPE_NETWORK_ERROR = 1;
	private static final int TYPE_NETWORK_ERROR_EXIT = 2;
	private static final int TYPE_PROTOCOL_ERROR = 3;
	private static final int TYPE_MESSAGE = 4;
	private static final int TYPE_UPDATE_PROMPT = 5;
	private static final int TYPE_UPDATE_PROGRESS = 6;
	private static final int TYPE_UPDATE_ERROR_NET = 7;
	private static final int TYPE_UPDATE_ERROR_DOWN = 8;
	private static final int TYPE_BOOT_STARTING = 9;
	private static final int TYPE_SIGN = 10;

	LayoutInflater inflater;
	Context mContext;
	Dialog mDialog;
	TextView mTitleView;
	TextView mTitleLineView;
	Button mButton1;
	Button mButton2;
	TextView mContentView;
	ImageView mIconView;
	ProgressBar mUpdateBar;

	int mType;
	MessageData mMessageData;
	String mTitle;
	String mContent;
	int mIcon;
	String mUpdateUrl;

	/**
	 * Consulted by onBackPressed(); it is set to false for the download screen and for a forced
	 * update prompt, and nothing sets it back to true afterwards.
	 */
	boolean isCancelable = true;

	UpdateAsyncTask mUpdateTask;
	ManagerData mUpdateData;
	Timer mTimer;

	/**
	 * Maps the icon code carried by a MessageData to a drawable; codes not in the map keep the
	 * default icon chosen at the start of show().
	 */
	static HashMap<String, Integer> sIconMap = new HashMap<String, Integer>(5);
	static {
		sIconMap.put("11", R.drawable.ic_notification_11);
		sIconMap.put("12", R.drawable.ic_notification_12);
		sIconMap.put("13", R.drawable.ic_notification_13);
		sIconMap.put("14", R.drawable.ic_notification_14);
		sIconMap.put("15", R.drawable.ic_notification_15);
	}

	/**
	 * Starting an activity from a non-Activity context such as a service or receiver requires
	 * FLAG_ACTIVITY_NEW_TASK, so the flag is added only in that case.
	 */
	private static Intent getIntent(Context context, int type) {
		Intent intent = new Intent(context, DialogActivity.class);
		if (!(context instanceof Activity))
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(TYPE, type);
		return intent;
	}

	public static void showNetError(Context context) {
		final Intent intent = getIntent(context, TYPE_NETWORK_ERROR);
		context.startActivity(intent);
	}

	public static void showNetErrorExit(Context context) {
		final Intent intent = getIntent(context, TYPE_NETWORK_ERROR_EXIT);
		context.startActivity(intent);
	}

	public static void showProtocolError(Context context) {
		final Intent intent = getIntent(context, TYPE_PROTOCOL_ERROR);
		context.startActivity(intent);
	}

	/**
	 * Unlike the other factories, this one returns the intent without starting it and always sets
	 * NEW_TASK, whatever kind of context is passed in.
	 */
	public static Intent getMessage(Context context, MessageData msg) {
		final Intent intent = new Intent(context, DialogActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(TYPE, TYPE_MESSAGE);
		intent.putExtra(MESSAGE, msg);
		return intent;
	}

	public static void showUidNull(Context context) {
		final Intent intent = getIntent(context, TYPE_BOOT_STARTING);
		context.startActivity(intent);
	}

	public static void showUpdatePrompt(Context context, String content,
										String url) {
		final Intent intent = getIntent(context, TYPE_UPDATE_PROMPT);
		intent.putExtra(CONTENT, content);
		intent.putExtra(URL, url);
		context.startActivity(intent);
	}

	public static void showUpdateProgress(Context context, String url) {
		final Intent intent = getIntent(context, TYPE_UPDATE_PROGRESS);
		intent.putExtra(URL, url);
		context.startActivity(intent);
	}

	/**
	 * The message text is built here and carried in CONTENT, and the TYPE_SIGN case in show()
	 * reads it back unchanged from the intent.
	 */
	public static void showSignDifferent(Context context, String appName,
										 String packageName) {
		final Intent intent = getIntent(context, TYPE_SIGN);
		String content = "你好，" + appName
				+ "版本签名不一致，需卸载旧版后更新，同时会删除您旧版的数据，您是否需要进行此项操作？";
		intent.putExtra(CONTENT, content);
		intent.putExtra(EXTRA_PACKAGE_NAME, packageName);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers for PageData refresh callbacks (see refresh()); onDestroy() removes the
		// registration again.
		PageData.addMainInterface(this);
		inflater = LayoutInflater.from(this);
		mContext = this;
		setContentView(R.layout.dialog);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		init();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		mIconView = (ImageView) findViewById(R.id.dialog_icon);
		mTitleView = (TextView) findViewById(R.id.dialog_title);
		mTitleLineView = (TextView) findViewById(R.id.title_line);
		mContentView = (TextView) findViewById(R.id.dialog_content);
		mUpdateBar = (ProgressBar) findViewById(R.id.dialog_progressbar);
		mButton1 = (Button) findViewById(R.id.dialog_positive);
		mButton2 = (Button) findViewById(R.id.dialog_negative);
		// Both buttons start unclickable, and setOnClickListener makes a view clickable, so
		// updateViews() ends up showing only the buttons that show() gave a listener.
		mButton1.setClickable(false);
		mButton2.setClickable(false);
		init();
	}

	@Override
	protected void onDestroy() {
		PageData.removeMainInterface(this);
		if (mDialog != null && mDialog.isShowing())
			mDialog.dismiss();
		if (mUpdateTask != null)
			cancelUpdate();
		// Closing a non-forced update prompt by any route marks the update as cancelled and lets
		// MessageUtil go on with its pending message handling.
		if (mType == TYPE_UPDATE_PROMPT && !PageData.updateForce) {
			PageData.isCancleUpdate = true;
			MessageUtil.handleMessage(mContext);
		}
		super.onDestroy();
	}

	/**
	 * Reads every extra from the current intent each time it runs, so values from a previous
	 * intent never carry over when onNewIntent() calls it.
	 */
	public void init() {
		mType = getIntent().getIntExtra(TYPE, 0);
		mMessageData = (MessageData) getIntent().getSerializableExtra(MESSAGE);
		mContent = getIntent().getStringExtra(CONTENT);
		mUpdateUrl = getIntent().getStringExtra(URL);
		show(mType);
	}

	@Override
	public void refresh(int action, String packageName) {
		Log.e(tag, "refresh-action" + action);
		if (action == ConfigData.ACTION_CONNECT
				&& (mType == TYPE_NETWORK_ERROR || mType == TYPE_NETWORK_ERROR_EXIT)) {
			finish();
		} else if (action == ConfigData.ACTION_EXITAPPSTORE) {
			Log.e(tag, "refresh-action" + action);
			finish();
		}
	}

	/**
	 * Keeps the last computed percentage between show() calls, so a retry after a failure first
	 * shows the old value until the timer reports new progress.
	 */
	int mUpdateProgress = 0;

	/**
	 * The Handler is created while the activity is being constructed on the main thread, so timer
	 * messages handled here can touch views; what 1 is progress, 2 is done and 3 is failure.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					// The percentage is computed with a 100L factor, so the multiplication runs in
					// long; for example 512 of 2048 bytes gives 51200 / 2048 = 25, and a zero file
					// size gives 0 instead of dividing by zero.
					mUpdateProgress = mUpdateData.fileSize == 0 ? 0
							: (int) (mUpdateData.fileDownloadSize * 100L / mUpdateData.fileSize);
					mContentView.setText("下载进度：" + mUpdateProgress + "/100");
					mUpdateBar.setSecondaryProgress(mUpdateProgress);
					break;
				case 2:
					mUpdateBar.setSecondaryProgress(100);
					// This path matches the one built from getUpdateData(): the app name plus
					// ".apk" under the app's files directory.
					File file = new File(getFilesDir().getAbsolutePath() + "/"
							+ mUpdateData.fileName + mUpdateData.fileExtName);

					ApplicationUtil.openFileByexit(getApplicationContext(),
							file, null);
					if (mTimer != null)
						mTimer.cancel();

					// After the installer is opened, the timer is stopped, the store is exited and
					// this screen closes.
					AppStoreUtil.exitAppStore(mContext);
					finish();
					break;

				case 3:
					show(TYPE_UPDATE_ERROR_DOWN);
					if (mTimer != null)
						mTimer.cancel();
					break;
				default:
					break;
			}
		}

	};

	/**
	 * Each call starts over from the default icon and sets mType first, so nested calls such as
	 * falling back to TYPE_UPDATE_ERROR_NET leave the newest type in place when the outer call
	 * reaches updateViews().
	 */
	private void show(int type) {
		mType = type;
		mIcon = R.drawable.menu_feedback_icon;
		switch (type) {
			case TYPE_NETWORK_ERROR:// 无网络连接
			case TYPE_NETWORK_ERROR_EXIT:
				mTitle = "连接失败";
				mContent = "应用程序需要网络接入。启动移动网络或WLAN下载数据。";

				mButton1.setText("确定");
				mButton2.setText("取消");

				mButton1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivityForResult(new Intent(
								Settings.ACTION_SETTINGS), 1);
						finish();
					}

				});
				mButton2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The captured type tells the two network variants apart, so only the EXIT
						// variant closes the whole store when the user cancels.
						if (type == TYPE_NETWORK_ERROR_EXIT)
							AppStoreUtil.exitAppStore(mContext);
						finish();
					}

				});
				break;

			case TYPE_PROTOCOL_ERROR:// 协议解析不兼容
				mTitle = "连接失败";
				// Only the confirm button gets a listener, so this dialog shows a single button,
				// and pressing it always exits the store.
				mContent = AtomData.content;

				mButton1.setText("确定");

				mButton1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						AppStoreUtil.exitAppStore(mContext);
						finish();
					}

				});
				break;

			case TYPE_MESSAGE:
				// Plain text messages get only the second button, used as the confirm button;
				// every other message type shows its own button name on mButton1, which leads to
				// onMessageOK().
				if (sIconMap.containsKey(mMessageData.icon))
					mIcon = sIconMap.get(mMessageData.icon);
				mTitle = mMessageData.name;
				mContent = mMessageData.content;
				String msgType = mMessageData.type;
				if ("POP_TXT".equals(msgType) || "SYS_TXT".equals(msgType)) {
					mButton2.setText("确认");
					mButton2.setOnClickListener(onMessageCancelListener);
				} else {
					mButton1.setText(mMessageData.buttonName);
					mButton2.setText("取消");
					mButton1.setOnClickListener(mMessageOKListener);
					mButton1.setVisibility(View.VISIBLE);
					mButton2.setOnClickListener(onMessageCancelListener);
				}
				break;

			case TYPE_UPDATE_PROMPT:// 升级提醒
				mTitle = "升级提醒";
				mButton1.setText("确定");
				mButton2.setText("取消");
				// Sets PageData.updateStatus to 1 while the prompt is showing and to 2 once the
				// download starts below.
				PageData.updateStatus = 1;
				if (PageData.updateForce)
					setCancelable(false);
				mButton1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Confirming makes the update forced, so leaving the prompt afterwards
						// skips the cancellation handling in onDestroy() and the download screen
						// cannot be dismissed.
						PageData.updateForce = true;
						show(TYPE_UPDATE_PROGRESS);
					}
				});
				mButton2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (PageData.updateForce)
							AppStoreUtil.exitAppStore(mContext);
						finish();
					}
				});
				break;

			case TYPE_UPDATE_PROGRESS:
				Log.e(tag, "TYPE_UPDATE_PROGRESS");
				setCancelable(false);
				mUpdateBar.setVisibility(View.VISIBLE);
				PageData.updateStatus = 2;
				mTitle = "下载中";
				mContent = "下载进度：" + mUpdateProgress + "/100";
				// Making mButton1 unclickable again hides it in updateViews(), even if an earlier
				// screen had given it a listener.
				mButton1.setClickable(false);
				mButton2.setText("取消");
				mButton2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						cancelUpdate();
						AppStoreUtil.exitAppStore(mContext);
					}
				});
				// startUpdate() returns false when there is no network, and then this call is
				// replaced by the network-error screen instead of starting the timer.
				if (startUpdate()) {
					runTimerStart();
				} else {
					show(TYPE_UPDATE_ERROR_NET);
				}
				break;

			case TYPE_UPDATE_ERROR_NET:
			case TYPE_UPDATE_ERROR_DOWN:
				mTitle = "升级失败";

				if (type == TYPE_UPDATE_ERROR_NET) {
					mContent = getString(R.string.alert_updatefailed_net);
				} else if (type == TYPE_UPDATE_ERROR_DOWN) {
					mContent = getString(R.string.alert_updatefailed_error);
				}
				mButton1.setText("重试");
				mButton2.setText("取消");

				mButton1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Retrying runs the whole download screen again, so a new task and a new
						// timer replace the old ones.
						show(TYPE_UPDATE_PROGRESS);
					}

				});
				mButton2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						AppStoreUtil.exitAppStore(mContext);
					}

				});
				break;

			case TYPE_BOOT_STARTING:
				mTitle = "提示";
				mContent = getString(R.string.alert_bootprop);

				mButton1.setText("确定");
				mButton2.setText("取消");

				mButton1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Finishes first, then launches this app's own package through
						// ApplicationUtil.
						finish();
						ApplicationUtil.runProgram(getApplicationContext(),
								getPackageName());
					}
				});
				mButton2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
				break;

			case TYPE_SIGN:
				mTitle = "更新提示";
				mContent = getIntent().getStringExtra(CONTENT);

				mButton1.setText("确定");
				mButton2.setText("取消");
				final String packageName = getIntent().getStringExtra(
						EXTRA_PACKAGE_NAME);
				mButton1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Uninstalls only when ManagerUtil has update data for the package; isdlg
						// is set on that record before the uninstall starts, and the dialog closes
						// either way.
						ManagerData data = ManagerUtil
								.getUpdataData(packageName);
						if (data != null) {
							data.isdlg = true;
							ManagerUtil.unInstallforUodate(packageName);
						}
						finish();
					}
				});

				mButton2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Declining notifies every registered MainInterface with ACTION_MANAGER
						// and the package, so other screens can refresh their state for it.
						PageData.refreshMainInterface(ConfigData.ACTION_MANAGER, packageName);
						finish();
					}
				});
				break;
		}
		updateViews();
	}

	/**
	 * Applies the fields that show() prepared; an empty title hides the title and its divider
	 * line, and an empty content leaves the previous text in place.
	 */
	void updateViews() {
		if (mIcon != 0) {
			mIconView.setImageResource(mIcon);
			mIconView.setVisibility(View.VISIBLE);
		} else {
			mIconView.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(mTitle)) {
			mTitleView.setText(mTitle);
		} else {
			mTitleView.setVisibility(View.GONE);
			mTitleLineView.setVisibility(View.GONE);
		}
		if (mType == TYPE_UPDATE_PROGRESS) {
			mUpdateBar.setVisibility(View.VISIBLE);
			Log.e(tag, "mUpdateBar:VISIBLE");
		} else {
			mUpdateBar.setVisibility(View.GONE);
			Log.e(tag, "mUpdateBar:GONE");
		}

		if (!TextUtils.isEmpty(mContent))
			mContentView.setText(mContent);
		// Button visibility follows clickability, which comes from the listeners set in show()
		// rather than from the button text.
		if (mButton1.isClickable()) {
			mButton1.setVisibility(View.VISIBLE);
		} else {
			mButton1.setVisibility(View.GONE);
		}

		if (mButton2.isClickable()) {
			mButton2.setVisibility(View.VISIBLE);
		} else {
			mButton2.setVisibility(View.GONE);
		}
	}

	View.OnClickListener mMessageOKListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			onMessageOK();
		}

	};

	View.OnClickListener onMessageCancelListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}

	};

	/**
	 * Dispatches on the message type, treating POP_ and SYS_ prefixes the same, and always
	 * finishes at the end, even when the action fails or does nothing.
	 */
	private void onMessageOK() {
		String msgType = mMessageData.type;
		Log.i(tag, "msgType:" + msgType);
		if ("POP_LINK".equals(msgType) || "SYS_LINK".equals(msgType)) {
			String url = mMessageData.value;
			if (!TextUtils.isEmpty(url)) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(url));
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if ("POP_RESDETAIL".equals(msgType)
				|| "SYS_RESDETAIL".equals(msgType)) {
			// When the main tab screen is already up, the detail page is opened directly;
			// otherwise MainTabActivity is started with the whole message so it can handle it.
			if (MessageUtil.isMainTabShow) {
				final Intent intent = new Intent(this,
						ProductDetailActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("product_id",
						mMessageData.param);
				intent.putExtra("statisticparam",
						mMessageData.statisticparam);
				startActivity(intent);
			} else {
				final Intent intent = new Intent(this, MainTabActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("msg", mMessageData);
				startActivity(intent);
			}
		} else if ("POP_RESLIST".equals(msgType)
				|| "SYS_RESLIST".equals(msgType)) {
			if (MessageUtil.isMainTabShow) {
				final Intent intent = new Intent(this,
						ProductsListActivity.class);
				intent.putExtra("action", "serlist");
				intent.putExtra("tabId",
						mMessageData.value);
				intent.putExtra("title",
						mMessageData.param);
				startActivity(intent);
			} else {
				final Intent intent = new Intent(this, MainTabActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("msg", mMessageData);
				startActivity(intent);
			}
		} else if ("POP_TXT".equals(msgType) || "SYS_TXT".equals(msgType)) {
			// plain text messages need no action
		} else if ("POP_OPENAPP".equals(msgType)
				|| "SYS_OPENAPP".equals(msgType)) {
			// When the app is not installed and the main tab is showing, the app is added to
			// downloads as a fresh download rather than an update; otherwise the message, read
			// again from the current intent, is handed to MainTabActivity.
			String packageName = mMessageData.res.strPackageName;
			if (MessageUtil.isMainTabShow) {
				final boolean isInstall = AppStoreUtil.isInstallApp(this,
						packageName);
				if (isInstall) {
					AppStoreUtil.startApp(this, mMessageData);
				} else {
					Toast.makeText(this, "无法打开该应用，已为您加载到下载列表", Toast.LENGTH_SHORT)
							.show();
					ManagerData md = ManagerUtil
							.getManagerData(mMessageData.res);
					md.isUpdateData = false;
					ManagerUtil.addDownload(md, null);
				}
			} else {
				boolean isInstall = AppStoreUtil.isInstallApp(this,
						packageName);
				if (isInstall) {
					AppStoreUtil.startApp(this, mMessageData);
				} else {
					Intent intent = new Intent(this, MainTabActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					MessageData msg = (MessageData) getIntent()
							.getSerializableExtra(MESSAGE);
					intent.putExtra("msg", msg);
					startActivity(intent);
				}
			}
		}
		finish();
	}

	/**
	 * The ManagerData is kept in mUpdateData because the timer reads its fileState and sizes while
	 * the task runs.
	 */
	private boolean startUpdate() {
		boolean result = false;
		if (NetworkUtil.isNetWorking(this)) {
			result = true;
			mUpdateData = getUpdateData();
			mUpdateTask = new UpdateAsyncTask(this);
			mUpdateTask.execute(mUpdateData);
		}
		return result;
	}

	private ManagerData getUpdateData() {
		ManagerData data = new ManagerData();
		data.fileName = getString(R.string.app_name);
		data.fileExtName = ".apk";
		// The download address comes from PageData.updateUrl; the URL extra read in init() is not
		// used here.
		data.fileUrl = PageData.updateUrl;
		return data;
	}

	/**
	 * Stops both the download task and its polling timer, so no more progress messages reach
	 * mHandler.
	 */
	private void cancelUpdate() {
		mUpdateTask.cancel(true);
		mTimer.cancel();
	}

	/**
	 * Any previous timer is cancelled first, so a retry never leaves two pollers running; polling
	 * starts after one second and repeats every second.
	 */
	private void runTimerStart() {
		if (mTimer != null) {
			mTimer.cancel();
		}

		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				// fileState: 1 downloading, 3 completed, 2 failed
				if (mUpdateData.fileState == 1) {
					Message msg = new Message();
					msg.what = 1;
					mHandler.sendMessage(msg);
				} else if (mUpdateData.fileState == 3) {
					Message msg = new Message();
					msg.what = 2;
					mHandler.sendMessage(msg);
					// The timer stops itself once a terminal state has been posted, so the handler
					// gets only one done or failure message.
					mTimer.cancel();
				} else if (mUpdateData.fileState == 2) {
					Message msg = new Message();
					msg.what = 3;
					mHandler.sendMessage(msg);
					mTimer.cancel();
				}
			}
		}, 1000L, 1000L);
	}

	private void setCancelable(boolean isCancelable) {
		this.isCancelable = isCancelable;
	}

	@Override
	public void onBackPressed() {
		Log.e(tag, "isCancelable:" + isCancelable);
		if (isCancelable) {
			super.onBackPressed();
		}
	}

	@Override
	public void finish() {
		Log.e(tag, "type:" + mType);
		super.finish();
	}
}
