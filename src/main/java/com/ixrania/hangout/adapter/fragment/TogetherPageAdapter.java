/*
 * Pager with three fixed tabs: a together list of Event.TYPE_TOGETHER, a together list of
 * Event.TYPE_PEER, and a peer list fragment that takes no arguments.
 */
package com.ixrania.hangout.adapter.fragment;

import android.support.v4.app.FragmentManager;

import com.ixrania.hangout.bean.Event;
import com.ixrania.hangout.ui.frag.PeerListFragment;
import com.ixrania.hangout.ui.frag.TogetherListFragment;

/**
 * Events: users' together events, business events, peer events.
 */
public class TogetherPageAdapter extends PageAdapter {
    public TogetherPageAdapter(FragmentManager fm) {
        super(fm, TogetherListFragment.newInstance(Event.TYPE_TOGETHER), TogetherListFragment.newInstance(Event.TYPE_PEER),
                new PeerListFragment());
    }
}
