/*
 * Shows one user's profile, picked by the long id passed under the "data" extra, in a collapsing
 * layout with a square photo banner and a tabbed pager. initData fetches the details and, as a
 * separate call, reports the visit. The success callback fills the header views and stores the
 * result in mUserDetails. The scroll listener, the title's right button and onClick all read that
 * field and treat null as "not loaded yet". Follow actions, a cancel-attention result from
 * settings and a saved edit reload the details through requestData, and tab counts are also
 * refreshed from DetailsEvent messages on the event bus.
 */
package com.ixrania.hangout.module.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.youth.banner.Banner;
import com.youth.banner.loader.ImageLoader;
import com.ixrania.hangout.R;
import com.ixrania.hangout.adapter.fragment.UserDetailsAdapter;
import com.ixrania.hangout.api.UserService;
import com.ixrania.hangout.base.BaseHeadActivity;
import com.ixrania.hangout.bean.UserDetails;
import com.ixrania.hangout.eventbus.DetailsEvent;
import com.ixrania.hangout.eventbus.HangEvent;
import com.ixrania.hangout.http.HttpHelper;
import com.ixrania.hangout.http.HttpListener;
import com.ixrania.hangout.http.XHttp;
import com.ixrania.hangout.http.XService;
import com.ixrania.hangout.http.datamodule.BaseData;
import com.ixrania.hangout.image.ImageUtil;
import com.ixrania.hangout.module.dynamic.PublishDynamicActivity;
import com.ixrania.hangout.module.event.PublishActivity;
import com.ixrania.hangout.ui.act.EditInfoActivity;
import com.ixrania.hangout.ui.act.UserSettingActivity;
import com.ixrania.hangout.util.DensityUtil;
import com.ixrania.hangout.util.DialogUtil;
import com.ixrania.hangout.util.MapUtil;
import com.ixrania.hangout.util.XToast;
import com.ixrania.hangout.widget.AvatarGroupView;
import com.ixrania.hangout.widget.ChatGroupView;
import com.ixrania.hangout.widget.VipTextView;
import com.ixrania.hangout.widget.XAudioView;
import com.ixrania.hangout.widget.XLabelView;
import com.ixrania.hangout.widget.XTabView;

import java.util.Map;

import rx.Observable;

/**
 * 用户资料页面
 */
public class UserDetailsActivity extends BaseHeadActivity {
    /**
     * Request codes for screens opened from here. onActivityResult acts only on the settings and
     * edit-info codes; the other two only tag the publish screens.
     */
    private static final int REQUEST_CODE_USER_SETTING = 10;
    private static final int REQUEST_CODE_USER_INFO = 11;
    private static final int REQUEST_CODE_TOGETHER = 12;
    private static final int REQUEST_CODE_DYNAMIC = 13;

    private ImageView mIvLike;
    /**
     * Id of the profile being shown, read from the intent in initView. It is 0 when the extra is
     * absent.
     */
    private long mUserId;
    /**
     * Null until getInfo succeeds, and replaced on every successful reload.
     */
    private UserDetails mUserDetails;
    private UserDetailsAdapter mAdapter;
    private ViewPager mPager;
    private XTabView mXTabView;
    private Banner mBanner;
    private UserService mUserService;

    @Override
    protected int getLayoutId() {
        return R.layout.act_user_details;
    }


    /**
     * 打开用户资料页面
     */
    public static void start(Context act, long id) {
        // The id travels under the "data" key, which initView reads back with getLongExtra.
        act.startActivity(new Intent(act, UserDetailsActivity.class).putExtra("data", id));
    }

    @Override
    protected boolean lightBar() {
        return true;
    }

    @Override
    protected void initTitleView(int statusBarHeight) {
        super.initTitleView(statusBarHeight);
        // Pads the title by the status bar height so its content starts below the status bar area.
        mXTitleView.setPadding(0, statusBarHeight, 0, 0);
    }

    @Override
    protected void setTitleView() {
        mXTitleView.setHeadLeftImg(R.drawable.icon_back_white);
        mXTitleView.setBackgroundResource(R.color.transparent);
        mXTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserDetailsActivity.this.back();
            }
        });
        mBanner = findViewById(R.id.banner);
        // Sets the banner height to the screen width, which makes the photo area square.
        mBanner.getLayoutParams().height = DensityUtil.getScreenWidth(this);
    }

    @Override
    protected void initView() {
        super.initView();
        mUserId = getIntent().getLongExtra("data", 0);

        mPager = findViewById(R.id.vp);
        mXTabView = findViewById(R.id.x_tabview);
        mXTabView.bindViewPager(mPager);

        // The adapter gets only the id at this point; the loaded details reach it later through
        // updateUserDataUi.
        mAdapter = new UserDetailsAdapter(getSupportFragmentManager(), mUserId);
        mPager.setAdapter(mAdapter);

        AppBarLayout appBarLayout = findViewById(R.id.app_bar);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset is 0 when the bar is fully expanded and grows negative as it
                // collapses, down to minus getTotalScrollRange. When expanded, the title is clear
                // and shows no name.
                if (verticalOffset >= 0) {
                    mXTitleView.setBackgroundColor(getResources().getColor(R.color.transparent));
                    mXTitleView.setHeadLeftTxt("");
                    setLightStatusBar(true);
                } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                    mXTitleView.setBackgroundColor(getResources().getColor(R.color.white));
                    mXTitleView.setHeadLeftImg(R.drawable.icon_back_black);
                    // mUserDetails is assigned only when getInfo succeeds; until then no name or right icon.
                    if (mUserDetails != null && mUserDetails.isSelf()) {
                        mXTitleView.setHeadRightImg(R.drawable.icon_edit_black);
                    } else if (mUserDetails != null) {
                        mXTitleView.setHeadRightImg(R.drawable.icon_more_black);
                    }

                    mXTitleView.setHeadLeftTxt(mUserDetails == null ? "" : mUserDetails.nickName);
                    setLightStatusBar(false);
                } else {
                    if (mUserDetails != null && mUserDetails.isSelf()) {
                        mXTitleView.setHeadRightImg(R.drawable.icon_edit_white);
                    } else if (mUserDetails != null) {
                        mXTitleView.setHeadRightImg(R.drawable.icon_more_white);
                    }

                    mXTitleView.setHeadLeftImg(R.drawable.icon_back_white);
                    // The float cast keeps the division from truncating to 0. Example: an offset
                    // of -150 with a scroll range of 300 gives 150/300*255 = 127.5, cast to alpha
                    // 127, which is half-transparent white.
                    int alpha = (int) ((float) -verticalOffset / appBarLayout.getTotalScrollRange() * 255);
                    mXTitleView.setBackgroundColor(Color.argb(alpha, 255, 255, 255));
                    mXTitleView.setHeadLeftTxt("");
                    setLightStatusBar(true);
                }
            }
        });

        mXTitleView.addRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing until the details load. After that, your own profile goes to
                // edit info and anyone else's goes to user settings, and onActivityResult handles
                // what each screen returns.
                if (mUserDetails == null) {
                    return;
                }
                if (mUserDetails.isSelf()) {
                    EditInfoActivity.start(UserDetailsActivity.this, REQUEST_CODE_USER_INFO);
                } else {
                    UserSettingActivity.start(UserDetailsActivity.this, mUserDetails, REQUEST_CODE_USER_SETTING);
                }
            }
        });
    }

    @Override
    protected void initData() {
        // mUserService must be set before requestData uses it, and mUserId must already have been
        // read by initView. The visit report gets its own service instance and passes a null
        // listener, so its outcome is not handled here.
        mUserService = XService.getInstance().getService(UserService.class);
        requestData();
        //上报用户访问
        XHttp.getInstance().request(XService.getInstance().getService(UserService.class).visit(mUserId), null);
    }

    @Override
    public void requestData() {
        super.requestData();
        // Each success overwrites mUserDetails and refills the header from the new data. An error
        // finishes the activity after the base error handling.
        XHttp.getInstance().request(mUserService.getInfo(mUserId), this, new HttpListener<UserDetails>() {
            @Override
            public void onNextSuccess(UserDetails userDetails) {
                mUserDetails = userDetails;
                // The loader only handles String paths; any other path type leaves the ImageView
                // untouched.
                mBanner.setImageLoader(new ImageLoader() {
                    @Override
                    public void displayImage(Context context, Object path, ImageView imageView) {
                        if (path instanceof String) {
                            ImageUtil.setCommonImage(context, (String) path, imageView);
                        }
                    }
                });
                //头像
                mBanner.setImages(userDetails.profilePhotos);
                mBanner.start();
                AvatarGroupView avator = findViewById(R.id.iv_avatar);
                avator.setUser(userDetails, null);
                VipTextView vipTv = findViewById(R.id.tv_name);
                vipTv.setUserName(mUserDetails, null);
                setText(R.id.tv_signature, userDetails.getSignature());

                View sexAgeTag = findViewById(R.id.container_sex_age);
                XLabelView.setAgeSexUi(sexAgeTag, mUserDetails.gender, mUserDetails.birthday);
                String distance = MapUtil.getDistance(mUserDetails.lastUpdateLocation);
                // The distance is shown only when MapUtil returns text and locationUpdateDt is
                // positive. Otherwise tv_state keeps whatever text it already had.
                if (!TextUtils.isEmpty(distance) && mUserDetails.locationUpdateDt > 0) {
                    setText(R.id.tv_state, distance + " ");
                }
                //判断是本人还是他人
                if (!userDetails.isSelf()) {
                    findViewById(R.id.container_bottom).setVisibility(View.VISIBLE);
                    // canAttention enables follow and routes its clicks to onClick. hasAttention
                    // is checked afterwards and disables the button and switches the label, so it
                    // wins when both are true. When neither holds, the button stays as the layout
                    // defines it.
                    if (userDetails.canAttention()) {
                        View view1 = registerOnClickListener(R.id.container_attention);
                        setText(R.id.tv_attention, getString(R.string.attention));
                        view1.setEnabled(true);
                    }
                    if (userDetails.hasAttention()) {
                        findViewById(R.id.container_attention).setEnabled(false);
                        setText(R.id.tv_attention, getString(R.string.has_attention));
                    }
                    mXTitleView.setHeadRightImg(R.drawable.icon_more_white);
                    mIvLike = findViewById(R.id.iv_like);
                    // Only a user you have not liked gets a click listener on the like icon; a
                    // liked user just shows the filled icon.
                    if (!mUserDetails.like) {
                        mIvLike.setOnClickListener(UserDetailsActivity.this);
                        mIvLike.setImageResource(R.drawable.icon_user_like);
                    } else {
                        mIvLike.setImageResource(R.drawable.icon_user_liked);
                    }

                    ChatGroupView chatGroupView = findViewById(R.id.container_chat);
                    chatGroupView.setImData(mUserDetails.imAccid);
                } else {
                    // Your own profile gets the edit icon, a clickable like-count badge and
                    // publish buttons inflated into the bottom container.
                    mXTitleView.setHeadRightImg(R.drawable.icon_edit_white);
                    //喜欢我的人数
                    View llLike = registerOnClickListener(R.id.container_like_count);
                    llLike.setVisibility(View.VISIBLE);
                    llLike.setBackgroundResource(R.drawable.bg_user_like);
                    setText(R.id.tv_like, String.valueOf(mUserDetails.likeCount));
                    //设置按钮显示
                    LinearLayout ll = findViewById(R.id.container_bottom);
                    ll.setVisibility(View.VISIBLE);
                    // Clearing the container before inflating keeps repeated reloads from stacking
                    // copies of the publish row.
                    ll.removeAllViews();
                    getLayoutInflater().inflate(R.layout.view_details_bottom, ll, true);
                    registerOnClickListener(R.id.container_publish_event);
                    registerOnClickListener(R.id.container_publish_dynamic);
                }

                final XAudioView audioView = findViewById(R.id.x_audio_view);

                audioView.setAudioUrl(userDetails.audioAddr);

                mAdapter.updateUserDataUi(mUserDetails);
                // Tab numbers go by position: null leaves the first tab without a number, position
                // 1 gets activityCount and position 2 gets trendsCount. dealEvent updates the same
                // positions.
                mXTabView.appendTabNumber(new Integer[]{null, mUserDetails.activityCount, mUserDetails.trendsCount});

                // Looks up the IM user info for this account and writes vipLastDate into its
                // extension map. The step is skipped when either lookup returns null.
                NimUserInfo userInfo = (NimUserInfo) NimUIKit.getUserInfoProvider().getUserInfo(mUserDetails
                        .imAccid);
                if (userInfo != null) {
                    Map<String, Object> map = userInfo.getExtensionMap();
                    if (map != null) {
                        map.put("vipLastDate", mUserDetails.vipLastDate);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                UserDetailsActivity.this.finish();
            }
        });
    }

    @Override
    public void onClick(final View v) {
        super.onClick(v);

        // Clicks are ignored until the details have loaded.
        if (mUserDetails != null) {
            switch (v.getId()) {
                case R.id.container_attention:
                    JSONObject object = new JSONObject();
                    // Follow sends the loaded user's id as JSON. On success it reloads the details
                    // so the button shows the new state.
                    object.put("id", mUserDetails.id);

                    XHttp.getInstance().request(mUserService.attent(HttpHelper.getJsonBody(object)), this,
                            new HttpListener() {
                        @Override
                        public void onNextSuccess(Object o) {
                            UserDetailsActivity.this.requestData();
                            XToast.showShort(R.string.attent_success);
                        }
                    });
                    break;
                case R.id.iv_like:     //点赞
                    JSONObject o = new JSONObject();
                    // Like sends the id from the intent rather than mUserDetails.id. On success it
                    // disables the clicked view and swaps in the liked icon without reloading.
                    o.put("id", mUserId);
                    Observable<BaseData<Object>> observable = mUserService.likeUser(HttpHelper.getJsonBody(o));
                    XHttp.getInstance().request(observable, this, new HttpListener() {
                        @Override
                        public void onNextSuccess(Object o) {
                            v.setEnabled(false);
                            mIvLike.setImageResource(R.drawable.icon_user_liked);
                        }
                    });
                    break;
                case R.id.container_like_count:
                    // Reached only from your own profile's badge. A VIP opens the list of likers;
                    // anyone else gets the open-VIP dialog.
                    if (mUserDetails.isVip()) {
                        LikeMeActivity.start(this, mUserDetails.likeCount);
                    } else {
                        DialogUtil.showOpenVipDialog(this, R.string.hint_vip_check_like_me);
                    }
                    break;
                case R.id.container_publish_event:
                    PublishActivity.start(this, 0, REQUEST_CODE_TOGETHER);
                    break;
                case R.id.container_publish_dynamic:
                    startActivityForResult(new Intent(this, PublishDynamicActivity.class), REQUEST_CODE_DYNAMIC);
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancel-attention result from settings and an OK result from edit info both reload the
        // details; other codes and results are ignored.
        if (requestCode == REQUEST_CODE_USER_SETTING) {
            switch (resultCode) {
                case UserSettingActivity.RESULT_CANCEL_ATTENTION: //刷新用户资料
                    requestData();
                    break;
            }
        } else if (REQUEST_CODE_USER_INFO == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                requestData();
            }
        }
    }

    @Override
    protected boolean registerEventBus() {
        return true;
    }

    @Override
    protected void dealEvent(HangEvent event) {
        super.dealEvent(event);
        // Each event is cast to DetailsEvent. DYNAMIC sets the number on tab 2 and EVENT on tab 1,
        // the same positions used at load time.
        DetailsEvent detailsEvent = (DetailsEvent) event;
        if (DetailsEvent.DYNAMIC == detailsEvent.update) {
            mXTabView.appendTabNumber(2, detailsEvent.data);
        } else if (detailsEvent.update == DetailsEvent.EVENT) {
            mXTabView.appendTabNumber(1, detailsEvent.data);
        }
    }
}
