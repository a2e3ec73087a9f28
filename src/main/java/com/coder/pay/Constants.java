/*
 * Holds the app id that WeChatManager hands to the WeChat SDK.
 */
package com.coder.pay;

public class Constants {
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
}
