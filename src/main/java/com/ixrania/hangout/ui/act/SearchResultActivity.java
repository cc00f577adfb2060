/*
 * Shows a paged list of businesses found either by keyword or by category; in category mode it
 * adds sort, category and filter pickers. The start overloads put either the keyword under "data"
 * or the category id under "id", together with the mode, and initView reads them. initData sets up
 * the list, pull-to-refresh and load-more, then requests the first page and the search conditions.
 * requestData builds its query from the current keyword, category, sort and filter state. So a
 * picker or a new keyword only updates that state, resets currentPage and calls requestData again.
 * The first page replaces the adapter data and later pages are appended.
 */
package com.ixrania.hangout.ui.act;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ixrania.hangout.R;
import com.ixrania.hangout.UserManager;
import com.ixrania.hangout.adapter.recycleview.BusinessAdapter;
import com.ixrania.hangout.api.BusinessService;
import com.ixrania.hangout.base.BaseDialog;
import com.ixrania.hangout.base.BaseHeadActivity;
import com.ixrania.hangout.bean.Business;
import com.ixrania.hangout.bean.Category;
import com.ixrania.hangout.bean.SearchCondition;
import com.ixrania.hangout.bean_local.LocationInfo;
import com.ixrania.hangout.dialog.FilterDialog;
import com.ixrania.hangout.dialog.XSearchConditionDialog;
import com.ixrania.hangout.http.HttpListener;
import com.ixrania.hangout.http.HttpPageListener;
import com.ixrania.hangout.http.XHttp;
import com.ixrania.hangout.http.XService;
import com.ixrania.hangout.http.datamodule.BasePage;
import com.ixrania.hangout.util.ViewUtil;
import com.ixrania.hangout.widget.XEmptyView;

import java.util.HashMap;

public class SearchResultActivity extends BaseHeadActivity {

    /**
     * MODE_SEARCH hides the condition bar and queries by nickname; MODE_CATEGORY queries by
     * category id and enables the pickers.
     */
    public final static int MODE_SEARCH = 0;
    public final static int MODE_CATEGORY = 1;

    public static void start(Context context, int id) {
        Intent intent = new Intent();
        intent.putExtra("id", id);
        intent.putExtra("mode", MODE_CATEGORY);
        start(context, intent);
    }

    public static void start(Context context, String keyword) {
        Intent intent = new Intent();
        intent.putExtra("data", keyword);
        intent.putExtra("mode", MODE_SEARCH);
        start(context, intent);
    }

    private static void start(Context context, Intent intent) {
        Intent starter = new Intent(context, SearchResultActivity.class);
        starter.putExtras(intent);
        context.startActivity(starter);
    }

    /**
     * Request code for the keyword picker in SearchActivity, matched in onActivityResult.
     */
    private static final int REQUEST_CODE_SEARCH = 10;
    private String mKeyword;
    private FilterDialog mFilterDialog;
    private XSearchConditionDialog mSortDialog;
    private XSearchConditionDialog mCategoryDialog;
    private SearchCondition mSearchCondition;
    private BusinessService mBusinessService;
    private BusinessAdapter mAdapter;
    /**
     * Stays 0 when no id is given, which keeps the category keys out of the query.
     */
    private int mCategoryId;
    private DialogInterface.OnDismissListener mOnDismissListener;
    private Category mCategorySub;
    /**
     * Null until a sort is chosen, so by default no "sorted" key is sent.
     */
    private Integer mSortType;
    /**
     * The last clicked view; onClick marks it selected and mOnDismissListener clears that when a
     * picker closes.
     */
    private View mViewClick;
    private HashMap<String, Object> mFilterMap;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.act_search_result;
    }

    @Override
    protected void initView() {
        super.initView();
        initMode(MODE_SEARCH);
        if (MODE_SEARCH == mMode) {
            // The pickers are not registered in this mode, so only container_search reacts to
            // clicks.
            mKeyword = getIntent().getStringExtra("data");
            setText(R.id.tv_search, mKeyword);
            findViewById(R.id.ll_condition).setVisibility(View.GONE);
        } else {
            mCategoryId = getIntent().getIntExtra("id", 0);
            registerOnClickListener(R.id.container_category);
            registerOnClickListener(R.id.container_sort);
            registerOnClickListener(R.id.container_filter);
            // One listener shared by the three pickers; it only clears the selected state of
            // whichever bar item opened the dialog.
            mOnDismissListener = new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (mViewClick != null) {
                        mViewClick.setSelected(false);
                    }
                }
            };
        }
        registerOnClickListener(R.id.container_search);
    }

    @Override
    protected void initData() {
        mBusinessService = XService.getInstance().getService(BusinessService.class);
        mAdapter = new BusinessAdapter(null);
        RecyclerView recyclerView = findViewById(R.id.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        ViewUtil.setRecyclerViewDivider(recyclerView, R.drawable.divider_fifteen);

        mSwipeRefreshLayout = findViewById(R.id.srl);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is hidden at once; the list shows the new data when the reply
                // arrives.
                mSwipeRefreshLayout.setRefreshing(false);
                // Reset to 0 because requestData increments before sending, so the next request
                // asks for page 1. For example, after pages 1 to 3 are loaded, a pull sends page 1
                // and onFirstPage replaces the list.
                currentPage = 0;
                requestData();
            }
        });

        mAdapter.bindToRecyclerView(recyclerView);
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // No reset here, so each call asks for the page after the last one requested.
                requestData();
            }
        }, recyclerView);
        mAdapter.setEmptyView(new XEmptyView(this, R.drawable.empty_business, R.string.empty_business));

        requestData();
        // Runs in both modes; in keyword mode mCategoryId is 0 and the pickers that would use the
        // result are not registered.
        requestCondition();
    }

    /**
     * Fetches the category and filter options once. The category and filter buttons do nothing
     * until this reply has set mSearchCondition.
     */
    private void requestCondition() {
        XHttp.getInstance().request(mBusinessService.searchCondition(mCategoryId),
                this, new HttpListener<SearchCondition>() {
                    @Override
                    public void onNextSuccess(SearchCondition searchCondition) {
                        mSearchCondition = searchCondition;
                    }
                });
    }

    @Override
    public void requestData() {
        super.requestData();
        // currentPage holds the page being requested, which is why callers reset it to 0 to get a
        // fresh list.
        currentPage++;
        HashMap<String, Object> map = new HashMap<>();
        map.put("page", currentPage);
        LocationInfo info = UserManager.getInstance().getLocationInfo();
        map.put("lat", info.latitude);
        // Both coordinates come from the location held by UserManager and are sent with every
        // page.
        map.put("lnt", info.longitude);
        if (mKeyword != null) {
            map.put("nickname", mKeyword);
        }
        // The sub-category is sent only together with a positive category id.
        if (mCategoryId > 0) {
            map.put("category", mCategoryId);
            if (mCategorySub != null) {
                map.put("subCategory", mCategorySub.id);
            }
        }
        if (mSortType != null) {
            map.put("sorted", mSortType);
        }
        // Filter entries are copied last, so a filter key that matches one of the keys above
        // overrides it.
        if (mFilterMap != null && !mFilterMap.isEmpty()) {
            map.putAll(mFilterMap);
        }
        // onFirstPage replaces the data and onNextPage appends it; HttpPageListener decides which
        // one runs.
        XHttp.getInstance().request(mBusinessService.searchList(map), this, new HttpPageListener<Business>() {
            @Override
            public void onFirstPage(BasePage<Business> t) {
                mAdapter.setNewData(t.data);
            }

            @Override
            public void onNextPage(BasePage<Business> t) {
                mAdapter.addData(t.data);
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Every clicked item is marked selected, including the search box; the pickers undo this
        // through the dismiss listener.
        v.setSelected(true);
        mViewClick = v;
        switch (v.getId()) {
            case R.id.container_search:
                SearchActivity.start(this, SearchActivity.MODE_FOR_SEARCH, REQUEST_CODE_SEARCH);
                break;
            case R.id.container_category:
                if (mSearchCondition == null) { // the conditions have not arrived
                    v.setSelected(false);
                    break;
                }
                // Each dialog is built once, on first use, and then reused, so its options come
                // from the mSearchCondition present at that moment.
                if (mCategoryDialog == null) {
                    mCategoryDialog = new XSearchConditionDialog(this);
                    mCategoryDialog.setData(mSearchCondition.category);
                    mCategoryDialog.setOnConfirmClickListener(new BaseDialog.OnConfirmClickListener<Category>() {
                        @Override
                        public void OnConfirmClick(Category data) {
                            // A picked sub-category, sort or filter replaces its previous value
                            // and reloads from page 1, while the other conditions are kept.
                            mCategorySub = data;
                            currentPage = 0;
                            requestData();
                        }
                    });
                    mCategoryDialog.setOnDismissListener(mOnDismissListener);
                }
                mCategoryDialog.show(v);
                break;
            case R.id.container_sort:
                if (mSortDialog == null) {
                    mSortDialog = new XSearchConditionDialog(this);
                    mSortDialog.setSortData();
                    mSortDialog.setOnConfirmClickListener(new BaseDialog.OnConfirmClickListener<Integer>() {
                        @Override
                        public void OnConfirmClick(Integer data) {
                            mSortType = data;
                            currentPage = 0;
                            requestData();
                        }
                    });
                    mSortDialog.setOnDismissListener(mOnDismissListener);
                }
                mSortDialog.show(v);
                break;
            case R.id.container_filter:
                if (mSearchCondition == null) { // the conditions have not arrived
                    v.setSelected(false);
                    break;
                }
                if (mFilterDialog == null) {
                    mFilterDialog = new FilterDialog(this);
                    mFilterDialog.setMoreData(mSearchCondition.provides);
                    mFilterDialog.setOnConfirmClickListener(new BaseDialog.OnConfirmClickListener<HashMap<String, Object>>() {
                        @Override
                        public void OnConfirmClick(HashMap<String, Object> data) {
                            // The new map replaces the earlier one, so filters missing from it are
                            // dropped from later requests.
                            mFilterMap = data;
                            currentPage = 0;
                            requestData();
                        }
                    });
                    mFilterDialog.setOnDismissListener(mOnDismissListener);
                }
                mFilterDialog.show(v);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The keyword changes only on an OK result with data; a cancelled picker leaves the list
        // as it is.
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case REQUEST_CODE_SEARCH:
                    if (data != null) {
                        // In category mode this also adds a "nickname" key, so later pages match
                        // both the category and the keyword.
                        mKeyword = data.getStringExtra("data");
                        setText(R.id.tv_search, mKeyword);
                        currentPage = 0;
                        requestData();
                    }
                    break;
            }
        }
    }
}
