/*
 * Hosts the nearby screen: a ViewPager of three pages (business, user, dynamic) driven by a tab
 * view, plus a filter button for the user and dynamic pages. Tab changes show or hide the filter
 * button. A tap on it opens a menu dialog for the current page, and the chosen value is passed as
 * a "type" entry to that page's filterData. homeRefresh, called from outside, expands the app bar
 * and asks the current page to reload.
 */
package com.ixrania.hangout.ui.frag;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ixrania.hangout.R;
import com.ixrania.hangout.adapter.fragment.NearbyPageAdapter;
import com.ixrania.hangout.base.BaseDialog;
import com.ixrania.hangout.base.BaseFragment;
import com.ixrania.hangout.dialog.MenuDialog;
import com.ixrania.hangout.module.dynamic.DynamicFragment;
import com.ixrania.hangout.widget.XTabView;

import java.util.HashMap;

/**
 * 附近
 */

public class NearByFragment extends BaseFragment {

    private AppBarLayout mAppBarLayout;
    private XTabView mXTabView;
    private ViewPager mPager;
    private NearbyPageAdapter mAdapter;
    private View mVfilter;
    /**
     * Menu dialogs are built on the first tap and then reused, so each gets its confirm listener
     * only once.
     */
    private MenuDialog mMenuDialog;
    private MenuDialog mMenuDynamic;

    /**
     * Page indexes in the pager. The casts in onClick and homeRefresh rely on page USER being a
     * NearbyListFragment and page DYNAMIC a DynamicFragment.
     */
    private final int BUSINESS = 0;
    private final int USER = 1;
    private final int DYNAMIC = 2;

    @Override
    protected int getLayoutId() {
        return R.layout.frag_nearby;
    }

    @Override
    protected void initView(View group) {
        mVfilter = registerOnClickListener(R.id.iv_filter);
        mPager = group.findViewById(R.id.vp);
        mXTabView = group.findViewById(R.id.x_tabview);
        mXTabView.bindViewPager(mPager);
        mAdapter = new NearbyPageAdapter(getChildFragmentManager());
        mPager.setAdapter(mAdapter);
        mXTabView.setOnTabChangeListener(new XTabView.OnTabChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // The business page has no filter. INVISIBLE keeps the button's space, so the
                // header does not shift.
                if (position == BUSINESS) {
                    mVfilter.setVisibility(View.INVISIBLE);
                } else {
                    mVfilter.setVisibility(View.VISIBLE);
                }
            }
        });
        // The screen opens on the user page rather than on page 0.
        mXTabView.selectTab(USER);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_filter: {
                if (mPager.getCurrentItem() == USER) {
                    if (mMenuDialog == null) {
                        // Mode 0 is used for the user page's menu; the dynamic page below uses
                        // mode 1.
                        mMenuDialog = new MenuDialog(getActivity(), 0);
                        mMenuDialog.setOnConfirmClickListener(new BaseDialog.OnConfirmClickListener<Integer>() {
                            @Override
                            public void OnConfirmClick(Integer data) {
                                HashMap<String, Object> map = new HashMap<>();
                                // A null choice leaves the map empty, which clears the page's
                                // filter. For example, a choice of 2 sends {type=2}.
                                if (data != null) {
                                    map.put("type", data);
                                }
                                NearbyListFragment nearbyListFragment = (NearbyListFragment) mAdapter.getItem(USER);
                                nearbyListFragment.filterData(map);
                            }
                        });
                    }
                    mMenuDialog.showLeftAs(v);
                } else if (DYNAMIC == mPager.getCurrentItem()) {
                    if (mMenuDynamic == null) {
                        mMenuDynamic = new MenuDialog(getActivity(), 1);
                        mMenuDynamic.setOnConfirmClickListener(new BaseDialog.OnConfirmClickListener<Integer>() {
                            @Override
                            public void OnConfirmClick(Integer data) {
                                HashMap<String, Object> map = new HashMap<>();
                                if (data != null) {
                                    map.put("type", data);
                                }
                                DynamicFragment fragment = (DynamicFragment) mAdapter.getItem(DYNAMIC);
                                fragment.filterData(map);
                            }
                        });
                    }
                    mMenuDynamic.showLeftAs(v);
                }
                break;
            }
        }
    }

    public boolean isRefreshing() {
        return false;
    }

    /**
     * The app bar is looked up on the first call and kept for later calls.
     */
    public void homeRefresh() {
        if (mAppBarLayout == null) {
            mAppBarLayout = findView(R.id.app_bar);
        }
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) mAppBarLayout.getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();
        if (behavior instanceof AppBarLayout.Behavior) {
            AppBarLayout.Behavior appBarLayoutBehavior = (AppBarLayout.Behavior) behavior;
            int topAndBottomOffset = appBarLayoutBehavior.getTopAndBottomOffset();
            // A nonzero offset means the bar is partly or fully collapsed. Setting it to 0 shows
            // the bar fully again before the list reloads.
            if (topAndBottomOffset != 0) {
                appBarLayoutBehavior.setTopAndBottomOffset(0);
            }
        }
        // Only the user and dynamic pages reload; on the business page only the app bar is reset.
        if (mPager.getCurrentItem() == USER) {
            Fragment item = mAdapter.getItem(USER);
            if (item != null && item instanceof NearbyListFragment) {
                NearbyListFragment nearbyListFragment = (NearbyListFragment) item;
                nearbyListFragment.doRefresh();
            }
        } else if (mPager.getCurrentItem() == DYNAMIC) {
            Fragment item = mAdapter.getItem(DYNAMIC);
            if (item != null && item instanceof DynamicFragment) {
                DynamicFragment dynamicFragment = (DynamicFragment) item;
                dynamicFragment.doRefresh();
            }
        }
    }
}
