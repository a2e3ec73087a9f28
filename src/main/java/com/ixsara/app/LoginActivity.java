/*
 * Shows a start screen that prepares local settings, sends a login request and then opens
 * MainTabActivity no sooner than one second after onCreate. init loads update preferences, checks
 * external storage and the shortcut flag, restores Atom data and gets the database helper, and
 * onResume starts the ProtocolTask. The task listener either schedules the launch, shows an error
 * dialog, or still launches when ConfigData.mds is not blank. Every launch goes through mHandler
 * as a WHAT_DELAY_LAUNCH message, which onDestroy removes while also cancelling the task.
 */
package com.ixsara.app;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.ixsara.R;
import com.ixsara.bean.AtomData;
import com.ixsara.bean.ConfigData;
import com.ixsara.bean.PageData;
import com.ixsara.bean.TabData;
import com.ixsara.db.DataBaseHelper;
import com.ixsara.dialog.DialogActivity;
import com.ixsara.inter.MainInterface;
import com.ixsara.protocol.Parse;
import com.ixsara.protocol.Request;
import com.ixsara.task.ProtocolTask;
import com.ixsara.util.AppStoreUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends AnalyticsActivity implements MainInterface {

	private static final String tag = "LoginActivity";
	/**
	 * Message code for the delayed launch; onResume checks for it so no second login starts while
	 * a launch is pending.
	 */
	private static final int WHAT_DELAY_LAUNCH = 0;

	// 跳转首页前的最短等待时长
	private long mDelayMillis = 1000;
	// 当前Activity打开的时间
	private long startTime;

	DataBaseHelper dh;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_login);

		PageData.addMainInterface(this);
		// Taken after super.onCreate and before init, so time spent in init counts toward the
		// one-second minimum in toMain.
		startTime = System.currentTimeMillis();

		init();
	}

	@Override
	protected void onResume() {
		// This also runs right after onCreate, when task is still null, so this check is where the
		// first login request is sent.
		super.onResume();
		// A new login request is sent when this screen returns to the foreground (e.g. from the
		// network settings) with no login running and no launch pending.
		if (!mHandler.hasMessages(WHAT_DELAY_LAUNCH)
				&& (task == null || task.getStatus() == AsyncTask.Status.FINISHED))
			sendLoginProtocol();
	}

	@Override
	protected void onDestroy() {
		// Cancels a running login and a pending delayed launch, so a destroyed screen cannot still
		// open MainTabActivity.
		if (task != null)
			task.cancel(true);
		mHandler.removeMessages(WHAT_DELAY_LAUNCH);
		PageData.removeMainInterface(this);
		super.onDestroy();
	}

	/**
	 * 初始化数据
	 */
	public void init() {
		// 下载状态
		PageData.updateStatus = 0;

		// 加载更新配置
		AppStoreUtil.loadUpdatePreferences(this);
		// 检查sd卡状态
		checkSdCard();
		// 检查是否有生成快捷方式
		checkShortcut();
		// 获取Atom数据
		AppStoreUtil.initAtom(this);

		// 初始化数据库
		dh = DataBaseHelper.getInstance(this);
	}

	/**
	 * 发送登陆协议
	 */
	private void sendLoginProtocol() {
		// A new task is built for every request, since an AsyncTask instance can execute only
		// once.
		task = new ProtocolTask();
		task.setListener(taskListener);
		task.execute(new String[] { "login", Request.Login() });
	}

	private ProtocolTask task;
	private ProtocolTask.TaskListener taskListener = new ProtocolTask.TaskListener() {

		@Override
		public void onPostExecute(InputStream is) {

			// AtomData.state is read right after parsing; on state "1" the Atom preferences are
			// saved and the parsed list goes to the database.
			final ArrayList<TabData> list = Parse.Login(is);

			// 返回成功
			if (AtomData.state.equals("1")) {
				// 保存Atom
				AppStoreUtil.saveAtomPreferences(getApplicationContext());
				// 更新数据库
				new Thread(new Runnable() {

					@Override
					public void run() {
						// updateDB runs on its own thread, and toMain below does not wait for it,
						// so the next screen may open while the database is still being written.
						updateDB(list);
					}
				}).start();
				// 跳转首页
				toMain();
			}
			// 返回错误
			else {
				// For any state other than "1", the app still launches when ConfigData.mds is not
				// blank after trimming; otherwise the protocol error dialog opens and no launch is
				// scheduled.
				if (!ConfigData.mds.trim().equals("")) {
					toMain();
				} else {
					showDataError();
				}
			}

		};

		// 网络异常
		@Override
		public void onNetworkingFailed() {
			Log.i(tag, "ConfigData.mds" + ConfigData.mds);
			// Same fallback as for a failed state, but with the network error dialog.
			if (!ConfigData.mds.trim().equals("")) {
				toMain();
			} else {
				showNetError();
			}

		};

		// 网络连接失败
		@Override
		public void onNetworkingError() {
			if (!ConfigData.mds.trim().equals("")) {
				toMain();
			} else {
				showNetError();
			}

		};
	};

	/**
	 * 显示网络异常
	 */
	private void showNetError() {
		// The isFinishing check keeps a screen that is already closing from opening the dialog.
		if (!isFinishing()) {
			DialogActivity.showNetErrorExit(this);
		}
	}

	/**
	 * 显示数据异常
	 */
	private void showDataError() {
		if (!isFinishing()) {
			DialogActivity.showProtocolError(this);
		}
	}

	/**
	 * 更新数据库
	 */
	private void updateDB(List<TabData> list) {

		// 已有本地数据时才更新
		if (!TextUtils.isEmpty(ConfigData.mds)) {
			// Runs only when ConfigData.mds is non-empty; product and tab data are removed before
			// the parsed list is saved.
			dh.removeProductData();
			dh.removeProductData();

			dh.removeTabData();
			dh.saveTabData(list);
		}

	}

	/**
	 * MainActivity跳转管理
	 */
	private void toMain() {
		long t = System.currentTimeMillis();
		// Remaining wait, for example with mDelayMillis 1000: a reply 300 ms after onCreate gives
		// dt 700 and a delayed message, and a reply after 1500 ms gives dt -500, so the message is
		// sent at once.
		long dt = mDelayMillis - (t - startTime);
		if (dt > 0)
			mHandler.sendEmptyMessageDelayed(WHAT_DELAY_LAUNCH, dt);
		else
			mHandler.sendEmptyMessage(WHAT_DELAY_LAUNCH);
	}

	public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_DELAY_LAUNCH:
				// 判断app是否首次启动
				if (PageData.isFristGuide) {
					PageData.isFristGuide = false;
					// 保存更新配置
					AppStoreUtil.saveUpdatePreferences(getApplicationContext());
					// 跳转首页
					Intent in = new Intent(getApplicationContext(),
							MainTabActivity.class);
					// MainTabActivity starts before FristGuideActivity, so the guide opens on top
					// and the main screen is under it once the guide closes.
					startActivity(in);
					// 跳转至引导页
					Intent intent = new Intent(getApplicationContext(),
							FristGuideActivity.class);
					startActivity(intent);
					// finish takes the login screen off the back stack, so Back does not return to
					// it.
					finish();
				} else {
					Intent intent = new Intent(getApplicationContext(),
							MainTabActivity.class);
					startActivity(intent);
					finish();
				}
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	@Override
	public void refresh(int action, String packageName) {
		// 检测通知
		if (action == ConfigData.ACTION_EXITAPPSTORE) {
			// Closes this screen when ACTION_EXITAPPSTORE arrives through PageData; other actions
			// and packageName are ignored.
			finish();
		}
	}

	/**
	 * 添加快捷方式
	 * 
	 * @param context
	 */
	public void addShortCut(Context context) {
		// 创建快捷方式的Intent
		Intent shortcutintent = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");
		// 不允许重复创建
		shortcutintent.putExtra("duplicate", false);
		// 需要显示的名称
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getResources()
				.getString(R.string.app_name));
		// 快捷图片
		Intent.ShortcutIconResource icon = Intent.ShortcutIconResource.fromContext(this,
				R.mipmap.ic_launcher);
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);

		// 点击快捷图片，运行的程序主入口
		Intent intent = new Intent(Intent.ACTION_MAIN);
		// With ACTION_MAIN and CATEGORY_LAUNCHER, these flags let the shortcut start the app the
		// way a launcher icon does.
		intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		// 点击快捷方式后即将跳转的界面
		intent.setClass(context, LoginActivity.class);
		System.out.println("createIcon");
		// 发送广播
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
		// Broadcasts the install request to the launcher; the "duplicate" extra set to false asks
		// it not to add a second copy.
		context.sendBroadcast(shortcutintent);
	}

	/**
	 * 检查是否存在快捷方式
	 */
	private void checkShortcut() {
		// 不存在，则创建
		if (!PageData.isShortcut) {
			// 创建快捷方式
			addShortCut(this);
			// 禁止重复创建
			PageData.isShortcut = true;
			// 保存更新配置
			AppStoreUtil.saveUpdatePreferences(getApplicationContext());
		}
	}

	/**
	 * 检查sd卡状态
	 */
	private void checkSdCard() {
		// 判断存储卡是否存在，存在为true 否则为false
		boolean isSDCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		// SD卡不存在或无法使用
		if (!isSDCardExist) {
			// 显示提示
			Toast.makeText(getApplicationContext(), R.string.alert_sdcardnull,
					Toast.LENGTH_LONG).show();
		}
	}

}
