/*
 * Event details screen that stacks two fragments for the same event id: EventInfoFragment in the
 * first container and EventWebInfoFragment in the second. The title bar is transparent with a
 * white back icon. start takes the id and an optional share flag, which defaults to false. The
 * title's right button opens the info fragment's menu dialog.
 */
package com.ixrania.hangout.module.event;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ixrania.hangout.R;
import com.ixrania.hangout.base.BaseHeadActivity;

public class EventDetailsBActivity extends BaseHeadActivity {


    public static void start(Context context, String id, boolean share) {
        context.startActivity(new Intent(context, EventDetailsBActivity.class).putExtra("id", id).putExtra("share", share));
    }

    public static void start(Context context, String id) {
        Intent intent = new Intent(context, EventDetailsBActivity.class);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_event_details_b;
    }

    @Override
    protected void setTitleView() {
        super.setTitleView();
        mXTitleView.setHeadLeftImg(R.drawable.icon_back_white);
        mXTitleView.setBackgroundResource(R.color.transparent);
    }

    @Override
    protected void initData() {
        String id = getIntent().getStringExtra("id");
        // The info fragment is kept in a field because the title bar's click listener below calls
        // into it.
        mEventInfoFragment = EventInfoFragment.newInstance(id, getIntent().getBooleanExtra("share", false));
        getSupportFragmentManager().beginTransaction()
                .add(R.id.first, mEventInfoFragment)
                .add(R.id.second, EventWebInfoFragment.newInstance(id))
                .commit();
        mXTitleView.addRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Relies on mEventInfoFragment having been assigned in initData before this
                // listener was registered.
                mEventInfoFragment.showMenuDialog(v);
            }
        });
    }

    private EventInfoFragment mEventInfoFragment;
}
