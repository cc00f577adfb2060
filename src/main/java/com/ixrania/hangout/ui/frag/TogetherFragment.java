/*
 * Shows a three-tab pager of list pages and routes the filter icon to a filter dialog for
 * whichever tab is visible. When a dialog is confirmed, its filter map goes to the list fragment
 * at that tab's position through doFilterRequest. Each tab's dialog is created on first use,
 * stored in a field, and shown again on later clicks. homeRefresh and mainRefresh are public entry
 * points for outside callers. homeRefresh expands the app bar and reloads the visible tab with its
 * filters kept. mainRefresh switches to a given tab, reloads it with filters cleared, and drops
 * that tab's stored dialog.
 */
package com.ixrania.hangout.ui.frag;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ixrania.hangout.R;
import com.ixrania.hangout.adapter.fragment.TogetherPageAdapter;
import com.ixrania.hangout.api.HtmlUrl;
import com.ixrania.hangout.base.BaseDialog;
import com.ixrania.hangout.base.BaseFragment;
import com.ixrania.hangout.dialog.TogetherBFilterDialog;
import com.ixrania.hangout.dialog.TogetherFilterDialog;
import com.ixrania.hangout.ui.act.WebActivity;
import com.ixrania.hangout.widget.XTabView;

import java.util.HashMap;

/**
 * 同去页面分页
 */

public class TogetherFragment extends BaseFragment {
    /**
     * Tab positions. They are compared with mPager.getCurrentItem() and passed to mAdapter.getItem
     * and mXTabView.selectTab, so they must follow the pager's page order.
     */
    public static final int TOGETHER=0;
    public static final int EVENT_B=1;
    public static final int PEER=2;


    /**
     * Gives access to the tab pages; getItem is called with a tab constant to reach the list that
     * a dialog or refresh should act on.
     */
    private TogetherPageAdapter mAdapter;
    private XTabView mXTabView;
    private ViewPager mPager;
    /**
     * Filter dialogs are built on the first filter click for their tab and reused after that;
     * mainRefresh sets the one of the tab it refreshes (peer, together or business) back to null so
     * the next click builds a new one.
     */
    private TogetherFilterDialog mFilterDialogTogether;
    private TogetherFilterDialog mFilterDialogPeer;
    /**
     * Looked up on the first homeRefresh call and kept for later calls.
     */
    private AppBarLayout mAppBarLayout;
    private TogetherBFilterDialog mEventBFilterDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.frag_together;
    }

    @Override
    protected void initView(View view) {
        // Clicks on the filter icon and the mark icon both arrive in onClick below.
        registerOnClickListener(R.id.iv_filter);
        mPager = view.findViewById(R.id.vp);
        mXTabView = view.findViewById(R.id.x_tabview);
        mXTabView.bindViewPager(mPager);
        // The child fragment manager is used because the pages live inside this fragment.
        mAdapter = new TogetherPageAdapter(getChildFragmentManager());
        mPager.setAdapter(mAdapter);
        registerOnClickListener(R.id.iv_mark);
    }

    @Override
    protected void initData(Bundle bundle) {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.iv_filter:
                // The visible page picks the dialog. The peer and together tabs use
                // TogetherFilterDialog with different constructor arguments, and EVENT_B uses
                // TogetherBFilterDialog. Any other position does nothing.
                if(mPager.getCurrentItem()==PEER){
                    if(mFilterDialogPeer==null){
                        mFilterDialogPeer = new TogetherFilterDialog(getActivity(),1);
                        mFilterDialogPeer.setOnConfirmClickListener(new BaseDialog.OnConfirmClickListener<HashMap<String, Object>>() {
                            @Override
                            public void OnConfirmClick(HashMap<String, Object> data) {

                                // The page is fetched from the adapter when the filter is
                                // confirmed, not when the dialog is built. The instanceof check
                                // skips the filter if that position holds some other fragment
                                // type.
                                Fragment item = mAdapter.getItem(PEER);
                                if(item!=null){
                                    if(item instanceof PeerListFragment){
                                        PeerListFragment fragment = (PeerListFragment) item;
                                        fragment.doFilterRequest(data);
                                    }
                                }

                            }
                        });
                    }
                    mFilterDialogPeer.show();
                }else {
                    if(mPager.getCurrentItem()==TOGETHER){
                        if(mFilterDialogTogether==null){
                            mFilterDialogTogether = new TogetherFilterDialog(getActivity(),0);
                            mFilterDialogTogether.setOnConfirmClickListener(new BaseDialog.OnConfirmClickListener<HashMap<String, Object>>() {
                                @Override
                                public void OnConfirmClick(HashMap<String, Object> data) {

                                    Fragment item = mAdapter.getItem(TOGETHER);
                                    if(item!=null){
                                        if(item instanceof TogetherListFragment){
                                            TogetherListFragment fragment = (TogetherListFragment) item;
                                            fragment.doFilterRequest(data);
                                        }
                                    }

                                }
                            });
                        }
                        mFilterDialogTogether.show();
                    }else if(mPager.getCurrentItem()==EVENT_B){
                        if(mEventBFilterDialog==null){
                            mEventBFilterDialog = new TogetherBFilterDialog(getActivity());
                            mEventBFilterDialog.setOnConfirmClickListener(new BaseDialog.OnConfirmClickListener<HashMap<String, Object>>() {
                                @Override
                                public void OnConfirmClick(HashMap<String, Object> data) {
                                    // The EVENT_B page is also a TogetherListFragment, so the two
                                    // non-peer tabs share one list class and differ only in the
                                    // dialog that feeds them.
                                    Fragment item = mAdapter.getItem(EVENT_B);
                                    if(item!=null){
                                        if(item instanceof TogetherListFragment){
                                            TogetherListFragment fragment = (TogetherListFragment) item;
                                            fragment.doFilterRequest(data);
                                        }
                                    }
                                }
                            });
                        }
                        mEventBFilterDialog.show();
                    }
                }
                break;
            case R.id.iv_mark:
                // The mark icon opens the user handbook page in WebActivity.
                WebActivity.start(getActivity(),HtmlUrl.userHandbook());
                break;
        }

    }

    /**
     * Always returns false.
     */
    public boolean isRefreshing() {
        return false;
    }

    /**
     * Scrolls the app bar back to fully shown and reloads the shown tab's list from page 1, keeping
     * the current filters.
     */
    public void homeRefresh() {
        if(mAppBarLayout ==null){
            mAppBarLayout = findView(R.id.app_bar);
        }
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) mAppBarLayout.getLayoutParams();
        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();
        if(behavior!=null&&behavior instanceof AppBarLayout.Behavior){
            AppBarLayout.Behavior appBarLayoutBehavior = (AppBarLayout.Behavior) behavior;
            int topAndBottomOffset = appBarLayoutBehavior.getTopAndBottomOffset();
            // A zero offset means the app bar is fully expanded. A non-zero offset, which is
            // negative while collapsed, is reset so the header shows again before the list
            // reloads.
            if(topAndBottomOffset!=0){
                appBarLayoutBehavior.setTopAndBottomOffset(0);
            }
        }
        // doRefresh(false) reloads from page 1 and keeps the filter map set by the last confirmed
        // dialog.
        if(mPager.getCurrentItem()==PEER){
            Fragment item = mAdapter.getItem(PEER);
            if(item!=null){
                if(item instanceof PeerListFragment){
                    ((PeerListFragment) item).doRefresh(false);
                }
            }

        }else {
            Fragment item = mAdapter.getItem(mPager.getCurrentItem());
            if(item!=null){
                if(item instanceof TogetherListFragment){
                    ((TogetherListFragment) item).doRefresh(false);
                }
            }

        }
    }

    /**
     * Selects tab module, then reloads its list with doRefresh(true), which clears that list's
     * filters, and nulls the matching dialog field. For example, mainRefresh(EVENT_B) selects tab
     * 1, resets its TogetherListFragment and sets mEventBFilterDialog to null, so the next filter
     * click builds a new dialog. Any page that is not a PeerListFragment is cast directly to
     * TogetherListFragment.
     */
    public void mainRefresh(int module) {
        mXTabView.selectTab(module);
        Fragment item = mAdapter.getItem(module);
        if(item!=null){
            if(item instanceof PeerListFragment){
                ((PeerListFragment) item).doRefresh(true);
                mFilterDialogPeer = null;
            }else {
                ((TogetherListFragment) item).doRefresh(true);
                // Non-peer pages share a class, so module decides which of the two non-peer dialog
                // fields to drop.
                if (module == EVENT_B) {
                    mEventBFilterDialog = null;
                } else {
                    mFilterDialogTogether = null;
                }
            }
        }
    }
}
