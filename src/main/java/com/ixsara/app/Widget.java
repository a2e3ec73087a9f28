/*
 * Drives the home-screen widget that shows one recommended app at a time. Lifecycle callbacks
 * record in static flags whether the widget exists, and tell KaiqiService to register or
 * unregister. Each update or button broadcast rebuilds the RemoteViews from the widget rows read
 * through DataBaseHelper. Up and down broadcasts move the static mIndex, while detail and download
 * taps hand the app id to MainTabActivity through its static jump fields and then start it.
 */
package com.ixsara.app;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.squareup.picasso.Picasso;
import com.ixsara.R;
import com.ixsara.bean.ConfigData;
import com.ixsara.bean.ManagerData;
import com.ixsara.bean.PageData;
import com.ixsara.db.DataBaseHelper;
import com.ixsara.service.KaiqiService;
import com.ixsara.util.AppStoreUtil;
import com.ixsara.util.ManagerUtil;

import java.util.List;

/**
 * 桌面小部件：逐个显示循环接口下发的推荐应用
 */
public class Widget extends AppWidgetProvider {

	/**
	 * 小部件是否已添加到桌面
	 */
	public static boolean isWidgetEnabled = false;
	/**
	 * 最近一次获取数据是否成功
	 */
	public static boolean isGetDataSuccessfull = false;
	/**
	 * 当前显示的应用序号
	 */
	private static int mIndex = 0;

	/**
	 * Actions of the broadcasts this provider sends to itself through the PendingIntents built in
	 * getPendingIntent.
	 */
	private static final String ACTION_REFRESH = "widgetRefresh";
	private static final String ACTION_UP = "widgetUp";
	private static final String ACTION_DOWN = "widgetDown";
	private static final String ACTION_DETAIL = "widgetDetail";
	private static final String ACTION_DOWNLOAD = "widgetDownload";

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		isWidgetEnabled = true;
		PageData.wl_isopenwidget = "Y";
		startService(context, ConfigData.TASK_WIDGET_REGISTER);
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
		isWidgetEnabled = false;
		PageData.wl_isopenwidget = "N";
		startService(context, ConfigData.TASK_WIDGET_UNREGISTER);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		isWidgetEnabled = true;
		PageData.wl_isopenwidget = "Y";
		refreshViews(context);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		String action = intent.getAction();
		if (ACTION_REFRESH.equals(action)) {
			refreshViews(context);
		} else if (ACTION_UP.equals(action)) {
			// mIndex may go negative or past the end here; refreshViews wraps it back into range.
			mIndex--;
			refreshViews(context);
		} else if (ACTION_DOWN.equals(action)) {
			mIndex++;
			refreshViews(context);
		} else if (ACTION_DETAIL.equals(action)) {
			// 打开应用详情
			String id = intent.getStringExtra("product_id");
			AppStoreUtil.addWidgetMapDetailClick(id);
			jump(context, 1, id, intent.getStringExtra("statisticparam"));
		} else if (ACTION_DOWNLOAD.equals(action)) {
			// 下载管理从PageData.loopWidget中取出该应用加入下载
			String id = intent.getStringExtra("product_id");
			if (PageData.loopWidget == null) {
				// Filled only when it is empty, from the same widget rows that refreshViews shows.
				PageData.loopWidget = DataBaseHelper.getInstance(context).getManagerData(ManagerUtil.MANAGER_DATA_WIDGET);
			}
			AppStoreUtil.addWidgetMapDownloadClick(id);
			jump(context, 2, id, intent.getStringExtra("statisticparam"));
		}
	}

	/**
	 * 通知服务
	 */
	private void startService(Context context, int task) {
		Intent it = new Intent(context, KaiqiService.class);
		it.putExtra(ConfigData.STARTSERVICETASK, task);
		context.startService(it);
	}

	/**
	 * 通过主页面的跳转标识打开详情(1)或下载(2)
	 */
	private void jump(Context context, int type, String id, String statisticparam) {
		Intent it = new Intent(context, MainTabActivity.class);
		// The context here is not an Activity, so starting one needs FLAG_ACTIVITY_NEW_TASK.
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The target reads these static fields rather than intent extras, so they must be set
		// before startActivity.
		MainTabActivity.mJumpType = type;
		MainTabActivity.mJumpProductId = id;
		MainTabActivity.mJumpProductStatisticparam = statisticparam;
		context.startActivity(it);
	}

	/**
	 * 用保存的小部件数据刷新界面
	 */
	private void refreshViews(Context context) {
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		// 之前刷新发起的图标加载不再更新小部件
		Picasso.with(context).cancelTag(Widget.class);
		int[] ids = manager.getAppWidgetIds(new ComponentName(context, Widget.class));
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
		views.setOnClickPendingIntent(R.id.widget_up, getPendingIntent(context, 1, ACTION_UP, null));
		views.setOnClickPendingIntent(R.id.widget_down, getPendingIntent(context, 2, ACTION_DOWN, null));
		// The default icon stays in place until the Picasso load at the end replaces it.
		views.setImageViewResource(R.id.widget_iv, R.drawable.default_p_icon);

		List<ManagerData> list = DataBaseHelper.getInstance(context).getManagerData(ManagerUtil.MANAGER_DATA_WIDGET);
		if (list == null || list.size() == 0) {
			// An empty list reads as "no recommendations" only when the last fetch succeeded.
			views.setTextViewText(R.id.widget_name, isGetDataSuccessfull ? "暂无推荐应用" : "获取数据失败");
			views.setTextViewText(R.id.widget_made, "");
			views.setViewVisibility(R.id.widget_download, View.INVISIBLE);
			manager.updateAppWidget(ids, views);
			return;
		}
		// 上下翻动时循环
		mIndex = (mIndex % list.size() + list.size()) % list.size();
		ManagerData data = list.get(mIndex);
		views.setTextViewText(R.id.widget_name, data.strManagerName);
		views.setTextViewText(R.id.widget_made, data.strManagerMade);
		views.setViewVisibility(R.id.widget_download, View.VISIBLE);
		PendingIntent detail = getPendingIntent(context, 3, ACTION_DETAIL, data);
		views.setOnClickPendingIntent(R.id.widget_iv, detail);
		views.setOnClickPendingIntent(R.id.widget_name, detail);
		views.setOnClickPendingIntent(R.id.widget_download, getPendingIntent(context, 4, ACTION_DOWNLOAD, data));
		// The views are pushed before the icon load so the text and buttons appear at once;
		// Picasso then updates widget_iv on the same widget ids.
		manager.updateAppWidget(ids, views);
		if (!TextUtils.isEmpty(data.strManagerIconUrl)) {
			Picasso.with(context).load(data.strManagerIconUrl).tag(Widget.class).into(views, R.id.widget_iv, ids);
		}
	}

	private PendingIntent getPendingIntent(Context context, int requestCode, String action, ManagerData data) {
		Intent it = new Intent(context, Widget.class);
		it.setAction(action);
		if (data != null) {
			it.putExtra("product_id", data.strManagerId);
			it.putExtra("statisticparam", data.strStatisticparam);
		}
		// Each button uses its own request code and action. FLAG_UPDATE_CURRENT rewrites the
		// extras of an existing matching PendingIntent, so detail and download carry the app now
		// shown.
		return PendingIntent.getBroadcast(context, requestCode, it, PendingIntent.FLAG_UPDATE_CURRENT);
	}
}
