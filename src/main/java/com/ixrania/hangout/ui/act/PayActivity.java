/*
 * Lets the user pay an order by Alipay or WeChat Pay. initData fills mOrder from the intent's data
 * and price extras and shows the price. A click posts that order as a JSON body to the matching
 * PayService call, and the reply, a string for Alipay or a JSON object for WeChat, is passed to
 * EvokePayActivity with REQUEST_CODE_PAY.
 */
package com.ixrania.hangout.ui.act;

import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.ixrania.hangout.R;
import com.ixrania.hangout.api.PayService;
import com.ixrania.hangout.base.BaseHeadActivity;
import com.ixrania.hangout.http.HttpHelper;
import com.ixrania.hangout.http.HttpListener;
import com.ixrania.hangout.http.XHttp;
import com.ixrania.hangout.http.XService;

/**
 * 选择支付方式: H5 页面下的单 (data 为订单号, price 为金额) 先向服务器要支付宝或微信的支付单, 再交给支付宝或微信支付
 */
public class PayActivity extends BaseHeadActivity {
    private static final int REQUEST_CODE_PAY = 10;
    /**
     * Holds payNo and price as strings; both pay buttons send this same object, which initData
     * fills before any click.
     */
    private final JSONObject mOrder = new JSONObject();

    @Override
    protected int getLayoutId() {
        return R.layout.act_pay;
    }

    @Override
    protected void initView() {
        super.initView();
        registerOnClickListener(R.id.tv_ali_pay);
        registerOnClickListener(R.id.tv_wx_pay);
    }

    @Override
    protected void initData() {
        mOrder.put("payNo", getIntent().getStringExtra("data"));
        mOrder.put("price", getIntent().getStringExtra("price"));
        setText(R.id.tv_price, getString(R.string.format_pay_price, getIntent().getStringExtra("price")));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_ali_pay:
                XHttp.getInstance().request(XService.getInstance().getService(PayService.class).aliPay(HttpHelper.getJsonBody(mOrder)),
                        this, new HttpListener<String>() {
                            @Override
                            public void onNextSuccess(String orderInfo) {
                                EvokePayActivity.aliPay(PayActivity.this, orderInfo, REQUEST_CODE_PAY);
                            }
                        });
                break;
            case R.id.tv_wx_pay:
                XHttp.getInstance().request(XService.getInstance().getService(PayService.class).wxPay(HttpHelper.getJsonBody(mOrder)),
                        this, new HttpListener<JSONObject>() {
                            @Override
                            public void onNextSuccess(JSONObject payInfo) {
                                // The WeChat reply is turned back into JSON text, since
                                // EvokePayActivity takes a string for both ways of paying.
                                EvokePayActivity.wxPay(PayActivity.this, payInfo.toJSONString(), REQUEST_CODE_PAY);
                            }
                        });
                break;
        }
    }
}
