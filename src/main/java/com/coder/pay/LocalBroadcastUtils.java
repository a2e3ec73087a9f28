/*
 * Posts a payment result code as an in-process broadcast, so receivers registered with
 * LocalBroadcastManager for ACTION_WE_CHAT_PAY can read it under EXTRA_CODE.
 */
package com.coder.pay;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public class LocalBroadcastUtils {

    public static final String ACTION_WE_CHAT_PAY = "action_we_chat_pay";

    public static final String EXTRA_CODE = "extra_code";


    /**
     * The intent reaches only receivers inside this app's process.
     */
    public static void sendPayResult(Context context, int code) {
        Intent intent = new Intent(ACTION_WE_CHAT_PAY);
        intent.putExtra(EXTRA_CODE, code);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
