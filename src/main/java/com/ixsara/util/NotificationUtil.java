package com.ixsara.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class NotificationUtil {
	public static final int NOTIFICATION_DEFAULT = 0;
	public static final int NOTIFICATION_UPDATE= 1;
	
	/**
	 * send notification , click the notification open activity
	 * @param context
	 * @param notificationId : notification Id
	 * @param notification : the notification
	 * @param notificationIntent : the intent for notification to start the activity
	 * @param notificationShowTitle : the show message title
	 * @param notificationShowText : the show message text
	 */
	public static void sendActivityNotification(Context context, int notificationId, Notification notification,
			Intent notificationIntent, String notificationShowTitle, String notificationShowText) {
		// A null notification is ignored and nothing is posted.
		if (notification != null) {
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			 
			// notificationId is also the request code, so each id keeps its own PendingIntent.
			// FLAG_UPDATE_CURRENT replaces that PendingIntent's extras, so a reposted notification
			// opens with the newest intent data.
			PendingIntent pendIntent = PendingIntent.getActivity(context, notificationId,
					notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			// The title, text and click action must be set before notify, because notify posts the
			// notification as it stands.
			notification.setLatestEventInfo(context, notificationShowTitle, notificationShowText, pendIntent);
			notificationManager.notify(notificationId, notification);
		}
	}
	/** 
	 * send notification, click the notification send broadcast
	 * @param context
	 * @param notificationId : notification Id
	 * @param notification : the notification
	 * @param notificationIntent : the broadcast intent for notification 
	 * @param notificationShowTitle : the show message title
	 * @param notificationShowText : the show message text
	 */
	public static void sendBroadcastNotification(Context context, int notificationId, Notification notification,
			Intent notificationIntent, String notificationShowTitle, String notificationShowText) {
		if (notification != null) {
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Same as sendActivityNotification, except a tap sends notificationIntent as a
			// broadcast instead of starting an activity.
			PendingIntent pendIntent = PendingIntent.getBroadcast(context, notificationId,
					notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(context, notificationShowTitle, notificationShowText, pendIntent);
			notificationManager.notify(notificationId, notification);
		}
	}
	
	/**
	 * 根据通知ID删除Norification
	 * @param context
	 * @param notificationId : notification Id
	 */
	public static void cancelNotification(Context context, int notificationId) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Has no effect when no notification with this id is showing.
		notificationManager.cancel(notificationId);
	}

}
