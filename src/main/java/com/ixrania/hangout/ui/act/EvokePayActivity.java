/*
 * A screen with no layout that starts a payment and reports back through its result. The static
 * starters put the order data and a mode into the intent. onCreate either runs the Alipay SDK on a
 * worker thread or parses JSON and sends a WeChat pay request, then closes at once. For Alipay,
 * the worker posts the SDK's result map to mHandler on the main thread, which shows a toast, sets
 * RESULT_OK only for a successful status and finishes.
 */
package com.ixrania.hangout.ui.act;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.ixrania.hangout.alipay.PayResult;
import com.ixrania.hangout.util.XLog;
import com.ixrania.hangout.util.XToast;
import com.ixrania.hangout.wxapi.WXUtil;

import java.util.Map;

/**
 * 用于唤起微信和支付宝支付
 */
public class EvokePayActivity extends Activity {

    /**
     * ALIPAY and SDK_PAY_FLAG share the value 1 but are used separately: one is the mode extra and
     * the other the message code.
     */
    private static final int ALIPAY = 1;
    private static final int WX_PAY = 0;
    private static final int SDK_PAY_FLAG = 1;
    private int mMode;

    public static void aliPay(Activity act, String info, int requestCode) {
        Intent intent = new Intent(act, EvokePayActivity.class);
        intent.putExtra("data", info);
        intent.putExtra("mode", ALIPAY);
        act.startActivityForResult(intent, requestCode);
    }

    public static void wxPay(Activity act, String jsonInfo, int requestCode) {
        Intent intent = new Intent(act, EvokePayActivity.class);
        intent.putExtra("data", jsonInfo);
        intent.putExtra("mode", WX_PAY);
        act.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing mode defaults to 0, which equals WX_PAY, so an intent without the extra takes
        // the WeChat path.
        mMode = getIntent().getIntExtra("mode", 0);
        String data = getIntent().getStringExtra("data");
        if (ALIPAY == mMode) {
            aliPay(data);
        } else {
            XLog.showLog("" + data);
            // A parse or send failure shows a toast, and finally closes the screen in every case,
            // so this path never sets RESULT_OK.
            try {
                WXUtil.sendWXPay(this, JSONObject.parseObject(data));
            } catch (Exception e) {
                XToast.showShort("数据异常");
            } finally {
                finish();
            }
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the map that payV2 returned; PayResult reads the status from it.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        XToast.showShort("支付成功: ");
                        setResult(RESULT_OK);
                    } else {
                        // 判断resultStatus 为非9000则代表可能支付失败
                        if (TextUtils.equals(resultStatus, "6001")) {
                            XToast.showShort("支付取消: ");
                        } else {
                            XToast.showShort("支付失败: ");
                        }
                    }
                    finish();
                    break;
                }
                default:
                    break;
            }
        }
    };

    private void aliPay(final String orderInfo) {
        // PayTask must not run on the main thread
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(EvokePayActivity.this);
                // payV2 returns only when the payment flow ends, which is why it runs on this
                // thread; its result map is then passed to the main thread.
                Map<String, String> result = alipay.payV2(orderInfo, true);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
}
