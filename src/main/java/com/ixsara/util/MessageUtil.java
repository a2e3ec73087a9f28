/*
 * Dispatches server messages held as MessageData. A message stored in PageData.mMessage is handled
 * once, and only when no update is pending or the update was cancelled. Its type prefix decides
 * whether the dialog activity opens at once ("POP") or a notification that opens it on tap is
 * posted ("SYS"). toMessagePage sends a message on to the product detail, product list or download
 * flow that its type names.
 */
package com.ixsara.util;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.ixsara.R;
import com.ixsara.app.ProductDetailActivity;
import com.ixsara.app.ProductsListActivity;
import com.ixsara.bean.ManagerData;
import com.ixsara.bean.MessageData;
import com.ixsara.bean.PageData;
import com.ixsara.dialog.DialogActivity;

import java.util.HashMap;

public class MessageUtil {
    public static boolean isMainTabShow = false;// 标记是否首页显示

    /**
     * Maps a message's icon code, "11" through "15", to the notification drawable shown for it.
     */
    static HashMap<String, Integer> sIcons = new HashMap<String, Integer>(5);
    static {
        sIcons.put("11", R.drawable.ic_notification_11);
        sIcons.put("12", R.drawable.ic_notification_12);
        sIcons.put("13", R.drawable.ic_notification_13);
        sIcons.put("14", R.drawable.ic_notification_14);
        sIcons.put("15", R.drawable.ic_notification_15);
    }

    private static MessageData getMessage() {
        return PageData.mMessage;
    }

    private static boolean hasMessage() {
        return PageData.mMessage != null;
    }

    /**
     * 处理具体的消息
     * 
     * @param context
     * @param data
     */
    public static synchronized void handleMessage(Context context, MessageData data) {
        // Static synchronized, so dispatches from different threads run one at a time; null data
        // or type is ignored, and so is a type that starts with neither prefix.
        if(data == null || data.type == null){
            return;
        }
        Intent messageIntent = DialogActivity.getMessage(context, data);
        if (data.type.startsWith("POP")) {
            context.startActivity(messageIntent);
        } else if (data.type.startsWith("SYS")) {
            handleNotificationMessage(context, data, messageIntent);
        }
    }
    

    /**
     * 只有在没有升级的情况下，才会处理消息
     * 
     * @param context
     */
    public static void handleMessage(Context context) {
        // Example: with hasUpdate true and isCancleUpdate false the message stays stored; once
        // isCancleUpdate is set, the next call resets it, dispatches the message and clears
        // mMessage so it is not shown twice.
        if (hasMessage() && (!PageData.hasUpdate || PageData.isCancleUpdate)) {
            PageData.isCancleUpdate = false;
            MessageData msg = getMessage();
            handleMessage(context, msg);
            PageData.mMessage = null;
        }
    }

    /**
     * 发送通知栏（信息通知）
     * 
     * @param context
     * @param messageData
     * @param intent
     */
    public static void handleNotificationMessage(Context context, MessageData messageData, Intent intent) {

        Notification notification = new Notification();
        notification.icon = sIcons.get(messageData.icon);
        notification.tickerText = messageData.name;
        notification.defaults = Notification.DEFAULT_SOUND;
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        // The id's hash is both the notification id and the PendingIntent request code, so a later
        // message with the same id replaces the earlier notification instead of stacking.
        NotificationUtil.sendActivityNotification(context, messageData.id.hashCode(), notification, intent,
                messageData.name, messageData.content);
    }

    /**
     * 跳转到相应位置
     * 
     * @param context
     * @param data
     */
    public static void toMessagePage(Context context, MessageData data) {
        // The POP_ and SYS_ forms of a type lead to the same screen; unmatched types do nothing.
        if ("POP_RESDETAIL".equals(data.type) || "SYS_RESDETAIL".equals(data.type)) {
            Intent intent = new Intent(context, ProductDetailActivity.class);
            intent.putExtra("product_id", data.param);
            intent.putExtra("statisticparam", data.statisticparam);
            context.startActivity(intent);
        } else if ("POP_RESLIST".equals(data.type) || "SYS_RESLIST".equals(data.type)) {
            Intent intent = new Intent(context, ProductsListActivity.class);
            intent.putExtra("action", "serlist");
            intent.putExtra("tabId", data.value);
            intent.putExtra("title", data.param);
            context.startActivity(intent);
        } else if ("POP_OPENAPP".equals(data.type) || "SYS_OPENAPP".equals(data.type)) {
            // OPENAPP launches nothing: it shows a toast and queues data.res as a download with
            // isUpdateData false.
            Toast.makeText(context, "无法打开该应用，已为您加载到下载列表", Toast.LENGTH_SHORT).show();
            ManagerData managerData = ManagerUtil.getManagerData(data.res);
            managerData.isUpdateData = false;
            ManagerUtil.addDownload(managerData, null);
        }
    }
}
