/*
 * Settings page for another user's profile, started for result with that user's UserDetails.
 * initData shows the cancel-follow button only when hasAttention is true, and wires the report and
 * blacklist entries. Blacklisting asks for a second confirmation, then calls black with the user
 * id and finishes. Reporting opens ReportTypeActivity. Cancelling the follow posts the id as JSON
 * and returns RESULT_CANCEL_ATTENTION so the caller learns the follow state changed.
 */
package com.ixrania.hangout.ui.act;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.ixrania.hangout.R;
import com.ixrania.hangout.api.UserService;
import com.ixrania.hangout.base.BaseHeadActivity;
import com.ixrania.hangout.bean.UserDetails;
import com.ixrania.hangout.http.HttpHelper;
import com.ixrania.hangout.http.HttpListener;
import com.ixrania.hangout.http.XHttp;
import com.ixrania.hangout.http.XService;
import com.ixrania.hangout.module.report.ReportTypeActivity;
import com.ixrania.hangout.util.DialogUtil;
import com.ixrania.hangout.util.XToast;

/**
 * 用户设置页面
 */

public class UserSettingActivity extends BaseHeadActivity {

    /**
     * Set only after the cancel-attention request succeeds; every other way of leaving,
     * blacklisting included, leaves the result at the default RESULT_CANCELED.
     */
    public static final int RESULT_CANCEL_ATTENTION = 10;
    private UserDetails mUserDetails;

    /**
     * Takes an Activity rather than a Context because the page is started for result and reports
     * RESULT_CANCEL_ATTENTION back.
     */
    public static void start(Activity context, UserDetails userDetails, int requestCode) {
        context.startActivityForResult(
                new Intent(context, UserSettingActivity.class)
                        .putExtra("data", userDetails), requestCode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_user_setting;
    }

    @Override
    protected void initData() {
        // mUserDetails must be present; it is read without a null check here and again in every
        // click branch.
        mUserDetails = (UserDetails) getIntent().getSerializableExtra("data");

        // The cancel button gets its listener only when it is made visible, so its click case is
        // reached only for followed users.
        if (mUserDetails.hasAttention()) {
            registerOnClickListener(R.id.tv_cancel_attention).setVisibility(View.VISIBLE);
        }
        registerOnClickListener(R.id.xinfo_report);
        registerOnClickListener(R.id.xinfo_blacklist);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.xinfo_blacklist:
                // The black request runs only after the user confirms in the dialog; on success it
                // shows a toast and finishes without setting a result.
                DialogUtil.getTwiceConfirmDialog(this, R.string.confirm_black_user, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        XHttp.getInstance().request(
                                XService.getInstance().getService(UserService.class).black(mUserDetails.id),
                                UserSettingActivity.this, new HttpListener() {
                                    @Override
                                    public void onNextSuccess(Object response) {
                                        XToast.showShort(R.string.black_success);
                                        finish();
                                    }
                                });
                    }
                }).show();
                break;
            case R.id.xinfo_report:
                // 举报用户
                ReportTypeActivity.start(this, 1, mUserDetails.id);
                break;
            case R.id.tv_cancel_attention:
                // Cancel-follow sends the id inside a JSON body built by HttpHelper, unlike black,
                // which takes the id as a plain argument.
                JSONObject object = new JSONObject();
                object.put("id", mUserDetails.id);
                XHttp.getInstance().request(
                        XService.getInstance().getService(UserService.class).cancelAttention(HttpHelper.getJsonBody(object)),
                        this, new HttpListener() {
                            @Override
                            public void onNextSuccess(Object response) {
                                XToast.showShort(R.string.cancel_success);
                                // The result is set before finish so it is delivered to the
                                // caller's onActivityResult.
                                setResult(RESULT_CANCEL_ATTENTION);
                                finish();
                            }
                        });
                break;
        }
    }

}
