/*
 * Shows a paged list of Dynamic items for one of three modes given as arguments: one user's items,
 * nearby items with filters, or the list opened from the message page. Every load goes through
 * requestData, which advances currentPage, chooses nearbyList or dynamicList from the mode, and
 * lets the page listener either replace the adapter data (onFirstPage) or append to it
 * (onNextPage). Pull-to-refresh, filterData and doRefresh reset currentPage to 0 so that the next
 * request fetches page 1, while load-more asks for the page after the last one. Tapping an item
 * opens DynamicDetailsActivity for a result, and onActivityResult then updates that row's counts
 * or removes it.
 */
package com.ixrania.hangout.module.dynamic;

import android.app.Activity;
import android.content.Intent;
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
import com.ixrania.hangout.adapter.recycleview.DynamicAdapter;
import com.ixrania.hangout.api.DynamicService;
import com.ixrania.hangout.base.BaseLazyFragment;
import com.ixrania.hangout.bean.Dynamic;
import com.ixrania.hangout.bean_local.LocationInfo;
import com.ixrania.hangout.http.HttpPageListener;
import com.ixrania.hangout.http.XHttp;
import com.ixrania.hangout.http.XService;
import com.ixrania.hangout.http.datamodule.BasePage;
import com.ixrania.hangout.http.datamodule.BasePageData;
import com.ixrania.hangout.widget.XEmptyView;

import java.util.HashMap;

import rx.Observable;

/**
 * Describe：动态列表
 */
public class DynamicFragment extends BaseLazyFragment {

    // 个人动态
    public static final int MODE_PERSONAL = 0;
    // 附近动态
    public static final int MODE_NEARBY = 1;
    // 消息页进入
    public static final int MODE_MESSAGE = 2;

    /**
     * Matched in onActivityResult to tell a result from the details screen apart from other
     * results.
     */
    private static final int REQUEST_CODE_DETAILS = 10;

    private DynamicAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Page number of the last request; 0 means nothing is loaded yet. For example, after a refresh
     * it is 0, requestData sends 1, and a load-more then sends 2.
     */
    private int currentPage;
    /**
     * Passed to dynamicList and compared with the signed-in user to choose the personal empty
     * view.
     */
    private long userId;
    /**
     * Sent only with nearbyList; filterData clears and refills this same map rather than replacing
     * it.
     */
    private HashMap<String, Object> filterMap = new HashMap<>();

    /**
     * initView reads the mode back, defaulting to MODE_PERSONAL, and reads the id back as userId.
     */
    public static DynamicFragment newInstance(int mode, long id) {
        Bundle args = new Bundle();
        args.putInt("mode", mode);
        args.putLong("id", id);
        DynamicFragment fragment = new DynamicFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_dynamic;
    }

    @Override
    protected void initView(View group) {
        mMode = getArguments().getInt("mode", MODE_PERSONAL);
        userId = getArguments().getLong("id");
        mAdapter = new DynamicAdapter(null, mMode);
        mRecyclerView = group.findViewById(R.id.rv);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        // Nearby and message lists use the gray line divider, and the personal list uses
        // divider_ten.
        if (MODE_NEARBY == mMode || MODE_MESSAGE == mMode) {
            dividerItemDecoration.setDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.divider_gray_line));
        } else {
            dividerItemDecoration.setDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.divider_ten));
        }
        mRecyclerView.addItemDecoration(dividerItemDecoration);
        mSwipeRefreshLayout = findView(R.id.srl);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Hides the spinner at once; the reload itself goes through requestData with the
                // page reset.
                mSwipeRefreshLayout.setRefreshing(false);
                currentPage = 0;
                requestData();
            }
        });
        mAdapter.bindToRecyclerView(mRecyclerView);
        // Message mode gets no empty view. In personal mode the text differs depending on whether
        // userId is the current user.
        if (MODE_NEARBY == mMode) {
            mAdapter.setEmptyView(new XEmptyView(getActivity(), R.drawable.empty_dynamic,
                    R.string.empty_nearby_dynamic));
        } else if (MODE_PERSONAL == mMode) {
            if (UserManager.getInstance().checkSelf(userId)) {
                mAdapter.setEmptyView(new XEmptyView(getActivity(), R.drawable.empty_mine_dynamic,
                        R.string.empty_mine_dynamic));
            } else {
                mAdapter.setEmptyView(new XEmptyView(getActivity(), R.drawable.empty_dynamic,
                        R.string.empty_ohter_dynamic));
            }
        }
        // Load-more does not reset currentPage, so it fetches the page after the last one
        // requested.
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                requestData();
            }
        }, mRecyclerView);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The adapter position travels as "POSITION" and comes back in the result, so
                // onActivityResult can find the same row.
                startActivityForResult(new Intent(getActivity(), DynamicDetailsActivity.class)
                        .putExtra("id", mAdapter.getItem(position).id).putExtra("POSITION", position), REQUEST_CODE_DETAILS);
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void lazyLoad() {
        // Sets hasLoad before the first request is made.
        hasLoad = true;
        requestData();
    }

    @Override
    protected void requestData() {
        super.requestData();
        currentPage++;
        DynamicService service = XService.getInstance().getService(DynamicService.class);
        LocationInfo locationInfo = UserManager.getInstance().getLocationInfo();
        Observable<BasePageData<Dynamic>> observable;
        // Without a known location the coordinates go out as null; the personal mode keeps
        // dynamicList. The filters only go out with nearbyList calls.
        if (!locationInfo.isEmpty()) {
            if (MODE_NEARBY == mMode) {
                observable = service.nearbyList(locationInfo.latitude, locationInfo.longitude, currentPage, filterMap);
            } else {
                observable = service.dynamicList(userId, locationInfo.latitude, locationInfo.longitude, currentPage);
            }
        } else if (MODE_NEARBY == mMode) {
            observable = service.nearbyList(null, null, currentPage, filterMap);
        } else {
            observable = service.dynamicList(userId, null, null, currentPage);
        }
        // onFirstPage swaps in the new list (after a refresh or filter change), and onNextPage
        // appends to the rows already shown.
        XHttp.getInstance().request(observable, getActivity(), new HttpPageListener<Dynamic>() {

            @Override
            public void onFirstPage(BasePage<Dynamic> t) {
                mAdapter.setNewData(t.data);
            }

            @Override
            public void onNextPage(BasePage<Dynamic> t) {
                mAdapter.addData(t.data);
            }

            @Override
            public void onError(Throwable e) {
                // A failed page is asked for again by the next load-more.
                currentPage--;
                super.onError(e);
            }
        });
    }

    /**
     * A null map clears all filters. Either way the list restarts from page 1 with the new
     * filterMap.
     */
    public void filterData(HashMap<String, Object> map) {
        filterMap.clear();
        if (map != null) {
            filterMap.putAll(map);
        }
        currentPage = 0;
        requestData();
    }

    /**
     * Scrolls to the top and reloads page 1, keeping the current filters.
     */
    public void doRefresh() {
        currentPage = 0;
        mRecyclerView.scrollToPosition(0);
        requestData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On OK, the like and comment counts from the details screen overwrite the row's values; a
        // missing extra becomes 0 and a missing position becomes 0.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case REQUEST_CODE_DETAILS:
                    int position = data.getIntExtra("POSITION", 0);
                    Dynamic dynamic = mAdapter.getItem(position);
                    dynamic.giveCount = data.getIntExtra("LIKE", 0);
                    dynamic.commentCount = data.getIntExtra("COMMENT", 0);
                    mAdapter.notifyItemChanged(position);
                    break;
                default:
                    break;
            }
        } else if (DynamicDetailsActivity.RESULT_DELETE == resultCode) {
            int position = data.getIntExtra("POSITION", 0);
            // Skips positions past the end of the current data, for example position 3 when only 3
            // items remain.
            if (mAdapter.getDataCount() > position) {
                mAdapter.remove(position);
            }
        }
    }
}
