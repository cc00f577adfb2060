/*
 * Defers loading until the fragment is both created and shown. tryLoad runs on the
 * activity-created, user-visible-hint and hidden-changed callbacks, and calls lazyLoad only once
 * the activity is created, the visible hint is true and the fragment isn't hidden.
 */
package com.ixrania.hangout.base;

import android.os.Bundle;
import android.support.annotation.Nullable;

/**
 * Fragment that loads its data once, when it first becomes visible to the user.
 */
public abstract class BaseLazyFragment extends BaseFragment {

    protected boolean hasLoad;
    private boolean created;

    protected abstract void lazyLoad();

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        created = true;
        tryLoad();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        tryLoad();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        tryLoad();
    }

    private void tryLoad() {
        // Only hasLoad stops repeat loads, and this class never sets it, so lazyLoad runs again on
        // each qualifying callback until a subclass sets it.
        if (created && getUserVisibleHint() && !isHidden() && !hasLoad) {
            lazyLoad();
        }
    }
}
