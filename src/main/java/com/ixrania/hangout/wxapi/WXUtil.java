/*
 * Holds the WeChat app id and builds a PayReq from the server's pay parameters, sending it through
 * a newly created and registered IWXAPI.
 */
package com.ixrania.hangout.wxapi;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信: 应用的 app id (登录、回调、支付共用) 与微信支付
 */
public class WXUtil {
    public static final String APP_ID = "YOUR_WX_APP_ID";

    /**
     * 用服务器给的支付参数调起微信支付; 没有微信时 sendReq 返回 false
     */
    public static boolean sendWXPay(Context context, JSONObject payInfo) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, APP_ID);
        api.registerApp(APP_ID);
        PayReq req = new PayReq();
        // Each field copies the like-named key of payInfo; a missing key leaves that field null.
        req.appId = payInfo.getString("appid");
        req.partnerId = payInfo.getString("partnerid");
        req.prepayId = payInfo.getString("prepayid");
        req.packageValue = payInfo.getString("package");
        req.nonceStr = payInfo.getString("noncestr");
        req.timeStamp = payInfo.getString("timestamp");
        req.sign = payInfo.getString("sign");
        return api.sendReq(req);
    }
}
