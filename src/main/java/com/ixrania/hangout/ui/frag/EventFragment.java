/*
 * Lists events or orders in one of three modes fixed at creation: events published by a given
 * user, events the current user applied to, or the user's orders. Paging runs through a single
 * adapter. lazyLoad and pull-to-refresh reset the page counter, requestData advances it and picks
 * the service call, and the first page replaces the list while later pages append. Event records
 * are converted to EventOrder rows so all modes share one row type. Tapping a row opens the
 * matching detail screen, and a delete reported back from that screen removes the row.
 */
package com.ixrania.hangout.ui.frag;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ixrania.hangout.R;
import com.ixrania.hangout.UserManager;
import com.ixrania.hangout.adapter.recycleview.EventOrderAdapter;
import com.ixrania.hangout.api.EventService;
import com.ixrania.hangout.base.BaseLazyFragment;
import com.ixrania.hangout.bean.Event;
import com.ixrania.hangout.bean.EventOrder;
import com.ixrania.hangout.eventbus.DetailsEvent;
import com.ixrania.hangout.eventbus.EventUtil;
import com.ixrania.hangout.http.HttpPageListener;
import com.ixrania.hangout.http.XHttp;
import com.ixrania.hangout.http.XService;
import com.ixrania.hangout.http.datamodule.BasePage;
import com.ixrania.hangout.module.event.EventDetailsActivity;
import com.ixrania.hangout.module.event.EventDetailsBActivity;
import com.ixrania.hangout.ui.MainActivity;
import com.ixrania.hangout.util.TimeUtil;
import com.ixrania.hangout.util.ViewUtil;
import com.ixrania.hangout.widget.XEmptyView;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

public class EventFragment extends BaseLazyFragment {

    /**
     * Values passed to getInstance as type; only TYPE_PUBLISH uses the id.
     */
    public static final int TYPE_PUBLISH = 0;
    public static final int TYPE_APPLY = 1;
    public static final int TYPE_ORDER = 2;
    private static final int REQUEST_CODE_DETAILS = 10;
    private EventOrderAdapter mEventOrderAdapter;
    private int mType;
    /**
     * Last page requested; 0 means nothing has been requested yet, so the next request asks for
     * page 1.
     */
    private int currentPage;
    /**
     * Owner of the published events; stays 0 for the other types.
     */
    private long mId;

    public static EventFragment getInstance(int type, long id) {
        EventFragment eventFragment = new EventFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        // The id is stored only for TYPE_PUBLISH; the other types ignore it.
        if (type == TYPE_PUBLISH)
            bundle.putLong("id", id);
        eventFragment.setArguments(bundle);
        return eventFragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_event;
    }

    @Override
    protected void initView(View rootView) {
        mType = getArguments().getInt("type", 0);
        if (mType == TYPE_PUBLISH)
            mId = getArguments().getLong("id", 0);
        // Starts with no data; the first page arrives through setNewData.
        mEventOrderAdapter = new EventOrderAdapter(null);
        RecyclerView recyclerView = rootView.findViewById(R.id.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        ViewUtil.setRecyclerViewDivider(recyclerView, R.drawable.divider_fifteen);
        final SwipeRefreshLayout swipeRefreshLayout = findView(R.id.srl);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is hidden at once rather than when the reply arrives; resetting to 0
                // makes requestData ask for page 1 again.
                swipeRefreshLayout.setRefreshing(false);
                currentPage = 0;
                requestData();
            }
        });
        mEventOrderAdapter.bindToRecyclerView(recyclerView);
        XEmptyView emptyView = null;
        if (mType == TYPE_PUBLISH) {
            // The user's own published list offers a publish button; someone else's list gets a
            // plain empty message.
            if (UserManager.getInstance().checkSelf(mId)) {
                emptyView = new XEmptyView(getActivity(), R.drawable.empty_publis_event, R.string.empty_publish_event);
                emptyView.registClick(R.string.go_publish, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MainActivity.publish(getActivity());
                    }
                });
            } else {
                emptyView = new XEmptyView(getActivity(), R.drawable.empty_dynamic, R.string.empty_ohter_dynamic);
            }
        } else if (TYPE_APPLY == mType) {
            emptyView = new XEmptyView(getActivity(), R.drawable.empty_apply_event, R.string.empty_apply_event);
            emptyView.registClick(R.string.go_enroll, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivity.changeModule(getActivity(), 1);
                }
            });
        } else if (TYPE_ORDER == mType) {
            emptyView = new XEmptyView(getActivity(), R.drawable.empty_order, R.string.empty_order);
        }
        // A type outside the three leaves emptyView null.
        mEventOrderAdapter.setEmptyView(emptyView);
        mEventOrderAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Each load-more call advances currentPage by one inside requestData.
                requestData();
            }
        }, recyclerView);
        mEventOrderAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                EventOrder order = (EventOrder) mEventOrderAdapter.getItem(position);
                // Rows built by parseModel carry an event id; rows without one are treated as
                // orders and opened by order code.
                if (!TextUtils.isEmpty(order.id)) {
                    if(order.isBusinessEvent()){
                        EventDetailsBActivity.start(getActivity(), order.id);
                    }else {
                        // Only this path waits for a result: POSITION travels with the intent so a
                        // delete can remove the right row in onActivityResult.
                        Intent intent = new Intent(getActivity(), EventDetailsActivity.class).putExtra("id", order.id).putExtra("POSITION", position);
                        startActivityForResult(intent, REQUEST_CODE_DETAILS);
                    }
                } else {
                    EventDetailsActivity.startOrder(getActivity(), order.orderCode);
                }
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void requestData() {
        super.requestData();
        // Incremented before the call, so after lazyLoad or a refresh the first request is page 1,
        // and each load-more asks for the next page.
        currentPage++;
        EventService eventService = XService.getInstance().getService(EventService.class);
        Observable observable;
        if (mType == TYPE_PUBLISH) {
            observable = eventService.myPublishEvent(mId, currentPage);
        } else if (TYPE_APPLY == mType) {
            observable = eventService.myApplyEvent(UserManager.getInstance().getId(), currentPage);
        } else {
            observable = eventService.myOrders(currentPage);
        }
        // Orders already arrive as EventOrder; the other responses hold Event records and go
        // through parseModel.
        if (TYPE_ORDER == mType) {
            XHttp.getInstance().request(observable, getActivity(), new HttpPageListener<EventOrder>() {
                @Override
                public void onFirstPage(BasePage<EventOrder> basePage) {
                    mEventOrderAdapter.setNewData(basePage.data);
                }

                @Override
                public void onNextPage(BasePage<EventOrder> basePage) {
                    mEventOrderAdapter.addData(basePage.data);
                }
            });
        } else {
            XHttp.getInstance().request(observable, getActivity(), new HttpPageListener<Event>() {
                @Override
                public void onFirstPage(BasePage<Event> basePage) {
                    mEventOrderAdapter.setNewData(parseModel(basePage.data));
                }

                @Override
                public void onNextPage(BasePage<Event> basePage) {
                    mEventOrderAdapter.addData(parseModel(basePage.data));
                }
            });
        }
    }

    /**
     * Copies the fields each row shows from Event to EventOrder, keeping input order; null input
     * gives an empty list.
     */
    private ArrayList<EventOrder> parseModel(List<Event> data) {
        ArrayList<EventOrder> list = new ArrayList<>();
        if (data != null)
            for (Event event : data) {
                EventOrder order = new EventOrder();
                order.address = event.actAddress;
                order.id = event.actId;
                // Only the first picture becomes the row image; with no pictures the image stays
                // unset.
                if (event.activityPics != null && event.activityPics.size() > 0)
                    order.image = event.activityPics.get(0).picUrl;
                order.eventType = event.actType;
                order.theme = event.actTopic;
                order.time = TimeUtil.parseServerTime(event.actDt, null);
                // Type 2 rows show pay type and unit price; every other type shows participant
                // avatars, taken only when that list is non-empty.
                if (2 == event.actType) {
                    order.peerType = event.actPaytype;
                    order.price = event.actUnitprice;
                } else {
                    if (event.activityParters != null && event.activityParters.size() > 0) {
                        List<String> avatars = new ArrayList<>();
                        for (Event.ActivityParter parter : event.activityParters) {
                            avatars.add(parter.avatarAddr);
                        }
                        order.avatars = avatars;
                    }
                }
                order.state = event.actStatus;
                order.actStatusText = event.actStatusText;
                order.publishType = event.publishType;
                list.add(order);
            }
        // The source list is emptied after copying, so basePage.data is empty once this returns.
        if (data != null)
            data.clear();
        return list;
    }

    @Override
    protected void lazyLoad() {
        // Reset so the first request after the fragment becomes visible asks for page 1.
        currentPage = 0;
        requestData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (REQUEST_CODE_DETAILS == requestCode) {
            switch (resultCode) {
                case EventDetailsActivity.RESULT_DELETE:
                    // The size is read before the removal below, so with 5 rows the event carries
                    // index 4.
                    EventUtil.getInstance().sendEvent(new DetailsEvent(mEventOrderAdapter.getData().size() - 1, 0));
                    // Removes the row at the position echoed back by the detail screen; a missing
                    // extra defaults to row 0.
                    mEventOrderAdapter.remove(data.getIntExtra("POSITION", 0));
                    break;
            }
        }
    }
}
