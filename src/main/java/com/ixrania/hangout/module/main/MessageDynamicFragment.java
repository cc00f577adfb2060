/*
 * Drives a tab that lists nearby posts in a paged list with pull-to-refresh and load-more. The
 * list has a header holding an empty-posts hint and a row of events the user can apply to or
 * withdraw from. The field currentPage is shared by the initial load, refresh and load-more.
 * requestData increments it before each request, refresh resets it to 0 so the next request asks
 * for page 1, and the error path steps it back. The listener's first-page callback replaces the
 * list, and its next-page callback appends. Header events are rebuilt from scratch on every load,
 * and each event row keeps its apply button in step with the server.
 */
package com.ixrania.hangout.module.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.netease.nim.demo.main.fragment.MainTabFragment;
import com.netease.nim.demo.main.model.MainTab;
import com.ixrania.hangout.R;
import com.ixrania.hangout.UserManager;
import com.ixrania.hangout.adapter.recycleview.DynamicAdapter;
import com.ixrania.hangout.api.DynamicService;
import com.ixrania.hangout.api.Event2Service;
import com.ixrania.hangout.base.BaseDialog;
import com.ixrania.hangout.bean.Dynamic;
import com.ixrania.hangout.bean.EventX;
import com.ixrania.hangout.bean_local.LocationInfo;
import com.ixrania.hangout.dialog.EventDetailsDialog;
import com.ixrania.hangout.http.HttpListener;
import com.ixrania.hangout.http.HttpPageListener;
import com.ixrania.hangout.http.XHttp;
import com.ixrania.hangout.http.XService;
import com.ixrania.hangout.http.datamodule.BaseData;
import com.ixrania.hangout.http.datamodule.BasePage;
import com.ixrania.hangout.http.datamodule.BasePageData;
import com.ixrania.hangout.image.ImageUtil;
import com.ixrania.hangout.module.dynamic.DynamicDetailsActivity;
import com.ixrania.hangout.module.dynamic.DynamicFragment;
import com.ixrania.hangout.module.dynamic.PublishDynamicActivity;
import com.ixrania.hangout.view.CircleProgressBar;

import java.util.HashMap;

import rx.Observable;

public class MessageDynamicFragment extends MainTabFragment implements View.OnClickListener {
    /**
     * The last page number asked for; starting from 0, the first requestData sends page 1.
     */
    private int currentPage;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private DynamicAdapter mAdapter;
    private View mHead;
    private Event2Service mEvent2Service;

    private static final int REQUEST_CODE_DYNAMIC = 10;

    public MessageDynamicFragment() {
        setContainerId(MainTab.DYNAMIC.fragmentId);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        onCurrent();
    }

    @Override
    protected void onInit() {
        // The adapter starts with no data; MODE_MESSAGE selects how the shared DynamicAdapter
        // draws items for this tab.
        mAdapter = new DynamicAdapter(null, DynamicFragment.MODE_MESSAGE);
        mRecyclerView = (RecyclerView) findView(R.id.rv);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.divider_gray_line));
        mRecyclerView.addItemDecoration(dividerItemDecoration);

        mSwipeRefreshLayout = (SwipeRefreshLayout) findView(R.id.srl);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is hidden at once rather than when data arrives. Setting currentPage
                // to 0 makes the following requestData send page 1 again; the header events are
                // then reloaded alongside.
                mSwipeRefreshLayout.setRefreshing(false);
                currentPage = 0;
                requestData();
                setHeadEvent();
            }
        });
        mAdapter.bindToRecyclerView(mRecyclerView);

        // Inflated with no parent; the empty-posts hint and the events row are both looked up by
        // id inside this header in the callbacks below.
        mHead = getLayoutInflater().inflate(R.layout.head_news_event, null);
        mAdapter.addHeaderView(mHead);

        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Load-more relies on requestData's own increment to ask for the next page.
                requestData();
            }
        }, mRecyclerView);

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Passes the post id and its click position to the details screen, with request
                // code 0.
                startActivityForResult(new Intent(getActivity(), DynamicDetailsActivity.class)
                        .putExtra("id", mAdapter.getItem(position).id).putExtra("POSITION", position),0);
            }
        });

        findView(R.id.iv_publish).setOnClickListener(this);

        // At start the header events and the first page of posts are requested independently of
        // each other.
        setHeadEvent();
        requestData();
    }

    private void requestData() {
        // Incremented before the request so the number sent is the page being loaded. For example,
        // after page 2 has loaded currentPage is 2, and the next load-more sends 3.
        currentPage++;

        DynamicService service = XService.getInstance().getService(DynamicService.class);
        Observable<BasePageData<Dynamic>> observable;
        LocationInfo locationInfo = UserManager.getInstance().getLocationInfo();
        // With a known location the posts are searched around the user's coordinates; otherwise
        // both coordinates are sent as null. Either way an empty map goes as the extra parameters.
        if (!locationInfo.isEmpty()) {
            observable = service.nearbyList(locationInfo.latitude, locationInfo.longitude, currentPage, new HashMap<String, Object>());
        } else {
            observable = service.nearbyList(null, null, currentPage, new HashMap<String, Object>());
        }
        XHttp.getInstance().request(observable, getActivity(), new HttpPageListener<Dynamic>() {
            @Override
            public void onFirstPage(BasePage<Dynamic> t) {
                // The empty hint sits in the header, so the events row stays visible even when
                // there are no posts.
                if (t.data.isEmpty()) {
                    mHead.findViewById(R.id.ll_empty_dynamic).setVisibility(View.VISIBLE);
                } else {
                    mHead.findViewById(R.id.ll_empty_dynamic).setVisibility(View.GONE);
                }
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

    private void setHeadEvent() {
        // Kept in a field because the apply buttons' click handlers created below reuse this
        // service.
        mEvent2Service = XService.getInstance().getService(Event2Service.class);
        Observable<BasePageData<EventX>> observable = mEvent2Service.list();
        XHttp.getInstance().request(observable, getActivity(), new HttpPageListener<EventX>() {
            @Override
            public void onFirstPage(BasePage<EventX> t) {
                View empty = mHead.findViewById(R.id.ll_empty);
                LinearLayout ll = mHead.findViewById(R.id.ll_events);
                // Clearing the row first stops repeated refreshes from stacking duplicate event
                // views.
                ll.removeAllViews();
                // 判空
                if (t.data == null || t.data.isEmpty()) {
                    empty.setVisibility(View.VISIBLE);
                    return;
                } else {
                    empty.setVisibility(View.GONE);
                }
                // 加入头部添加视图中
                for (int i = 0; i < t.data.size(); i++) {
                    // The event and its apply button are final because the listeners below capture
                    // them, so each row acts only on its own event.
                    final EventX eventX = t.data.get(i);
                    View view = getLayoutInflater().inflate(R.layout.item_dynamic_event, null);
                    ((TextView) view.findViewById(R.id.tv_name)).setText(eventX.nickName);
                    ImageUtil.setCircleImage(getActivity(), eventX.avatarAddr, (ImageView) view.findViewById(R.id.iv_image), 8);
                    ImageUtil.setCircleImage(getActivity(), eventX.image, (ImageView) view.findViewById(R.id.iv_type));
                    final TextView tvApply = view.findViewById(R.id.tv_apply);
                    // Button text and selected state both follow isApply; the same two lines run
                    // again after a successful toggle.
                    tvApply.setText(eventX.isApply() ? R.string.cancel_apply : R.string.apply_join);
                    tvApply.setSelected(eventX.isApply());
                    tvApply.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Observable<BaseData<Object>> observable;
                            // The call is chosen from the event's current local state: cancel if
                            // already applied, apply otherwise.
                            if (eventX.isApply()) {
                                observable = mEvent2Service.cancelApply(eventX.getActId());
                            } else {
                                observable = mEvent2Service.apply(eventX.getActId());
                            }
                            XHttp.getInstance().request(observable, getActivity(), new HttpListener() {
                                @Override
                                public void onNextSuccess(Object o) {
                                    // The local state is changed only after the server reports
                                    // success, so a failed call leaves the button as it was.
                                    eventX.changeStatus();
                                    tvApply.setText(eventX.isApply() ? R.string.cancel_apply : R.string.apply_join);
                                    tvApply.setSelected(eventX.isApply());
                                }
                            });
                        }
                    });
                    // Tapping the row itself opens the details dialog for this event.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            EventDetailsDialog detailsDialog = new EventDetailsDialog(getActivity());
                            detailsDialog.setOnConfirmClickListener(new BaseDialog.OnConfirmClickListener() {
                                @Override
                                public void OnConfirmClick(Object data) {
                                    // Confirming in the dialog clicks this row's apply button, so
                                    // it goes through the same request and update path as a direct
                                    // tap.
                                    tvApply.performClick();
                                }
                            });
                            // The dialog is given the event's id and its status field.
                            detailsDialog.show(eventX.getActId(), eventX.status);
                        }
                    });
                    ll.addView(view);
                    CircleProgressBar circleProgressBar = view.findViewById(R.id.cpb);
                    // The progress ring is set from the event's date value once the row has been
                    // added.
                    circleProgressBar.setTimeValue(eventX.getActDate());
                }
            }

            // Only the first page of events is used for the header; further pages are ignored.
            @Override
            public void onNextPage(BasePage<EventX> t) {
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_publish:
                // Opens the publish screen for a result under REQUEST_CODE_DYNAMIC.
                startActivityForResult(new Intent(getActivity(), PublishDynamicActivity.class), REQUEST_CODE_DYNAMIC);
                break;
        }
    }
}
