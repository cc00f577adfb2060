/*
 * Shows an event's participants in a two-column grid, with a count of confirmed participants
 * against the event's participant number. The launching fragment picks confirm mode for the
 * event's creator and check mode for anyone else, and passes the EventDetails as a serializable
 * extra. initData feeds those details to EnrollAdapter. updateCount, when called, recounts and
 * flags the details as changed. finish returns the changed details to the caller only in confirm
 * mode after such an update.
 */
package com.ixrania.hangout.module.event;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.luck.picture.lib.decoration.GridSpacingItemDecoration;
import com.luck.picture.lib.tools.ScreenUtils;
import com.ixrania.hangout.R;
import com.ixrania.hangout.adapter.recycleview.EnrollAdapter;
import com.ixrania.hangout.api.HtmlUrl;
import com.ixrania.hangout.base.BaseHeadActivity;
import com.ixrania.hangout.bean.EventDetails;
import com.ixrania.hangout.ui.act.WebActivity;

//活动添加者/参与者
public class EnrollActivity extends BaseHeadActivity {

    public static void start(Fragment fragment, EventDetails data, int REQUEST) {
        Intent intent = new Intent(fragment.getActivity(), EnrollActivity.class);
        // A creator gets MODE_CONFIRM (1) and everyone else MODE_CHECK (0), which decides whether
        // finish hands data back.
        intent.putExtra("mode", data.isCreator() ? MODE_CONFIRM : MODE_CHECK);
        intent.putExtra("data", data);
        fragment.startActivityForResult(intent, REQUEST);
    }

    private RecyclerView                             mRecyclerView;
    private EnrollAdapter                            mAdapter;
    /**
     * Set only by updateCount and never cleared, so one update is enough for finish to return the
     * details.
     */
    private boolean                                  hasUpdate;
    private EventDetails                             mEventDetails;
    public final static int                          MODE_CHECK   = 0;
    public final static int                          MODE_CONFIRM = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.act_enroll;
    }

    @Override
    protected void initData() {
        // Must run before the adapter is built below, because EnrollAdapter is constructed with
        // mMode.
        initMode(MODE_CHECK);
        mRecyclerView = findViewById(R.id.rv);
        // The decoration's span count of 2 has to match the GridLayoutManager's span count on the
        // next line, with 12dp converted to pixels for the spacing.
        mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(2, ScreenUtils.dip2px(this, 12), false));
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        mAdapter = new EnrollAdapter(mMode);
        mRecyclerView.setAdapter(mAdapter);

        mEventDetails = (EventDetails) getIntent().getSerializableExtra("data");
        mAdapter.setEventDetails(mEventDetails);
        mAdapter.setNewData(mEventDetails.activityParters);
        setText(R.id.tv_count, getString(R.string.format_enroll_count, mEventDetails.getConfirmCount(false), mEventDetails.actNumberofparters));

        mXTitleView.addRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebActivity.start(EnrollActivity.this, HtmlUrl.eventDescription());
            }
        });
    }


    /**
     * Whoever changes the participant state in mEventDetails must call this, or the count stays
     * stale and finish returns nothing.
     */
    public void updateCount() {
        hasUpdate = true;
        setText(R.id.tv_count, getString(R.string.format_enroll_count, mEventDetails.getConfirmCount(true), mEventDetails.actNumberofparters));
    }

    @Override
    public void finish() {
        // When no setResult happens, the caller receives Android's default RESULT_CANCELED and
        // keeps its old details.
        if (MODE_CONFIRM == mMode && hasUpdate) {
            // setResult has to come before super.finish, because the result is delivered as the
            // activity finishes.
            setResult(RESULT_OK, new Intent().putExtra("data", mEventDetails));
        }
        super.finish();
    }
}
