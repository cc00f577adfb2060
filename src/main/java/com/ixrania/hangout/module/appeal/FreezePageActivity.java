/*
 * Shown when the account is frozen. It displays the message handed to start, and offers either an
 * appeal, which opens the appeal form on top of this page, or exit, which logs out and closes.
 */
package com.ixrania.hangout.module.appeal;

import android.content.Intent;
import android.view.View;

import com.ixrania.hangout.App;
import com.ixrania.hangout.R;
import com.ixrania.hangout.base.BaseHeadActivity;
import com.ixrania.hangout.util.LaunchWay;

/**
 * 描述：账号被冻结页面
 */
public class FreezePageActivity extends BaseHeadActivity {

    /**
     * The message is stored under "data", the key initData reads. NEW_TASK is needed because the
     * launch uses the application context.
     */
    public static void start(String msg) {
        Intent starter = new Intent(App.getInstance(), FreezePageActivity.class);
        starter.putExtra("data", msg);
        starter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        starter.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        App.getInstance().startActivity(starter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_freeze_page;
    }

    @Override
    protected void initData() {
        // A missing "data" extra gives null here.
        setText(R.id.tv_content, getIntent().getStringExtra("data"));
        registerOnClickListener(R.id.container_appeal);
        registerOnClickListener(R.id.tv_exit);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.container_appeal:
                // This page is not finished, so it is still underneath once the appeal flow
                // closes.
                startActivity(new Intent(this, AppealActivity.class));
                break;
            case R.id.tv_exit:
                LaunchWay.logout(this);
                finish();
                break;
        }
    }
}
