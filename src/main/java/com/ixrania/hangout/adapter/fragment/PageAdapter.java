/*
 * Base pager adapter over a fixed array of fragments. instantiateItem writes back whichever
 * fragment FragmentPagerAdapter actually attached, so after state restoration mPages points at the
 * restored instance rather than the one built in the constructor. whenReady runs an update at once
 * if the page has a view; otherwise it parks the update per page until the FragmentManager's
 * activity-created callback fires for that same fragment.
 */
package com.ixrania.hangout.adapter.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

/**
 * Fixed pages made once. getItem returns the page the FragmentManager really shows (it may be a
 * restored instance), and whenReady runs an update once that page's view is set up.
 */
abstract class PageAdapter extends FragmentPagerAdapter {
    protected final Fragment[] mPages;
    private final SparseArray<Runnable> mPending = new SparseArray<>();

    PageAdapter(FragmentManager fm, Fragment... pages) {
        super(fm);
        mPages = pages;
        fm.registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentActivityCreated(FragmentManager fm, Fragment f, Bundle savedInstanceState) {
                for (int i = 0; i < mPages.length; i++) {
                    Runnable r = mPending.get(i);
                    if (f == mPages[i] && r != null) {
                        // Removed before running, so each queued update fires once.
                        mPending.remove(i);
                        r.run();
                    }
                }
            }
        }, false);
    }

    @Override
    public Fragment getItem(int position) {
        return mPages[position];
    }

    @Override
    public int getCount() {
        return mPages.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        mPages[position] = fragment;
        return fragment;
    }

    protected void whenReady(int page, Runnable r) {
        if (mPages[page].getView() != null) {
            r.run();
        } else {
            // A later call for the same page replaces an earlier pending one.
            mPending.put(page, r);
        }
    }
}
