/*
 * Presents recommended users as a swipeable card stack. requestData checks the network, waits for
 * a location fix, then asks MatchService for candidates near it and replaces the adapter's cards.
 * The swipe direction is kept in mCurrentDirection, set by drags and by the like and delete
 * buttons. When a card disappears, a left swipe sends unlike and any other direction sends like,
 * and a returned User opens the match screen. A failed call rewinds the card after a short delay
 * and may show a dialog. The noRequest flag makes that rewind's next disappearance skip the server
 * call, and reaching the last card asks for more.
 */
package com.ixrania.hangout.module.main;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.netease.nim.uikit.common.util.sys.NetworkUtil;
import com.yuyakaido.android.cardstackview.CardStackLayoutManager;
import com.yuyakaido.android.cardstackview.CardStackListener;
import com.yuyakaido.android.cardstackview.CardStackView;
import com.yuyakaido.android.cardstackview.Direction;
import com.yuyakaido.android.cardstackview.RewindAnimationSetting;
import com.yuyakaido.android.cardstackview.SwipeAnimationSetting;
import com.ixrania.hangout.R;
import com.ixrania.hangout.UserManager;
import com.ixrania.hangout.adapter.recycleview.RecommendCardAdapter;
import com.ixrania.hangout.api.MatchService;
import com.ixrania.hangout.base.BaseFragment;
import com.ixrania.hangout.bean.RecommendUser;
import com.ixrania.hangout.bean.User;
import com.ixrania.hangout.bean_local.LocationInfo;
import com.ixrania.hangout.dialog.PerfectInfoDialog;
import com.ixrania.hangout.dialog.SlidersOverDialog;
import com.ixrania.hangout.http.HttpListener;
import com.ixrania.hangout.http.HttpPageListener;
import com.ixrania.hangout.http.XHttp;
import com.ixrania.hangout.http.XService;
import com.ixrania.hangout.http.datamodule.BasePage;
import com.ixrania.hangout.http.datamodule.BasePageData;
import com.ixrania.hangout.image.ImageUtil;
import com.ixrania.hangout.util.MapUtil;
import com.ixrania.hangout.util.XLog;

import java.util.HashMap;

import rx.Observable;

public class RecommendFragment extends BaseFragment implements CardStackListener, BaseQuickAdapter.OnItemChildClickListener {
    private CardStackView mCardStackView;
    // 当前页码
    private int currentPage = 1;
    /**
     * The no-network and no-more overlays are switched by requestData; their buttons hide them and
     * request again.
     */
    private View mVNetWork;
    private View mVNoMore;
    RecommendCardAdapter mAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.frag_recommend;
    }

    @Override
    protected void initView(View rootView) {
        mAdapter = new RecommendCardAdapter(null);
        mCardStackLayoutManager = new CardStackLayoutManager(getActivity(), this);
        // With vertical scrolling off, swipes end left or right, the two directions the like and
        // unlike choice works with.
        mCardStackLayoutManager.setCanScrollVertical(false);
        // A drag past this ratio counts as a swipe; a shorter drag is cancelled and the card
        // returns.
        mCardStackLayoutManager.setSwipeThreshold(0.15f);
        mCardStackView = findViewById(R.id.card_stack_view);
        mCardStackView.setAdapter(mAdapter);
        mCardStackView.setLayoutManager(mCardStackLayoutManager);
        mAdapter.setOnItemChildClickListener(this);
        ImageUtil.setCircleAvatarImage(getActivity(), UserManager.getInstance().getAvatar(), (ImageView) findView(R.id.iv_avatar));
        mVNetWork = findView(R.id.ll_no_network);
        mVNoMore = findView(R.id.ll_no_more);
        registerOnClickListener(R.id.tv_refresh);
        registerOnClickListener(R.id.tv_try_again);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        requestData();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.tv_refresh:
                mVNoMore.setVisibility(View.GONE);
                requestData();
                break;
            case R.id.tv_try_again:
                mVNetWork.setVisibility(View.GONE);
                requestData();
                break;
        }
    }

    @Override
    protected void requestData() {
        super.requestData();

        // Without a network the no-network overlay replaces the no-more one, and nothing is
        // requested.
        if (!NetworkUtil.isNetAvailable(getActivity())) {
            mVNoMore.setVisibility(View.GONE);
            mVNetWork.setVisibility(View.VISIBLE);
        } else {
            mVNetWork.setVisibility(View.GONE);
            // The match request is made only once a location arrives; the query keys are "lat",
            // "lnt" and "page" exactly as written.
            UserManager.getInstance().getLocationInfo(new MapUtil.XLocationListener() {
                @Override
                public void onLocationSuccess(final LocationInfo location, boolean isLastUpload) {
                    super.onLocationSuccess(location, isLastUpload);

                    HashMap<String, Object> map = new HashMap<>();
                    map.put("lat", location.latitude);
                    map.put("lnt", location.longitude);
                    map.put("page", currentPage);
                    MatchService service = XService.getInstance().getService(MatchService.class);
                    Observable<BasePageData<RecommendUser>> observable = service.matchList(map);
                    XHttp.getInstance().request(observable, getActivity(), new HttpPageListener<RecommendUser>() {
                        @Override
                        public void onFirstPage(BasePage<RecommendUser> t) {
                            // Both page callbacks replace the cards rather than append, so each
                            // batch starts a fresh stack.
                            mAdapter.setNewData(t.data);

                            // An empty batch shows the no-more overlay with its refresh button.
                            if (t.data.isEmpty()) {
                                mVNoMore.setVisibility(View.VISIBLE);
                            } else {
                                mVNoMore.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onNextPage(BasePage<RecommendUser> t) {
                            mAdapter.setNewData(t.data);
                        }
                    });
                }
            });
        }
    }

    private CardStackLayoutManager mCardStackLayoutManager;

    @Override
    public void onCardDragging(Direction direction, float ratio) {
        // The last drag direction is kept for onCardDisappeared, which uses it to pick like or
        // unlike and to rewind the card the way it left.
        mCurrentDirection = direction;
    }

    private Direction mCurrentDirection;

    @Override
    public void onCardSwiped(Direction direction) {

    }

    @Override
    public void onCardRewound() {

    }

    @Override
    public void onCardCanceled() {

    }

    // 每次当前展示的卡片变化时候调用
    @Override
    public void onCardAppeared(View view, int position) {

    }

    /**
     * Set just before a rewind; the next onCardDisappeared sees it, skips the server call and the
     * load-more check, and clears it.
     */
    private boolean noRequest = false;

    @Override
    public void onCardDisappeared(View view, int position) {
        XLog.showLog("position" + position);

        // The position is the swiped card's index in the adapter's data.
        final RecommendUser user = mAdapter.getItem(position);

        HttpListener<User> httpListener = new HttpListener<User>() {

            @Override
            public void onNextSuccess(User data) {
                // A non-null User in the response opens the match screen; a null response does
                // nothing.
                if (data != null) {
                    LikeMatchActivity.start(getActivity(), data);
                }
            }

            @Override
            public void onNextError(final int code, String errMsg) {
                // The rewind and any dialog run 100 ms after the error rather than inside the
                // callback.
                Runnable run = new Runnable() {
                    @Override
                    public void run() {
                        noRequest = true;

                        // The rewind animates along mCurrentDirection, the direction the card left
                        // in.
                        RewindAnimationSetting setting = new RewindAnimationSetting.Builder()
                                .setDirection(mCurrentDirection)
                                .build();
                        mCardStackLayoutManager.setRewindAnimationSetting(setting);
                        mCardStackView.rewind();

                        // The error code picks the dialog: 94351 shows SlidersOverDialog and 94352
                        // shows PerfectInfoDialog, while other codes only rewind. The getActivity
                        // checks cover the fragment having no activity when the delayed run fires.
                        if (94351 == code) {
                            if (getActivity() != null) {
                                SlidersOverDialog dialog = new SlidersOverDialog(getActivity());
                                dialog.show();
                            }
                        } else if (94352 == code) {
                            if (getActivity() != null) {
                                PerfectInfoDialog dialog = new PerfectInfoDialog(getActivity());
                                dialog.show();
                            }
                        }
                    }
                };
                new Handler().postDelayed(run, 100);
            }

            @Override
            public void onFinished() {
                super.onFinished();
            }
        };

        if (!noRequest) {
            MatchService matchService = XService.getInstance().getService(MatchService.class);
            // Only Left sends unlike; Right, or any other direction, sends like.
            if (Direction.Left == mCurrentDirection) {
                XHttp.getInstance().request(matchService.unlike(user.id), httpListener);
            } else {
                XHttp.getInstance().request(matchService.like(user.id), httpListener);
            }

            // Reaching the last card asks for another batch; for example, with 10 cards, swiping
            // away position 9 calls requestData.
            if (position == mAdapter.getDataCount() - 1) {
                requestData();
            }
        } else {
            noRequest = false;
        }
    }

    /**
     * Lets the host reload the stack through the same network and location checks.
     */
    public void refresh() {
        requestData();
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        switch (view.getId()) {
            case R.id.iv_like:
                // The buttons set both the swipe animation and mCurrentDirection, since no drag
                // ran to set it. onCardDisappeared then sends like for iv_like and unlike for
                // iv_delete.
                SwipeAnimationSetting setting = new SwipeAnimationSetting.Builder()
                        .setDirection(Direction.Right)
                        .build();
                mCardStackLayoutManager.setSwipeAnimationSetting(setting);
                mCurrentDirection = Direction.Right;
                mCardStackView.swipe();
                break;
            case R.id.iv_delete:
                setting = new SwipeAnimationSetting.Builder()
                        .setDirection(Direction.Left)
                        .build();
                mCardStackLayoutManager.setSwipeAnimationSetting(setting);
                mCurrentDirection = Direction.Left;
                mCardStackView.swipe();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
