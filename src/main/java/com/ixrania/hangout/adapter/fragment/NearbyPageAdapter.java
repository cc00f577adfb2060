/*
 * Pager with three fixed tabs for the nearby screen: business categories, a nearby list in MODE_P,
 * and dynamics in nearby mode with no user id (0).
 */
package com.ixrania.hangout.adapter.fragment;

import android.support.v4.app.FragmentManager;

import com.ixrania.hangout.module.dynamic.DynamicFragment;
import com.ixrania.hangout.ui.frag.BusinessClassifyFragment;
import com.ixrania.hangout.ui.frag.NearbyListFragment;

/**
 * Nearby: businesses, users, dynamics.
 */
public class NearbyPageAdapter extends PageAdapter {
    public NearbyPageAdapter(FragmentManager fm) {
        super(fm, new BusinessClassifyFragment(), NearbyListFragment.newInstance(NearbyListFragment.MODE_P),
                DynamicFragment.newInstance(DynamicFragment.MODE_NEARBY, 0));
    }
}
