/*
 * Shows a two-column staggered grid of events from EventService.peerList, with pull to refresh and
 * an empty view. Each requestData builds a new query map from the current location, the page
 * number and any stored filter, and onFirstPage replaces the adapter data with the response.
 * doFilterRequest and doRefresh reset currentPage to 0, so the next request asks for page 1;
 * doRefresh can also drop the filter.
 */
package com.ixrania.hangout.ui.frag;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.ixrania.hangout.R;
import com.ixrania.hangout.UserManager;
import com.ixrania.hangout.adapter.recycleview.PeerListAdapter;
import com.ixrania.hangout.api.EventService;
import com.ixrania.hangout.base.BaseLazyFragment;
import com.ixrania.hangout.bean.Event;
import com.ixrania.hangout.bean_local.LocationInfo;
import com.ixrania.hangout.http.HttpPageListener;
import com.ixrania.hangout.http.XHttp;
import com.ixrania.hangout.http.XService;
import com.ixrania.hangout.http.datamodule.BasePage;
import com.ixrania.hangout.http.datamodule.BasePageData;
import com.ixrania.hangout.util.RecyclerViewItemDecoration;
import com.ixrania.hangout.widget.XEmptyView;

import java.util.HashMap;

import rx.Observable;

/**
 * 同类活动列表
 */
public class PeerListFragment extends BaseLazyFragment {

    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private PeerListAdapter mPeerListAdapter;
    /**
     * Filter given to doFilterRequest. The caller's map is kept as passed, and null means no
     * filter.
     */
    private HashMap<String, Object> mFilterMap;
    private int currentPage;

    @Override
    protected int getLayoutId() {
        return R.layout.frag_peer_list;
    }

    @Override
    protected void initView(View group) {
        mPeerListAdapter = new PeerListAdapter(null);
        mRecyclerView = group.findViewById(R.id.rv);
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        staggeredGridLayoutManager.setAutoMeasureEnabled(true);
        mRecyclerView.setLayoutManager(staggeredGridLayoutManager);
        mRecyclerView.addItemDecoration(new RecyclerViewItemDecoration(getActivity(), 10));
        mSwipeRefreshLayout = findView(R.id.srl);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mSwipeRefreshLayout.setRefreshing(false);
                currentPage = 0;
                requestData();
            }
        });
        // bindToRecyclerView attaches the adapter to the list, so no separate setAdapter call is
        // made.
        mPeerListAdapter.bindToRecyclerView(mRecyclerView);
        mPeerListAdapter.setEmptyView(new XEmptyView(getActivity(), R.drawable.empty_event, R.string.empty_peer_event));
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void requestData() {
        super.requestData();
        currentPage++;
        HashMap<String, Object> map = new HashMap<>();
        LocationInfo aMapLocation = UserManager.getInstance().getLocationInfo();
        // The location keys and the fixed radius of 50000 are sent only when a location is known;
        // otherwise the query holds just the page and the filter.
        if (!aMapLocation.isEmpty()) {
            map.put("actLat", aMapLocation.latitude);
            map.put("actLng", aMapLocation.longitude);
            map.put("radius", 50000);
        }
        map.put("page", currentPage);
        // Filter entries go in last, so a filter key named actLat, actLng, radius or page replaces
        // the value set above.
        if (this.mFilterMap != null) {
            map.putAll(this.mFilterMap);
        }

        Observable<BasePageData<Event>> observable = XService.getInstance().getService(EventService.class).peerList(map);
        XHttp.getInstance().request(observable, getActivity(), new HttpPageListener<Event>() {
            @Override
            public void onFirstPage(BasePage<Event> t) {
                mPeerListAdapter.setNewData(t.data);
            }

            @Override
            public void onNextPage(BasePage<Event> t) {

            }
        });
    }


    public void doFilterRequest(HashMap<String, Object> data) {
        this.mFilterMap = data;
        currentPage = 0;
        requestData();
    }

    @Override
    protected void lazyLoad() {
        hasLoad = true;
        requestData();
    }

    public void doRefresh(boolean clearFilter) {
        currentPage = 0;
        // With clearFilter false the stored filter stays, so the refresh reloads page 1 of the
        // same filtered results.
        if (clearFilter) {
            mFilterMap = null;
        }
        mRecyclerView.scrollToPosition(0);
        requestData();
    }
}
