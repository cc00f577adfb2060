package com.ixrania.hangout.ui.act;

import android.view.View;

import com.ixrania.hangout.R;
import com.ixrania.hangout.base.BaseHeadActivity;

/**
 * H5 页面下单后的支付页: 显示订单号与金额, 由支付宝支付 (extras: data 订单号, price 金额)
 */
public class PayActivity extends BaseHeadActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.act_pay;
    }

    @Override
    protected void initData() {
        setText(R.id.tv_order, getIntent().getStringExtra("data"));
        setText(R.id.tv_price, getString(R.string.format_pay_price, getIntent().getStringExtra("price")));
        registerOnClickListener(R.id.tv_confirm);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tv_confirm) {
            EvokePayActivity.aliPay(this, getIntent().getStringExtra("data"), 0);
        }
    }
}
