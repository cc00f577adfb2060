package com.ixrania.hangout.ui.act;

import com.ixrania.hangout.R;
import com.ixrania.hangout.base.BaseHeadActivity;
import com.ixrania.hangout.module.user.UserFragment;

public class AttentionActivity extends BaseHeadActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.act_attention;
    }

    @Override
    protected void initData() {
        // Added only on a fresh start: a recreated screen gets its earlier list back from the
        // fragment manager.
        if (savedInstanceState == null) {
            UserFragment userFragment = UserFragment.newInstance(UserFragment.MODE_ATTENTION);
            getSupportFragmentManager().beginTransaction().add(R.id.container_fragment, userFragment).commit();
        }
    }
}
