/*
 * Wraps the WeChat open SDK in a lazily created singleton that sends payment requests and a fixed
 * text share to the WeChat app. Callers must call init with a Context first, because it creates
 * the IWXAPI handle that registerWX, pay and share all use; called before init, those methods
 * throw a NullPointerException. init and registerWX return the same instance so the setup calls
 * can be chained.
 */
package com.coder.pay;

import android.content.Context;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

public class WeChatManager {

    private static WeChatManager sManager;
    private IWXAPI mIWXAPI;

    public static WeChatManager getInstance(){
        if (sManager == null) sManager = new WeChatManager();
        return sManager;
    }

    private WeChatManager() { }

    /**
     * Each call creates a new handle and replaces any earlier one.
     */
    public WeChatManager init(Context context){
        mIWXAPI = WXAPIFactory.createWXAPI(context, Constants.APP_ID, false);
        return this;
    }

    public WeChatManager registerWX(){
        mIWXAPI.registerApp(Constants.APP_ID);
        return this;
    }

    /**
     * Copies the server-signed order fields out of the JSON; optString yields an empty string for
     * any missing key, so an incomplete order is still sent here rather than rejected.
     */
    public void pay(JSONObject jsonObject) {
        PayReq request = new PayReq();
        request.appId = Constants.APP_ID;
        request.partnerId = jsonObject.optString("partnerid");
        request.prepayId = jsonObject.optString("prepayid");
        request.packageValue = "Sign=WXPay";
        request.nonceStr = jsonObject.optString("noncestr");
        request.timeStamp = jsonObject.optString("timestamp");

        request.sign = jsonObject.optString("sign");

        mIWXAPI.sendReq(request);
    }

    /**
     * 微信分享文本测试。
     */
    public void share() {
        WXTextObject textObject = new WXTextObject();
        textObject.text = "来自微信的分享";
        WXMediaMessage message = new WXMediaMessage();
        message.mediaObject = textObject;
        message.description = "来自微信的分享";
        SendMessageToWX.Req req = new SendMessageToWX.Req();

        // transaction字段用于唯一标识一个请求
        req.transaction = "text" + System.currentTimeMillis();
        req.message = message;
        // 发送到聊天界面 —— WXSceneSession
        req.scene = SendMessageToWX.Req.WXSceneSession;
        mIWXAPI.sendReq(req);
    }

}
