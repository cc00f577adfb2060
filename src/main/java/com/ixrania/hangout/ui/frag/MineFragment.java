/*
 * Shows the signed-in user's own profile screen: name, avatar, fan, follow and visitor counts, and
 * a tab bar whose entries depend on the account's role. Each time the fragment becomes visible,
 * requestInfo fetches the profile and stores it on the user held by UserManager. setLoginUi then
 * redraws the views from that stored user. The tab bar is rebuilt only when the role differs from
 * lastRole, and onClick sends each tap to the matching activity or web page.
 */
package com.ixrania.hangout.ui.frag;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrania.hangout.R;
import com.ixrania.hangout.UserManager;
import com.ixrania.hangout.api.HtmlUrl;
import com.ixrania.hangout.api.UserService;
import com.ixrania.hangout.base.BaseFragment;
import com.ixrania.hangout.bean.LoginUser;
import com.ixrania.hangout.http.HttpListener;
import com.ixrania.hangout.http.XHttp;
import com.ixrania.hangout.http.XService;
import com.ixrania.hangout.http.datamodule.BaseData;
import com.ixrania.hangout.module.event.EventActivity;
import com.ixrania.hangout.module.user.VisitorActivity;
import com.ixrania.hangout.module.wallet.PunchCardActivity;
import com.ixrania.hangout.module.wallet.WalletActivity;
import com.ixrania.hangout.ui.act.AttentionActivity;
import com.ixrania.hangout.ui.act.FansActivity;
import com.ixrania.hangout.ui.act.SettingActivity;
import com.ixrania.hangout.ui.act.WebActivity;
import com.ixrania.hangout.widget.AvatarGroupView;
import com.ixrania.hangout.widget.VipTextView;

import rx.Observable;

public class MineFragment extends BaseFragment {

    /**
     * Request code that, together with a RESULT_OK result, makes onActivityResult fetch the
     * profile again.
     */
    private static final int REQUEST_CODE_EDIT_INFO = 10;
    private View mViewVip;
    private TextView mTvFans;
    private TextView mTvAttention;
    private TextView mTvVisitor;
    /**
     * Role the tab bar was last built for. It starts at 0, so the first profile with a nonzero
     * role fills the bar; after that the bar is rebuilt only when the role changes.
     */
    private int lastRole;
    /**
     * Clickable tab ids for role 1 accounts. They must exist in view_mine_user_tab, which is
     * inflated before these ids are registered.
     */
    private int[] USER_TAB_ID = new int[]{R.id.container_my_publish, R.id.container_my_enroll, R.id.container_my_order, R.id.container_wallet};
    /**
     * Clickable tab ids for every other role, found in view_mine_business_tab. container_my_order
     * and container_wallet are in both sets, so onClick treats them the same for either role.
     */
    private int[] BUSINESS_TAB_ID = new int[]{R.id.container_my_event, R.id.container_my_order, R.id.container_calendar, R.id.container_wallet};

    @Override
    protected int getLayoutId() {
        return R.layout.frag_mine;
    }

    @Override
    protected void initView(View group) {
        // Kept so setLoginUi can show the VIP entry for role 1 and hide it otherwise; the count
        // views below are kept for the same redraw.
        mViewVip = registerOnClickListener(R.id.container_vip);
        View vFans = registerOnClickListener(R.id.container_fans);
        mTvFans = vFans.findViewById(R.id.tv_fans);
        View vAttention = registerOnClickListener(R.id.container_attention);
        mTvAttention = vAttention.findViewById(R.id.tv_attention);

        registerOnClickListener(R.id.tv_setting);

        View vVisitor = registerOnClickListener(R.id.container_visitor);
        mTvVisitor = vVisitor.findViewById(R.id.tv_visitor);
        registerOnClickListener(R.id.iv_bunch_card);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Fetches only when the fragment becomes visible again, for example when the user switches
        // back to this tab.
        if (!hidden) {
            requestInfo();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Covers the return from another activity. The isHidden check stops a hidden tab from
        // fetching when it resumes.
        if (!isHidden()) {
            requestInfo();
        }
    }

    /**
     * Redraws the screen from the user stored in UserManager and does nothing when no user is
     * stored. Counts and role come from whatever profile was saved last, so it is called after
     * requestInfo has stored a fresh one.
     */
    private void setLoginUi() {
        LoginUser user = UserManager.getInstance().getUser();
        if (user != null) {
            LoginUser.ProfileBean profile = user.profile;
            VipTextView tv = findView(R.id.tv_name);
            tv.setUserName(user.profile, null);
            AvatarGroupView ivAvatar = findViewById(R.id.iv_avatar);
            ivAvatar.setUser(user.profile, null);
            mTvFans.setText(String.valueOf(profile.fansCount));
            mTvAttention.setText(String.valueOf(profile.favoritesCount));
            mTvVisitor.setText(String.valueOf(profile.visitCount));
            int unreadVisitCount = profile.unreadVisitCount;
            TextView tvUnread = setText(R.id.tv_visitor_unread, String.valueOf(unreadVisitCount));
            // INVISIBLE rather than GONE keeps the badge's space, so the row does not shift when
            // the unread count drops to 0.
            tvUnread.setVisibility(unreadVisitCount > 0 ? View.VISIBLE : View.INVISIBLE);
            LinearLayout ll = findView(R.id.container_tab);
            if (lastRole != profile.role) {
                // Old tabs are removed before inflating, so the two tab layouts never stack inside
                // the container.
                ll.removeAllViews();
                lastRole = profile.role;
                // role 1: ordinary user, otherwise business account
                if (1 == profile.role) {
                    getLayoutInflater().inflate(R.layout.view_mine_user_tab, ll, true);
                    for (int id : USER_TAB_ID) {
                        registerOnClickListener(id);
                    }
                } else {
                    getLayoutInflater().inflate(R.layout.view_mine_business_tab, ll, true);
                    for (int id : BUSINESS_TAB_ID) {
                        registerOnClickListener(id);
                    }
                }
            }
            // Role 1 shows the VIP entry, the signature and a gender icon. Any other role shows
            // the business auth entry and a signature built from the license.
            if (1 == profile.role) {
                mViewVip.setVisibility(View.VISIBLE);
                findView(R.id.container_auth_business).setVisibility(View.GONE);
                setText(R.id.tv_signature, profile.getSignature());
                ImageView ivSex = findView(R.id.iv_sex);
                // VIP users get no gender icon. Others get the woman icon when gender is 2 and the
                // man icon for any other value.
                if (UserManager.getInstance().checkVip()) {
                    ivSex.setVisibility(View.GONE);
                } else {
                    ivSex.setVisibility(View.VISIBLE);
                    ivSex.setImageResource(2 == profile.gender ? R.drawable.icon_mine_woman : R.drawable.icon_mine_man);
                }
            } else {
                mViewVip.setVisibility(View.GONE);
                // registerOnClickListener returns the view, so the entry is made clickable and
                // shown in one step.
                registerOnClickListener(R.id.container_auth_business).setVisibility(View.VISIBLE);
                findView(R.id.iv_sex).setVisibility(View.GONE);
                setText(R.id.tv_signature, getString(R.string.format_official_account, profile.license));
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.container_attention: {//我的关注
                startActivity(new Intent(getActivity(), AttentionActivity.class));
                break;
            }
            case R.id.iv_bunch_card: {//打卡
                startActivity(new Intent(getActivity(), PunchCardActivity.class));
                break;
            }
            case R.id.tv_setting: {//设置
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
            }
            case R.id.container_vip: {//vip 申请
                WebActivity.start(getContext(), HtmlUrl.openVip(), true);
                break;
            }
            case R.id.container_fans: {//我的粉丝
                startActivity(new Intent(getActivity(), FansActivity.class));
                break;
            }
            case R.id.container_visitor: {//访客
                startActivity(new Intent(getActivity(), VisitorActivity.class));
                break;
            }
            /*------Business------*/
            case R.id.container_my_event: {//我的活动(商家)
                EventActivity.start(getActivity(), EventActivity.PUBLISH);
                break;
            }
            // Shared by both tab sets, so it is handled here only once.
            case R.id.container_my_order: {//订单
                EventActivity.start(getActivity(), EventActivity.ORDER);
                break;
            }
            case R.id.container_wallet: {//我的钱包
                startActivity(new Intent(getActivity(), WalletActivity.class));
                break;
            }
            /*------User------*/
            case R.id.container_my_publish: {//我的活动(用户)
                EventActivity.start(getActivity(), EventActivity.PUBLISH);
                break;
            }
            case R.id.container_my_enroll: {//我的参加
                EventActivity.start(getActivity(), EventActivity.ENROLL);
                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case REQUEST_CODE_EDIT_INFO: {
                    requestInfo();
                    break;
                }
            }
        }
    }

    /**
     * Fetches the profile, puts it on the stored user, saves that user through UserManager and
     * then redraws.
     */
    private void requestInfo() {
        Observable<BaseData<LoginUser.ProfileBean>> observable = XService.getInstance().getService(UserService.class).getInfo();
        XHttp.getInstance().request(observable, new HttpListener<LoginUser.ProfileBean>() {
            @SuppressWarnings("all")
            @Override
            public void onNextSuccess(LoginUser.ProfileBean profileBean) {
                LoginUser user = UserManager.getInstance().getUser();
                user.profile = profileBean;
                UserManager.getInstance().updateInfo(user);
                // The answer may come after the screen was left: the views are redrawn only while they exist.
                if (getView() != null) {
                    setLoginUi();
                }
            }
        });
    }
}
