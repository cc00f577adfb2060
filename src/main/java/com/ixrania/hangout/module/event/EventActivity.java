/*
 * Hosts the event management pages in a ViewPager bound to a tab bar. start passes a module index
 * (PUBLISH, ENROLL or ORDER) that selects the tab shown first.
 */
package com.ixrania.hangout.module.event;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.ixrania.hangout.R;
import com.ixrania.hangout.adapter.fragment.EventPageAdapter;
import com.ixrania.hangout.base.BaseHeadActivity;
import com.ixrania.hangout.widget.XTabView;

//活动管理
public class EventActivity extends BaseHeadActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.act_event;
    }

    /**
     * These values travel as the "module" extra and are given to selectTab as the tab index.
     */
    public final static int PUBLISH = 0;
    public final static int ENROLL  = 1;
    public final static int ORDER   = 2;

    public static void start(Context context, int module) {
        context.startActivity(new Intent(context, EventActivity.class).putExtra("module", module));
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        super.initView();
        ViewPager vp = findViewById(R.id.vp);
        vp.setAdapter(new EventPageAdapter(getSupportFragmentManager()));
        XTabView xtab = findViewById(R.id.x_tabview);
        xtab.bindViewPager(vp);
        // With no "module" extra the screen opens on PUBLISH (0).
        xtab.selectTab(getIntent().getIntExtra("module", PUBLISH));
    }
}
