package com.ixrania.hangout.adapter.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.ixrania.hangout.UserManager;
import com.ixrania.hangout.ui.frag.PublishBFragment;
import com.ixrania.hangout.ui.frag.PublishFragment;

/**
 * Publish forms: mode 0 one together form (the business form for a business account), other
 * modes the two peer forms (with me, with you).
 */
public class PublishPageAdapter extends PageAdapter {
    public PublishPageAdapter(FragmentManager fm, int mode) {
        super(fm, mode != 0 ? new Fragment[]{PublishFragment.newInstance(PublishFragment.MODE_PEER_ME),
                PublishFragment.newInstance(PublishFragment.MODE_PEER_YOU)}
                : new Fragment[]{UserManager.getInstance().isBusiness() ? PublishBFragment.newInstance()
                : PublishFragment.newInstance(PublishFragment.MODE_TOGETHER)});
    }
}
