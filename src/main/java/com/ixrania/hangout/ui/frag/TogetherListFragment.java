/*
 * Shows a paged, location-bound list of events for one publish mode, fixed at creation through
 * newInstance. Each requestData call advances currentPage and sends the page number, the mode as
 * publishType, any filter entries, and the user's coordinates with a fixed radius.
 * Swipe-to-refresh, doFilterRequest and doRefresh set currentPage to 0 first, so their request
 * asks for page 1. Load-more calls requestData directly and continues from the last page. Results
 * go through HttpPageListener: onFirstPage replaces the adapter data and onNextPage appends to it.
 */
package com.ixrania.hangout.ui.frag;

import android.graphics.drawable.Drawable;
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
import com.ixrania.hangout.adapter.recycleview.TogetherListAdapter;
import com.ixrania.hangout.api.EventService;
import com.ixrania.hangout.base.BaseLazyFragment;
import com.ixrania.hangout.bean.Event;
import com.ixrania.hangout.bean_local.LocationInfo;
import com.ixrania.hangout.http.HttpPageListener;
import com.ixrania.hangout.http.XHttp;
import com.ixrania.hangout.http.XService;
import com.ixrania.hangout.http.datamodule.BasePage;
import com.ixrania.hangout.http.datamodule.BasePageData;
import com.ixrania.hangout.ui.MainActivity;
import com.ixrania.hangout.util.MapUtil;
import com.ixrania.hangout.widget.XEmptyView;

import java.util.HashMap;

import rx.Observable;

/**
 * 同去页面通用fragment(活动 同去 )
 */

public class TogetherListFragment extends BaseLazyFragment {
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    /**
     * Last page number requested. 0 means none yet; it is incremented before each request, so the
     * first request is page 1.
     */
    private int currentPage;
    /**
     * Sent as publishType on every request.
     */
    private int mMode;
    private TogetherListAdapter mTogetherListAdapter;
    /**
     * Filter entries merged into every request; null means no filter. doFilterRequest sets it and
     * doRefresh(true) clears it.
     */
    private HashMap<String, Object> mFilterMap;

    public static TogetherListFragment newInstance(int mode) {

        Bundle args = new Bundle();
        args.putInt("mode",mode);
        TogetherListFragment fragment = new TogetherListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_together_list;
    }

    @Override
    protected void initView(View view) {
        // Falls back to mode 1 when the argument is missing.
        mMode = getArguments().getInt("mode", 1);
        // The adapter starts without data; bindToRecyclerView below attaches it to the list.
        mTogetherListAdapter = new TogetherListAdapter(null);
        mRecyclerView = view.findViewById(R.id.rv);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        Drawable drawable = ContextCompat.getDrawable(getActivity(), R.drawable.divider_six);
        dividerItemDecoration.setDrawable(drawable);
        mRecyclerView.addItemDecoration(dividerItemDecoration);
        mSwipeRefreshLayout = findView(R.id.srl);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is hidden at once instead of waiting for the response.
                mSwipeRefreshLayout.setRefreshing(false);
                // For example, after pages 1 to 3 have loaded, a swipe sets this to 0, requestData
                // raises it to 1, and onFirstPage replaces the list.
                currentPage=0;
                requestData();
            }
        });

        mTogetherListAdapter.bindToRecyclerView(mRecyclerView);
        mTogetherListAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // No reset here, so after page 2 the next load-more asks for page 3.
                requestData();
            }
        }, mRecyclerView);
        XEmptyView emptyView = new XEmptyView(getActivity(), R.drawable.empty_event, R.string.empty_home_together);
        // The empty view's button starts the publish flow through MainActivity.
        emptyView.registClick(R.string.go_publish, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.publish(getActivity());
            }
        });
        mTogetherListAdapter.setEmptyView(emptyView);

    }

    @Override
    protected void initData(Bundle bundle) {

    }



    @Override
    protected void requestData() {
        super.requestData();
        currentPage++;
        final HashMap<String ,Object> map=new HashMap<>();
        map.put("page",currentPage);
        // putAll runs after page and publishType are put, so a filter map holding either key would
        // replace that value.
        map.put("publishType",mMode);
        if(mFilterMap!=null){
            map.putAll(mFilterMap);
        }
        LocationInfo aMapLocation = UserManager.getInstance().getLocationInfo();
        // Without a stored location, the request is sent from onLocationSuccess once locating
        // succeeds. Otherwise it is sent at once with the stored coordinates.
        if(aMapLocation.isEmpty()){
            MapUtil.getInstance().locate(new MapUtil.XLocationListener(){
                @Override
                public void onLocationSuccess(LocationInfo location, boolean last) {
                    super.onLocationSuccess(location, last);
                    // map is final so this callback can use it after requestData has returned.
                    HashMap<String ,Object> locationMap=getLocationMap(map,location);
                    requestList(locationMap);
                }
            });
        }else{
            HashMap<String ,Object> locationMap=getLocationMap(map,aMapLocation);
            requestList(locationMap);
        }
    }
    /**
     * Adds actLat, actLng and a fixed radius to the given map and returns that same map, not a
     * copy.
     */
    private HashMap<String,Object> getLocationMap(HashMap<String,Object> map,LocationInfo aMapLocation){
        map.put("actLat", aMapLocation.latitude);
        map.put("actLng", aMapLocation.longitude);
        map.put("radius", 50000);
        return map;
    }

    private void requestList(HashMap<String, Object> map) {
        Observable<BasePageData<Event>> observable = XService.getInstance().getService(EventService.class).togetherList(map);
        XHttp.getInstance().request(observable, getActivity(), new HttpPageListener<Event>() {
            @Override
            public void onFirstPage(BasePage<Event> t) {
                // Replaces all rows with the first page's data.
                mTogetherListAdapter.setNewData(t.data);
            }

            @Override
            public void onNextPage(BasePage<Event> t) {
                // Appends the next page to the rows already shown.
                mTogetherListAdapter.addData(t.data);
            }
        });
    }

    /**
     * Replaces the whole filter map and reloads from page 1.
     */
    public void doFilterRequest(HashMap<String, Object> data) {
        mFilterMap=data;
        currentPage=0;
        requestData();

    }

    @Override
    protected void lazyLoad() {
        // Marks the page as loaded before its first request.
        hasLoad=true;
        requestData();
    }

    /**
     * Reloads from page 1 at the top of the list. isReset true also drops the filters, and false
     * keeps them.
     */
    public void doRefresh(boolean isReset) {
        currentPage=0;
        if(isReset) {
            mFilterMap = null;
        }
        mRecyclerView.scrollToPosition(0);
        requestData();
    }
}
