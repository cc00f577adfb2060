/*
 * Opens a titled screen listing users who liked the current user: the count passed to start is
 * formatted into the title, and a UserFragment in MODE_LIKE_ME fills the container.
 */
package com.ixrania.hangout.module.user;

import android.content.Context;
import android.content.Intent;

import com.ixrania.hangout.R;
import com.ixrania.hangout.base.BaseHeadActivity;

public class LikeMeActivity extends BaseHeadActivity {
    public static void start(Context context, int count) {
        Intent starter = new Intent(context, LikeMeActivity.class);
        starter.putExtra("data", count);
        context.startActivity(starter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_like_me;
    }

    @Override
    protected void initData() {
        // The count falls back to 0 when no extra was given.
        mXTitleView.setTitle(getString(R.string.format_like_me, getIntent().getIntExtra("data", 0)));

        UserFragment userFragment = UserFragment.newInstance(UserFragment.MODE_LIKE_ME);
        getSupportFragmentManager().beginTransaction().add(R.id.container_fragment, userFragment).commit();
    }
}
