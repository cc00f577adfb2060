/*
 * Blacklist screen. It inflates a layout holding a fragment container and fills that container
 * when its data is initialised.
 */
package com.ixrania.hangout.module.setting;

import com.ixrania.hangout.R;
import com.ixrania.hangout.base.BaseHeadActivity;
import com.ixrania.hangout.module.user.UserFragment;

public class BlacklistActivity extends BaseHeadActivity {

    @Override protected int getLayoutId() {
        return R.layout.act_blacklist;
    }

    @Override protected void initData() {
        // The list itself is a UserFragment created in MODE_BLACKLIST, added into
        // container_fragment.
        UserFragment fragment = UserFragment.newInstance(UserFragment.MODE_BLACKLIST);
        getSupportFragmentManager().beginTransaction().add(R.id.container_fragment, fragment).commit();
    }
}
