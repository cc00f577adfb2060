/*
 * Shows a list of users for one mode taken from the fragment arguments: visitors, likers, followed
 * users, fans, the blacklist or search results. The stored mode picks the layout, the empty view
 * and the endpoint. requestData raises currentPage before each call, pull-to-refresh resets it to
 * 0, and load-more just calls requestData again. The first page replaces the adapter's rows and
 * later pages append to them. Search mode has no paging and is filled only through searchUser.
 */
package com.ixrania.hangout.module.user;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ixrania.hangout.R;
import com.ixrania.hangout.adapter.recycleview.AttentionAdapter;
import com.ixrania.hangout.api.UserService;
import com.ixrania.hangout.base.BaseFragment;
import com.ixrania.hangout.bean.Attention;
import com.ixrania.hangout.http.HttpListener;
import com.ixrania.hangout.http.HttpPageListener;
import com.ixrania.hangout.http.XHttp;
import com.ixrania.hangout.http.XService;
import com.ixrania.hangout.http.datamodule.BaseData;
import com.ixrania.hangout.http.datamodule.BasePage;
import com.ixrania.hangout.ui.MainActivity;
import com.ixrania.hangout.util.ViewUtil;
import com.ixrania.hangout.widget.XEmptyView;

import java.util.List;

import rx.Observable;

public class UserFragment extends BaseFragment {
    /**
     * Mode values are stored under "mode" in the arguments. MODE_SEARCH also selects the search
     * layout and has no endpoint in requestData.
     */
    public static final int MODE_VISIT = 1;
    public static final int MODE_LIKE_ME = 2;
    public static final int MODE_ATTENTION = 3;
    public static final int MODE_FANS = 4;
    public static final int MODE_BLACKLIST = 5;
    public static final int MODE_SEARCH = 6;


    /**
     * Last page requested, 0 before the first request. requestData raises it before each call, so
     * the first call asks for page 1.
     */
    private int currentPage;
    private SwipeRefreshLayout swipeRefreshLayout;

    private AttentionAdapter mAttentionAdapter;

    public static UserFragment newInstance(int mode) {
        Bundle args = new Bundle();
        args.putInt("mode", mode);
        UserFragment fragment = new UserFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        // The mode is stored here because the layout choice depends on it, and initView and
        // requestData read it later. newInstance always sets the argument; MODE_VISIT is the
        // fallback.
        mMode = getArguments().getInt("mode", MODE_VISIT);
        return MODE_SEARCH == mMode ? R.layout.frag_user_search : R.layout.frag_user;
    }

    @Override
    protected void initView(View view) {
        mAttentionAdapter = new AttentionAdapter(null, mMode);
        RecyclerView recyclerView = findViewById(R.id.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        ViewUtil.setRecyclerViewDivider(recyclerView, R.drawable.divider_attention, false);
        mAttentionAdapter.bindToRecyclerView(recyclerView);


        // Search mode gets neither pull-to-refresh nor load-more.
        if (MODE_SEARCH != mMode) {
            swipeRefreshLayout = findViewById(R.id.srl);
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Hides the spinner at once. Resetting to 0 makes requestData ask for page 1
                    // again.
                    swipeRefreshLayout.setRefreshing(false);
                    currentPage = 0;
                    requestData();
                }
            });

            mAttentionAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                @Override
                public void onLoadMoreRequested() {
                    // No page arithmetic is needed here, because requestData already moves to the
                    // next page.
                    requestData();
                }
            }, recyclerView);
        }

        // Blacklist and search modes set no empty view, so the adapter keeps its default empty
        // state.
        XEmptyView emptyView = null;
        if (MODE_VISIT == mMode) {
            emptyView = new XEmptyView(getActivity(), R.drawable.empty_visitor, R.string.empty_visitor);
        } else if (MODE_LIKE_ME == mMode) {
            emptyView = new XEmptyView(getActivity(), R.drawable.empty_like, R.string.empty_like_me);
            emptyView.registClick(R.string.open_vip, new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        } else if (MODE_ATTENTION == mMode) {
            emptyView = new XEmptyView(getContext(), R.drawable.empty_attention, R.string.empty_attention);
            emptyView.registClick(R.string.go_attent, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivity.changeModule(getContext(), 0);
                }
            });
        } else if (MODE_FANS == mMode) {
            emptyView = new XEmptyView(getActivity(), R.drawable.empt_fans, R.string.empty_fans);
            emptyView.registClick(R.string.go_publish, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivity.publish(getActivity());
                }
            });
        }

        if (null != emptyView) {
            mAttentionAdapter.setEmptyView(emptyView);
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        requestData();
    }


    @Override
    protected void requestData() {
        super.requestData();
        currentPage++;
        Observable observable = null;
        if (MODE_VISIT == mMode) {
            observable = XService.getInstance().getService(UserService.class).visitRecord(currentPage);
        } else if (MODE_LIKE_ME == mMode) {
            observable = XService.getInstance().getService(UserService.class).likeMeRecord(currentPage);
        } else if (MODE_ATTENTION == mMode) {
            observable = XService.getInstance().getService(UserService.class).attentionList(currentPage);
        } else if (MODE_FANS == mMode) {
            observable = XService.getInstance().getService(UserService.class).fansList(currentPage);
        } else if (MODE_BLACKLIST == mMode) {
            observable = XService.getInstance().getService(UserService.class).blackList(currentPage);
        }

        // Search and unknown modes leave observable null and send nothing, though currentPage has
        // still been raised.
        if (null != observable) {
            XHttp.getInstance().request(observable, getActivity(), new HttpPageListener<Attention>() {
                @Override
                public void onFirstPage(BasePage<Attention> t) {
                    // The first page replaces the list, so a refresh drops the earlier rows.
                    mAttentionAdapter.setNewData(t.data);
                }

                @Override
                public void onNextPage(BasePage<Attention> t) {
                    mAttentionAdapter.addData(t.data);
                }

                @Override
                public void onError(Throwable e) {
                    // A failed page is asked for again by the next load-more.
                    currentPage--;
                    super.onError(e);
                }
            });
        }
    }

    public void searchUser(String id) {
        // Replaces the whole list with the results for the given id in one call, without paging.
        Observable<BaseData<List<Attention>>> observable = XService.getInstance().getService(UserService.class)
                .search(id);
        XHttp.getInstance().request(observable, getActivity(), new HttpListener<List<Attention>>() {
            @Override
            public void onNextSuccess(List<Attention> attentions) {
                mAttentionAdapter.setNewData(attentions);
            }
        });
    }
}
