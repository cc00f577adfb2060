/*
 * Shows a paged list of nearby entries for the current location, with pull to refresh, load more
 * at the end of the list and a search entry. Every load goes through requestData. It moves
 * currentPage forward, waits for a location from UserManager, then asks UserService.nearbyList for
 * that page with the current filter. The first page replaces the list with the signed-in user
 * removed, and later pages are appended. Refresh, filterData and doRefresh reset currentPage to 0,
 * so the next request asks for page 1.
 */
package com.ixrania.hangout.ui.frag;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ixrania.hangout.R;
import com.ixrania.hangout.UserManager;
import com.ixrania.hangout.adapter.recycleview.NearbyAdapter;
import com.ixrania.hangout.api.UserService;
import com.ixrania.hangout.base.BaseLazyFragment;
import com.ixrania.hangout.bean.Nearby;
import com.ixrania.hangout.bean_local.LocationInfo;
import com.ixrania.hangout.http.HttpPageListener;
import com.ixrania.hangout.http.XHttp;
import com.ixrania.hangout.http.XService;
import com.ixrania.hangout.http.datamodule.BasePage;
import com.ixrania.hangout.http.datamodule.BasePageData;
import com.ixrania.hangout.ui.act.SearchActivity;
import com.ixrania.hangout.util.MapUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import rx.Observable;

/**
 * 商家，达人列表
 */
public class NearbyListFragment extends BaseLazyFragment {

    /**
     * Values for the "mode" argument; initView reads it and falls back to MODE_P.
     */
    public static final int MODE_P = 0;
    public static final int MODE_B = 1;

    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private NearbyAdapter mAdapter;
    /**
     * Last page asked for. 0 means none yet, and requestData adds one before each request.
     */
    private int currentPage;
    /**
     * Kept across requests and read when each request is sent. filterData changes this same map in
     * place rather than replacing it.
     */
    private HashMap<String, Object> filterMap = new HashMap<>();

    public static NearbyListFragment newInstance(int mode) {
        Bundle args = new Bundle();
        args.putInt("mode", mode);
        NearbyListFragment fragment = new NearbyListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_nearby_list;
    }

    @Override
    protected void initView(View group) {
        mMode = getArguments().getInt("mode", MODE_P);
        mAdapter = new NearbyAdapter(null);
        mRecyclerView = group.findViewById(R.id.rv);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(getContext(),
                DividerItemDecoration.VERTICAL);
        mDividerItemDecoration.setDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.divider_fifteen));
        mRecyclerView.addItemDecoration(mDividerItemDecoration);
        mRecyclerView.setAdapter(mAdapter);

        mSwipeRefreshLayout = findView(R.id.srl);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is hidden at once. The reload runs through requestData after
                // currentPage is reset.
                mSwipeRefreshLayout.setRefreshing(false);
                currentPage = 0;
                requestData();
            }
        });
        // Load more calls requestData without a reset, so after page 2 the next call asks for page
        // 3.
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                requestData();
            }
        }, mRecyclerView);
        registerOnClickListener(R.id.container_search);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void requestData() {
        super.requestData();
        // Example: right after a refresh currentPage is 0, so this call asks for page 1.
        currentPage++;
        // The page is taken now, so a later refresh or filter does not change the one this call
        // asks for once the location is known.
        final int page = currentPage;
        UserManager.getInstance().getLocationInfo(new MapUtil.XLocationListener() {
            @Override
            public void onLocationSuccess(LocationInfo location, boolean last) {
                super.onLocationSuccess(location, last);
                Observable<BasePageData<Nearby>> observable = XService.getInstance()
                        .getService(UserService.class)
                        .nearbyList(page, location.latitude, location.longitude, filterMap);
                XHttp.getInstance().request(observable, getActivity(), new HttpPageListener<Nearby>() {
                    @Override
                    public void onFirstPage(BasePage<Nearby> t) {
                        // Only the first page is checked for the signed-in user; appended pages
                        // are shown as they arrive.
                        removeSelf(t.data);
                        mAdapter.setNewData(t.data);
                    }

                    @Override
                    public void onNextPage(BasePage<Nearby> t) {
                        mAdapter.addData(t.data);
                    }
                });
            }
        });


    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.container_search: {
                SearchActivity.start(this, SearchActivity.MODE_SEARCH_USER, 0);
                break;
            }
        }
    }

    /**
     * Removes the first entry whose id UserManager reports as the signed-in user. The loop ends
     * right after the removal, so the iterator is never advanced over the changed list.
     */
    private void removeSelf(List<Nearby> data) {
        if (data != null) {
            Iterator<Nearby> iterator = data.iterator();
            while (iterator.hasNext()) {
                Nearby nearby = iterator.next();
                if (UserManager.getInstance().checkSelf(nearby.id)) {
                    data.remove(nearby);
                    break;
                }
            }
        }
    }

    @Override
    protected void lazyLoad() {
        // Marks the page as loaded and makes the first request. With currentPage still 0, it asks
        // for page 1.
        hasLoad = true;
        requestData();
    }

    public void filterData(HashMap<String, Object> map) {
        // The old filter is dropped even when map is null, so filterData(null) clears the filter
        // and reloads from page 1.
        filterMap.clear();
        if (map != null) {
            filterMap.putAll(map);
        }
        currentPage = 0;
        requestData();
    }

    public void doRefresh() {
        currentPage = 0;
        // Scrolls to the top before page 1 is requested again.
        mRecyclerView.scrollToPosition(0);
        requestData();
    }
}
