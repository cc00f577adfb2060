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
        // The fragment is added rather than replaced, so it is added only when the container starts
        // empty: a recreated screen gets its earlier list back from the fragment manager.
        if (savedInstanceState == null) {
            UserFragment userFragment = UserFragment.newInstance(3);
            getSupportFragmentManager().beginTransaction().add(R.id.container_fragment, userFragment).commit();
        }
    }
}
