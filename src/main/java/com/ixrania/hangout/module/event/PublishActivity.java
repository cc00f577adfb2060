/*
 * Hosts the publishing pages in a ViewPager fed by PublishPageAdapter in the current mode. Mode 0
 * shows the pages with no peer-type selector. Any other mode shows a radio group kept in step with
 * the pager in both directions, plus a tv_mark link that opens an explanation dialog. Both the
 * toolbar back and the system back ask for confirmation before leaving.
 */
package com.ixrania.hangout.module.event;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;

import com.ixrania.hangout.R;
import com.ixrania.hangout.UserManager;
import com.ixrania.hangout.adapter.fragment.PublishPageAdapter;
import com.ixrania.hangout.base.BaseHeadActivity;
import com.ixrania.hangout.dialog.ComAlertDialog;
import com.ixrania.hangout.dialog.PeerTypeDesDialog;

public class PublishActivity extends BaseHeadActivity {

    private ViewPager      mViewPager;
    private RadioGroup     mRgPeerType;
    private PublishPageAdapter mAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.act_publish;
    }

    /**
     * Returns without launching when checkInfoPerfect fails. Otherwise it starts the activity for
     * a result, so the caller receives it under requestCode.
     */
    public static void start(Activity act, int mode, int requestCode) {
        if (!UserManager.getInstance().checkInfoPerfect(act)) {
            return;
        }
        final Intent intent = new Intent(act, PublishActivity.class);
        intent.putExtra("mode", mode);
        act.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void initView() {
        super.initView();
        // mMode must be set here, before it picks the layout branch and the adapter below.
        initMode(0);
        mViewPager = findViewById(R.id.vp);
        if (mMode == 0) {
            mAdapter = new PublishPageAdapter(getSupportFragmentManager(), mMode);
        }
        else {
            findViewById(R.id.container_peer_type).setVisibility(View.VISIBLE);
            mAdapter = new PublishPageAdapter(getSupportFragmentManager(), mMode);
            mRgPeerType = findViewById(R.id.rg_peer);
            mRgPeerType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // rb_with_you selects page 1, and any other checked id selects page 0.
                    if (R.id.rb_with_you == checkedId) {
                        mViewPager.setCurrentItem(1);
                    }
                    else {
                        mViewPager.setCurrentItem(0);
                    }
                }
            });
            // Checking rb_with_me at start goes through the listener above and selects page 0.
            mRgPeerType.check(R.id.rb_with_me);
            registerOnClickListener(R.id.tv_mark);
            mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // Maps a page index to the radio child at the same index, so the group's child
                    // order must match the adapter's page order.
                    mRgPeerType.check(mRgPeerType.getChildAt(position).getId());
                }
            });
        }
        // The adapter is attached last, after the listeners in the non-zero mode are in place.
        mViewPager.setAdapter(mAdapter);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_mark:
                new PeerTypeDesDialog(this).show();
                break;
        }
    }

    @Override
    protected void back() {
        // "continue_publish" only closes the dialog; "cancel_publish" runs the base back handling
        // and leaves.
        new ComAlertDialog.Builder(this).setContent(getString(R.string.info_not_publish_do_confirm_back))
                .setRightButton(R.string.continue_publish, null)
                .setLeftButton(R.string.cancel_publish, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PublishActivity.super.back();
                    }
                }).create().show();
    }

    @Override
    public void onBackPressed() {
        // Same confirmation as back(), but leaving goes through the system back handling.
        new ComAlertDialog.Builder(this).setContent(getString(R.string.info_not_publish_do_confirm_back))
                .setRightButton(R.string.continue_publish, null)
                .setLeftButton(R.string.cancel_publish, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PublishActivity.super.onBackPressed();
                    }
                }).create().show();
    }
}
