/*
 * Pager for a user's profile: a data tab, plus their published events and dynamics, both keyed by
 * userId.
 */
package com.ixrania.hangout.adapter.fragment;

import android.support.v4.app.FragmentManager;

import com.ixrania.hangout.bean.UserDetails;
import com.ixrania.hangout.module.dynamic.DynamicFragment;
import com.ixrania.hangout.module.user.UserDataFragment;
import com.ixrania.hangout.ui.frag.EventFragment;

/**
 * A user's profile tabs: data, published events, dynamics.
 */
public class UserDetailsAdapter extends PageAdapter {
    public UserDetailsAdapter(FragmentManager fm, long userId) {
        super(fm, new UserDataFragment(), EventFragment.getInstance(EventFragment.TYPE_PUBLISH, userId),
                DynamicFragment.newInstance(DynamicFragment.MODE_PERSONAL, userId));
    }

    /**
     * Queued through whenReady when the data tab has no view yet, so details that arrive before
     * layout still show.
     */
    public void updateUserDataUi(final UserDetails details) {
        whenReady(0, new Runnable() {
            @Override
            public void run() {
                ((UserDataFragment) mPages[0]).setUi(details);
            }
        });
    }
}
