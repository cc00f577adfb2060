/*
 * Wallet screen that loads two remote images and a details link, all clickable. Only the first
 * image leads anywhere, opening the year-plan web page. The second image and the details link just
 * show short toasts.
 */
package com.ixrania.hangout.module.wallet;

import android.view.View;
import android.widget.ImageView;

import com.ixrania.hangout.R;
import com.ixrania.hangout.api.HtmlUrl;
import com.ixrania.hangout.base.BaseHeadActivity;
import com.ixrania.hangout.image.ImageUtil;
import com.ixrania.hangout.ui.act.WebActivity;
import com.ixrania.hangout.util.XToast;

/**
 * 钱包:包含图一、图2，以及资金明细
 */

public class WalletActivity extends BaseHeadActivity {
    /**
     * Loaded in initData into iv_one and iv_two.
     */
    String urlOne = "https://images.social-app.example/system/daka365.png";
    String urlTwo = "https://images.social-app.example/system/jizan.png";

    @Override
    protected int getLayoutId() {
        return R.layout.act_wallet;
    }

    @Override
    protected void initData() {
        // registerOnClickListener returns the view, so one call both routes its clicks to onClick
        // and gives the ImageView to load into.
        ImageView one = registerOnClickListener(R.id.iv_one);
        ImageUtil.setCommonImage(this, urlOne, one);
        ImageView two = registerOnClickListener(R.id.iv_two);
        ImageUtil.setCommonImage(this, urlTwo, two);
        registerOnClickListener(R.id.tv_details);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_details:
                // No fund details are fetched; the link only shows a message.
                XToast.showShort("暂无资金明细");
                break;
            case R.id.iv_one:
                WebActivity.start(WalletActivity.this, HtmlUrl.yearPlan(), true);
                break;
            case R.id.iv_two:
                XToast.showShort("挑战尚未开始,敬请期待!");
                break;
        }
    }

}
