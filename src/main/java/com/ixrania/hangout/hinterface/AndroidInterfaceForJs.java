/*
 * Bridge object whose annotated methods web page scripts can call to open app screens, ask the
 * hosting WebActivity to set page values, or start payments. The methods that cast it need the
 * stored context to be an Activity, and callBack needs it to be a WebActivity.
 */
package com.ixrania.hangout.hinterface;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.just.agentweb.AgentWeb;
import com.ixrania.hangout.ui.act.EvokePayActivity;
import com.ixrania.hangout.ui.act.PayActivity;
import com.ixrania.hangout.ui.act.WebActivity;

public class AndroidInterfaceForJs {

    private Context context;
    private AgentWeb agent;

    public AndroidInterfaceForJs(AgentWeb agent,Context context) {
        this.agent = agent;
        this.context = context;
    }

    // 定义JS需要调用的方法, 被调用的方法必须有注解JavascriptInterface，按完整类名打开页面，目前只能处理客户端页面
    @JavascriptInterface
    public void startActivity(final String act, final boolean finish) {
        Intent intent = new Intent();
        // A ComponentName built from a context resolves the class name act inside this app's own
        // package, so only this app's screens can be opened.
        intent.setComponent(new ComponentName(context, act));
        context.startActivity(intent);
        // The current screen is finished only after the new one has been started.
        if (finish) {
            ((Activity) context).finish();
        }
    }

    //通知WebActivity设置页面值
    @JavascriptInterface
    public void callBack() {
        ((WebActivity) context).setHtmlValue();
    }

    //支付
    @JavascriptInterface
    public void startPayActivity(String payNo,String price){
        Intent pay = new Intent(context, PayActivity.class);
        pay.putExtra("data", payNo);
        pay.putExtra("price", price);
        context.startActivity(pay);
    }

    @JavascriptInterface
    public void aliPay(String data){
        EvokePayActivity.aliPay((Activity) context,data,0);
    }

    @JavascriptInterface
    public void wxPay(String data){
        EvokePayActivity.wxPay((Activity) context,data,0);
    }
}
