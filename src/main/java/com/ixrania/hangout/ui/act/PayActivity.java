package com.ixrania.hangout.ui.act;

import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.ixrania.hangout.R;
import com.ixrania.hangout.base.BaseHeadActivity;

/**
 * 选择支付方式: H5 页面下的单 (data 为订单号, price 为金额) 交给支付宝或微信支付
 */
public class PayActivity extends BaseHeadActivity {
    private static final int REQUEST_CODE_PAY = 10;
    private String mPayNo;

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
        mPayNo = getIntent().getStringExtra("data");
        setText(R.id.tv_price, getString(R.string.format_pay_price, getIntent().getStringExtra("price")));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_ali_pay:
                EvokePayActivity.aliPay(this, mPayNo, REQUEST_CODE_PAY);
                break;
            case R.id.tv_wx_pay:
                JSONObject payInfo = new JSONObject();
                payInfo.put("prepayid", mPayNo);
                EvokePayActivity.wxPay(this, payInfo.toJSONString(), REQUEST_CODE_PAY);
                break;
        }
    }
}
