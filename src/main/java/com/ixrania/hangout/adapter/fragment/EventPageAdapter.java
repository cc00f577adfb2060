/*
 * Pager for the current user's events with three tabs: events they published, keyed by their id
 * read once from UserManager here, then applied events and orders, which both pass 0 as id.
 */
package com.ixrania.hangout.adapter.fragment;

import android.support.v4.app.FragmentManager;

import com.ixrania.hangout.UserManager;
import com.ixrania.hangout.ui.frag.EventFragment;

/**
 * My events: published, enrolled, orders.
 */
public class EventPageAdapter extends PageAdapter {
    public EventPageAdapter(FragmentManager fm) {
        super(fm, EventFragment.getInstance(EventFragment.TYPE_PUBLISH, UserManager.getInstance().getId()),
                EventFragment.getInstance(EventFragment.TYPE_APPLY, 0), EventFragment.getInstance(EventFragment.TYPE_ORDER, 0));
    }
}
