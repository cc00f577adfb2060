/*
 * Shows the fans list: getLayoutId supplies the act_fans layout, and initData, on a fresh start
 * only, adds a UserFragment built in MODE_FANS into R.id.container_fragment, so all list loading
 * and display happen inside that fragment.
 */
package com.ixrania.hangout.ui.act;

import com.ixrania.hangout.R;
import com.ixrania.hangout.base.BaseHeadActivity;
import com.ixrania.hangout.module.user.UserFragment;

public class FansActivity extends BaseHeadActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.act_fans;
    }

    @Override
    protected void initData() {
        if (savedInstanceState == null) { // a recreated screen has its list back already
            UserFragment fragment = UserFragment.newInstance(UserFragment.MODE_FANS);
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container_fragment, fragment)
                    .commit();
        }
    }
}
