/*
 * A settings screen that opens account safety, the blacklist, web pages, a feedback chat and the
 * business application, and logs the user out. initView registers every clickable row. initData
 * asks the server for the business application status and adjusts the apply button to match.
 * onClick sends each row to its screen. logout ends the app session through MainActivity, closes
 * this screen and signs out of the messaging SDK.
 */
package com.ixrania.hangout.ui.act;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.ixrania.hangout.R;
import com.ixrania.hangout.api.BusinessService;
import com.ixrania.hangout.api.HtmlUrl;
import com.ixrania.hangout.base.BaseHeadActivity;
import com.ixrania.hangout.http.HttpListener;
import com.ixrania.hangout.http.XHttp;
import com.ixrania.hangout.http.XService;
import com.ixrania.hangout.module.setting.AccountSafeActivity;
import com.ixrania.hangout.module.setting.BlacklistActivity;
import com.ixrania.hangout.ui.MainActivity;
import com.ixrania.hangout.util.LaunchWay;

public class SettingActivity extends BaseHeadActivity {

    /**
     * Kept because the status reply changes its text, background and enabled state after the
     * layout is shown.
     */
    private TextView mTvBusiness;

    @Override
    protected int getLayoutId() {
        return R.layout.act_setting;
    }

    @Override
    protected void initView() {
        super.initView();
        registerOnClickListener(R.id.tv_exit);
        registerOnClickListener(R.id.xinfo_account_safe);
        registerOnClickListener(R.id.xinfo_behavior);
        registerOnClickListener(R.id.xinfo_user_agreement);
        registerOnClickListener(R.id.xinfo_feedback);
        registerOnClickListener(R.id.xinfo_aboutus);
        registerOnClickListener(R.id.xinfo_blacklist);
        // registerOnClickListener returns the view, which is kept here for initData's reply.
        mTvBusiness = registerOnClickListener(R.id.tv_business_apply);
    }

    @Override
    protected void initData() {
        XHttp.getInstance().request(XService.getInstance().getService(BusinessService.class).status(),
                new HttpListener<Integer>() {
                    @Override
                    public void onNextSuccess(Integer o) {
                        // Only 11 and 12 change the button, each disabling it with its own text
                        // and background. Null or any other value leaves the button clickable with
                        // its layout text.
                        if (o != null) {
                            if (11 == o) {
                                mTvBusiness.setText(R.string.business_auditing_);
                                mTvBusiness.setBackgroundResource(R.drawable.bg_gray_d_cir);
                                mTvBusiness.setEnabled(false);
                            } else if (12 == o) {
                                mTvBusiness.setEnabled(false);
                                mTvBusiness.setText(R.string.business_ok_);
                                mTvBusiness.setBackgroundResource(R.drawable.gradient_green);
                            }
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_exit:
                logout();
                break;
            case R.id.xinfo_aboutus:
                //关于我们
                WebActivity.start(this, HtmlUrl.aboutUs());
                break;
            case R.id.xinfo_user_agreement:
                WebActivity.start(this, HtmlUrl.useAgreement());
                break;
            case R.id.xinfo_behavior:
                WebActivity.start(this, HtmlUrl.userBehavior());
                break;
            case R.id.xinfo_account_safe:
                startActivity(new Intent(this, AccountSafeActivity.class));
                break;
            case R.id.xinfo_feedback:
                // Feedback opens a chat with a fixed account id.
                LaunchWay.startChatActivity(this, "571a5f675906452abed63abcbc205baa");
                break;
            case R.id.xinfo_blacklist:
                startActivity(new Intent(this, BlacklistActivity.class));
                break;
            case R.id.tv_business_apply:
                WebActivity.start(this, HtmlUrl.applyBusiness());
                break;
        }
    }

    private void logout() {
        // The app logout runs first and this screen finishes before the messaging SDK session is
        // ended.
        MainActivity.logout(this, false);
        finish();
        NIMClient.getService(AuthService.class).logout();
    }
}
