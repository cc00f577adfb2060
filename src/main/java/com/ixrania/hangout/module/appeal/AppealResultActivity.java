/*
 * Shows the outcome of a submitted appeal with two buttons: confirm just closes the page, and exit
 * logs the user out first. The static start method opens it from the application context.
 */
package com.ixrania.hangout.module.appeal;

import android.content.Intent;
import android.view.View;

import com.ixrania.hangout.App;
import com.ixrania.hangout.R;
import com.ixrania.hangout.base.BaseHeadActivity;
import com.ixrania.hangout.util.LaunchWay;

/**
 * 描述：申诉结果页面
 */
public class AppealResultActivity extends BaseHeadActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.act_appeal_result;
    }

    @Override
    protected void initData() {
        registerOnClickListener(R.id.tv_confirm);
        registerOnClickListener(R.id.tv_exit);
    }

    /**
     * Launched from the application context rather than an activity, which Android requires
     * FLAG_ACTIVITY_NEW_TASK for. SINGLE_TOP reuses the page if it is already on top.
     */
    public static void start() {
        Intent starter = new Intent(App.getInstance(), AppealResultActivity.class);
        starter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        starter.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        App.getInstance().startActivity(starter);
    }

    /**
     * Left empty so the base class's title setup is not run for this page.
     */
    @Override
    protected void setTitleView() {
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Confirm closes this notice; exit logs the user out and then closes this page.
            case R.id.tv_confirm:
                finish();
                break;
            case R.id.tv_exit:
                LaunchWay.logout(this);
                finish();
                break;
        }
    }
}
