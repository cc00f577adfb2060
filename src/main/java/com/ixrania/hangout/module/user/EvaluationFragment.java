/*
 * Shows a business's evaluations as a paged list with pull-to-refresh and load-more. The business
 * id travels in the fragment arguments from newInstance, and nothing loads until lazyLoad asks for
 * the first page. currentPage is shared by every path: requestData increments it before each
 * request, refresh resets it to 0, and onError undoes the increment. The first page replaces the
 * list and broadcasts the total count as a DetailsEvent, and later pages are appended.
 */
package com.ixrania.hangout.module.user;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ixrania.hangout.R;
import com.ixrania.hangout.adapter.recycleview.EvaluationAdapter;
import com.ixrania.hangout.api.BusinessService;
import com.ixrania.hangout.base.BaseLazyFragment;
import com.ixrania.hangout.bean.Evaluation;
import com.ixrania.hangout.eventbus.DetailsEvent;
import com.ixrania.hangout.eventbus.EventUtil;
import com.ixrania.hangout.http.HttpPageListener;
import com.ixrania.hangout.http.XHttp;
import com.ixrania.hangout.http.XService;
import com.ixrania.hangout.http.datamodule.BasePage;
import com.ixrania.hangout.http.datamodule.BasePageData;
import com.ixrania.hangout.util.ViewUtil;

import rx.Observable;

/**
 * 评价列表
 */
public class EvaluationFragment extends BaseLazyFragment {

    private long mBusinessId;

    /**
     * Number of the last page asked for; 0 means none yet, so the next request is page 1.
     */
    private int currentPage;
    private EvaluationAdapter mAdapter;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    public static EvaluationFragment newInstance(long id) {

        Bundle args = new Bundle();
        args.putLong("id", id);
        EvaluationFragment fragment = new EvaluationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_evaluation;
    }

    @Override
    protected void initView(View inflate) {
        if (getArguments() != null) {
            // Stays 0 if the fragment was built without arguments.
            mBusinessId = getArguments().getLong("id", 0);
        }
        mAdapter = new EvaluationAdapter(null, mBusinessId);
        RecyclerView recyclerView = inflate.findViewById(R.id.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        ViewUtil.setRecyclerViewDivider(recyclerView, R.drawable.divider_evaluation);
        recyclerView.setAdapter(mAdapter);

        mSwipeRefreshLayout = findView(R.id.srl);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is hidden at once; the list update itself shows the reload.
                mSwipeRefreshLayout.setRefreshing(false);
                refresh();
            }
        });
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                requestData();
            }
        }, recyclerView);
    }

    public void refresh() {
        // Set to 0 because requestData adds one before sending, so refresh asks for page 1.
        currentPage = 0;
        requestData();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void requestData() {
        super.requestData();
        // Example: after pages 1 and 2 load, a load-more raises it to 3; if that request fails,
        // onError puts it back to 2.
        currentPage++;
        Observable<BasePageData<Evaluation>> observable = XService.getInstance().getService(BusinessService.class).evaluationList(mBusinessId, currentPage);
        XHttp.getInstance().request(observable, new HttpPageListener<Evaluation>() {
            @Override
            public void onFirstPage(BasePage<Evaluation> t) {
                mAdapter.setNewData(t.data);
                // Posts the total evaluation count, tagged EVALUATION, for other listeners.
                EventUtil.getInstance().sendEvent(new DetailsEvent(t.totalCount, DetailsEvent.EVALUATION));
            }

            @Override
            public void onNextPage(BasePage<Evaluation> t) {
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

    @Override
    protected void lazyLoad() {
        // Marks the fragment as loaded and fetches page 1; initData stays empty because loading
        // starts here.
        hasLoad = true;
        requestData();
    }
}
