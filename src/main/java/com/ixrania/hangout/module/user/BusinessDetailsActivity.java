/*
 * Shows a business's profile page. The activity is started with an id, fetches the business
 * details once, and fills a collapsing header, a tabbed pager and a bottom action bar from that
 * single BusinessDetails object. mBusinessDetails stays null until the first response arrives, so
 * click handling, title updates and isSelf all check it before use. The bottom bar depends on
 * ownership: other viewers get evaluate, follow and chat actions, while the owner's bar is
 * replaced with publish buttons and the title gains an edit icon. Tab counters come from the
 * response and are later updated by event-bus events, and results from the edit and evaluate
 * screens trigger a reload or an evaluation-tab refresh.
 */
package com.ixrania.hangout.module.user;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONObject;
import com.ixrania.hangout.R;
import com.ixrania.hangout.adapter.fragment.BusinessDetailsAdapter;
import com.ixrania.hangout.api.BusinessService;
import com.ixrania.hangout.api.UserService;
import com.ixrania.hangout.base.BaseHeadActivity;
import com.ixrania.hangout.bean.BusinessDetails;
import com.ixrania.hangout.eventbus.DetailsEvent;
import com.ixrania.hangout.eventbus.HangEvent;
import com.ixrania.hangout.http.HttpHelper;
import com.ixrania.hangout.http.HttpListener;
import com.ixrania.hangout.http.XHttp;
import com.ixrania.hangout.http.XService;
import com.ixrania.hangout.image.ImageUtil;
import com.ixrania.hangout.module.dynamic.PublishDynamicActivity;
import com.ixrania.hangout.module.event.PublishActivity;
import com.ixrania.hangout.ui.act.TargetLocationMapActivity;
import com.ixrania.hangout.util.DensityUtil;
import com.ixrania.hangout.util.DialogUtil;
import com.ixrania.hangout.util.LaunchWay;
import com.ixrania.hangout.util.MapUtil;
import com.ixrania.hangout.util.XCommonUtil;
import com.ixrania.hangout.view.StarBar;
import com.ixrania.hangout.widget.ChatGroupView;
import com.ixrania.hangout.widget.XTabView;

public class BusinessDetailsActivity extends BaseHeadActivity {

    /**
     * Request codes for child screens; onActivityResult reloads on EDIT and refreshes evaluations
     * on EVALUATE, while DYNAMIC and TOGETHER results are received but change nothing.
     */
    private static final int REQUEST_CODE_EDIT = 10;
    private static final int REQUEST_CODE_EVALUATE = 11;
    private static final int REQUEST_CODE_DYNAMIC = 12;
    private static final int REQUEST_CODE_TOGETHER = 13;

    private RelativeLayout mRlHead;
    private ViewPager mPager;
    private XTabView mXTabView;

    private BusinessService mService;
    private BusinessDetailsAdapter mAdapter;

    /**
     * Latest response from businessDetailsByUser; null until the first successful load and
     * replaced on every reload.
     */
    private BusinessDetails mBusinessDetails;

    /**
     * Launch helper; requestData reads the same "id" extra back and falls back to 0 when it is
     * absent.
     */
    public static void start(Context context, long id) {
        Intent starter = new Intent(context, BusinessDetailsActivity.class);
        starter.putExtra("id", id);
        context.startActivity(starter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_business_details;
    }

    @Override
    protected boolean lightBar() {
        return true;
    }

    @Override
    protected void initTitleView(int statusBarHeight) {
        super.initTitleView(statusBarHeight);
        // Top padding equal to the status bar height keeps the title contents below the status
        // bar.
        mXTitleView.setPadding(0, statusBarHeight, 0, 0);
    }

    @Override
    protected void setTitleView() {
        mXTitleView.setHeadLeftImg(R.drawable.icon_back_white);
        mXTitleView.setBackgroundResource(R.color.transparent);
        mXTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });
        mRlHead = findViewById(R.id.container_head);
        // Header height scales with screen width at a fixed 852:750 ratio; multiplying before
        // dividing keeps precision, e.g. a 1080 px wide screen gives 1080*852/750 = 1226 px after
        // integer division.
        mRlHead.getLayoutParams().height = DensityUtil.getScreenWidth(this) * 852 / 750;
    }

    @Override
    protected void initView() {
        super.initView();
        mPager = findViewById(R.id.vp);
        mXTabView = findViewById(R.id.x_tabview);
        // The tab view is bound before the pager has an adapter; the adapter is only set in setUi
        // once the details arrive.
        mXTabView.bindViewPager(mPager);
        // Only phone and navigation are registered here; evaluate, follow and publish listeners
        // are added in setAttentionUi, once ownership is known.
        registerOnClickListener(R.id.container_phone);
        registerOnClickListener(R.id.container_navigation);

        AppBarLayout appBarLayout = findViewById(R.id.app_bar);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset is 0 when the header is fully expanded and becomes more negative
                // as it collapses, giving three states: expanded (transparent title, no text),
                // fully collapsed (opaque white, dark back icon, business name) and in between
                // (fading white background).
                if (verticalOffset >= 0) {
                    mXTitleView.setBackgroundColor(getResources().getColor(R.color.transparent));
                    mXTitleView.setHeadLeftTxt("");
                    setLightStatusBar(true);
                } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) { // 完全折叠时标题栏不透明
                    mXTitleView.setBackgroundColor(getResources().getColor(R.color.white));
                    mXTitleView.setHeadLeftImg(R.drawable.icon_back_black);
                    // The name is shown only after the details have loaded; before that the
                    // collapsed title stays without text.
                    if (mBusinessDetails != null) mXTitleView.setHeadLeftTxt(mBusinessDetails.nickname);

                    if (isSelf()) mXTitleView.setHeadRightImg(R.drawable.icon_edit_black);
                    setLightStatusBar(false);
                } else {
                    if (isSelf()) mXTitleView.setHeadRightImg(R.drawable.icon_edit_white);
                    mXTitleView.setHeadLeftImg(R.drawable.icon_back_white);
                    // Alpha is the collapsed fraction scaled to 0-255; e.g. an offset of -150 with
                    // a scroll range of 300 gives 150/300*255 = 127 after truncation.
                    int alpha = (int) ((float) -verticalOffset / (float) appBarLayout.getTotalScrollRange() * 255);
                    mXTitleView.setBackgroundColor(Color.argb(alpha, 255, 255, 255));
                    mXTitleView.setHeadLeftTxt("");
                    setLightStatusBar(true);
                }
            }
        });

        // Opens the editor for the owner only; isSelf is false while the details are null, so
        // mBusinessDetails.id is never read before loading, and an OK result reloads the page.
        mXTitleView.addRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSelf()) ApplyBusinessActivity.start(BusinessDetailsActivity.this,
                        ApplyBusinessActivity.MODE_EDIT, mBusinessDetails.id, REQUEST_CODE_EDIT);
            }
        });
    }

    /**
     * Returns false until details exist, so owner-only UI stays hidden until the response marks
     * this business as the viewer's own.
     */
    private boolean isSelf() {
        return mBusinessDetails == null ? false : mBusinessDetails.isSelf();
    }

    @Override
    protected void initData() {
        // mService must be set before requestData runs, and it is reused when the page reloads
        // after editing.
        mService = XService.getInstance().getService(BusinessService.class);
        requestData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Navigation and phone are tappable before the details have arrived.
        if (mBusinessDetails == null) return;
        // Evaluate, attention, chat and publish ids only reach this switch after setAttentionUi
        // has registered them.
        switch (v.getId()) {
            case R.id.container_navigation:
                TargetLocationMapActivity.start(this, mBusinessDetails.lat, mBusinessDetails.lnt,
                        mBusinessDetails.nickname, mBusinessDetails.location);
                break;
            case R.id.container_phone:
                DialogUtil.getTwiceConfirmDialog(this,
                        getString(R.string.format_send_telegram_business, mBusinessDetails.mobile),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                XCommonUtil.call(BusinessDetailsActivity.this, mBusinessDetails.mobile);
                            }
                        }).show();
                break;
            case R.id.container_attention:
                UserService service = XService.getInstance().getService(UserService.class);
                JSONObject object = new JSONObject();
                object.put("id", mBusinessDetails.userId);
                // canAttention picks the direction, following when allowed and unfollowing
                // otherwise; both calls send the business's userId and store the relationship
                // value the server returns, then redraw the button through setAttentionUi.
                if (mBusinessDetails.canAttention()) { // 加关注
                    XHttp.getInstance().request(service.attent(HttpHelper.getJsonBody(object)), this,
                            new HttpListener<Integer>() {
                                @Override
                                public void onNextSuccess(Integer relationship) {
                                    mBusinessDetails.relationship = relationship;
                                    setAttentionUi();
                                }
                            });
                } else { // 取消关注
                    XHttp.getInstance().request(service.cancelAttention(HttpHelper.getJsonBody(object)), this,
                            new HttpListener<Integer>() {
                                @Override
                                public void onNextSuccess(Integer relationship) {
                                    mBusinessDetails.relationship = relationship;
                                    setAttentionUi();
                                }
                            });
                }
                break;
            case R.id.container_chat:
                LaunchWay.startChatActivity(this, mBusinessDetails.imAccid);
                break;
            case R.id.container_evaluate:
                EvaluateActivity.start(this, mBusinessDetails, REQUEST_CODE_EVALUATE);
                break;
            case R.id.container_publish_event:
                PublishActivity.start(this, 0, REQUEST_CODE_TOGETHER);
                break;
            case R.id.container_publish_dynamic:
                startActivityForResult(new Intent(this, PublishDynamicActivity.class), REQUEST_CODE_DYNAMIC);
                break;
        }
    }

    @Override
    public void requestData() {
        super.requestData();
        // Reads the extra written by start(); the value is sent to the lookup-by-user endpoint and
        // is 0 when the extra is missing.
        long userId = getIntent().getLongExtra("id", 0);
        XHttp.getInstance().request(mService.businessDetailsByUser(userId),
                this, new HttpListener<BusinessDetails>() {
                    @Override
                    public void onNextSuccess(BusinessDetails data) {
                        // Details must be stored before setUi, which reads every field from this
                        // object; the visit request that follows passes no listener, so its result
                        // is ignored, and it is sent again after each reload.
                        mBusinessDetails = data;
                        setUi();
                        //商家主页访问
                        XHttp.getInstance().request(
                                XService.getInstance().getService(UserService.class).visit(mBusinessDetails.userId), null);
                    }
                });
    }

    private void setUi() {
        // The adapter is created on the first load only; later loads push new data into the
        // existing adapter instead of setting a new one on the pager.
        if (mAdapter == null) {
            mAdapter = new BusinessDetailsAdapter(getSupportFragmentManager(), mBusinessDetails);
            mPager.setAdapter(mAdapter);
        } else {
            mAdapter.updateDataUi(mBusinessDetails);
        }
        setText(R.id.tv_name, mBusinessDetails.nickname);
        setText(R.id.tv_location, mBusinessDetails.location);
        setText(R.id.tv_distance, MapUtil.getDistance(mBusinessDetails.lat, mBusinessDetails.lnt));
        setText(R.id.tv_evaluation, getString(R.string.format_business_evaluation, mBusinessDetails.commentCount));
        StarBar bar = findViewById(R.id.starBar);
        bar.setStarMark(mBusinessDetails.star);
        // A zero or negative average price shows the "none" string; positive prices are truncated
        // to an int, e.g. 58.9 shows as 58.
        if (mBusinessDetails.avgPrice <= 0) {
            setText(R.id.tv_price, getString(R.string.none_zanwu));
        } else {
            setText(R.id.tv_price, String.valueOf((int) mBusinessDetails.avgPrice));
        }

        ImageUtil.setCircleAvatarImage(this, mBusinessDetails.logo, (ImageView) findViewById(R.id.iv_avatar)); // 头像
        ImageUtil.setCommonImage(this, mBusinessDetails.doorPhoto, (ImageView) findViewById(R.id.iv_image));
        setText(R.id.tv_account, getString(R.string.format_official_account, mBusinessDetails.license)); // 营业执照
        setText(R.id.tv_business_time, mBusinessDetails.start + "-" + mBusinessDetails.end);
        // Tab 0 gets null and tabs 1 to 3 get activity, dynamic and comment counts, the same
        // positions dealEvent later updates.
        mXTabView.appendTabNumber(new Integer[]{null, mBusinessDetails.activityCount, mBusinessDetails.trendsCount, mBusinessDetails.commentCount});
        setAttentionUi();
        if (isSelf()) mXTitleView.setHeadRightImg(R.drawable.icon_edit_white);
    }

    /**
     * Runs after every load and after every follow or unfollow response, so registration and
     * inflation can repeat; if neither canAttention nor hasAttention holds, the icon and text keep
     * their current state.
     */
    private void setAttentionUi() {
        if (!isSelf()) {
            registerOnClickListener(R.id.container_evaluate);
            registerOnClickListener(R.id.container_attention);
            ChatGroupView chatGroupView = findViewById(R.id.container_chat);
            chatGroupView.setImData(mBusinessDetails.imAccid);
            if (mBusinessDetails.canAttention()) {
                ((ImageView) findViewById(R.id.iv_attention)).setImageResource(R.drawable.icon_business_attention);
                setText(R.id.tv_attention, getString(R.string.attention));
            } else if (mBusinessDetails.hasAttention()) {
                ((ImageView) findViewById(R.id.iv_attention)).setImageResource(R.drawable.icon_heart_pink);
                setText(R.id.tv_attention, getString(R.string.has_attention));
            }
        } else {
            LinearLayout ll = findViewById(R.id.container_bottom);
            // Clearing first keeps repeated calls from stacking several copies of the owner's
            // bottom layout.
            ll.removeAllViews();
            getLayoutInflater().inflate(R.layout.view_details_bottom, ll, true);
            registerOnClickListener(R.id.container_publish_event);
            registerOnClickListener(R.id.container_publish_dynamic);
        }
    }

    @Override
    protected boolean registerEventBus() {
        // Returning true makes the base class deliver events to dealEvent.
        return true;
    }

    @Override
    protected void dealEvent(HangEvent event) {
        super.dealEvent(event);
        // Every event reaching this activity must be a DetailsEvent, because the cast would throw
        // for any other HangEvent subtype.
        DetailsEvent detailsEvent = (DetailsEvent) event;
        if (DetailsEvent.DYNAMIC == detailsEvent.update) { // 参加或发起动态
            // Tab positions match the array in setUi: 1 events, 2 dynamics, 3 evaluations.
            mXTabView.appendTabNumber(2, detailsEvent.data);
        } else if (detailsEvent.update == DetailsEvent.EVENT) { // 参加或发起活动
            mXTabView.appendTabNumber(1, detailsEvent.data);
        } else if (DetailsEvent.EVALUATION == detailsEvent.update) { // 参加和发起评论
            mXTabView.appendTabNumber(3, detailsEvent.data);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled child screens are ignored.
        if (Activity.RESULT_OK != resultCode) return;
        switch (requestCode) {
            case REQUEST_CODE_EDIT:
                requestData();
                break;
            case REQUEST_CODE_EVALUATE:
                // Page 3 is the evaluation tab; if it is already visible its list is refreshed,
                // otherwise the pager switches to it. mAdapter exists here because the evaluate
                // button is only registered after setUi has created it.
                if (mPager.getCurrentItem() == 3) {
                    mAdapter.refreshEvaluation();
                } else {
                    mPager.setCurrentItem(3);
                }
                break;
            case REQUEST_CODE_DYNAMIC:
                break;
            case REQUEST_CODE_TOGETHER:
                break;
        }
    }

}
