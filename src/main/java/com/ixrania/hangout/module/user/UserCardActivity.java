/*
 * Shows a user's profile in a card-sized window near the bottom of the screen. initView reads the
 * user id and sizes the window. initData fetches the user's details, and setCardUi binds them,
 * sizes the main image from the window height and links scrolling to the offset of a small seek
 * view. The bottom button opens profile editing for the signed-in user and a chat with anyone
 * else.
 */
package com.ixrania.hangout.module.user;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrania.hangout.R;
import com.ixrania.hangout.UserManager;
import com.ixrania.hangout.adapter.holder.UserCardHolder;
import com.ixrania.hangout.api.UserService;
import com.ixrania.hangout.base.BaseActivity;
import com.ixrania.hangout.bean.UserDetails;
import com.ixrania.hangout.http.HttpListener;
import com.ixrania.hangout.http.XHttp;
import com.ixrania.hangout.http.XService;
import com.ixrania.hangout.util.DensityUtil;
import com.ixrania.hangout.util.LaunchWay;
import com.ixrania.hangout.view.XScrollView;

public class UserCardActivity extends BaseActivity {

    /**
     * Read from the "id" extra; 0 when missing.
     */
    private long mUserId;
    private UserDetails mUserDetails;
    private int mWidth;

    public static void start(Context context, long id) {
        Intent starter = new Intent(context, UserCardActivity.class);
        starter.putExtra("id", id);
        context.startActivity(starter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_user_card;
    }

    @Override
    protected void initView() {
        mUserId = getIntent().getLongExtra("id", 0L);
        getWindow().getAttributes().gravity = Gravity.CENTER_VERTICAL | Gravity.BOTTOM;
        // Example: a 1080-pixel-wide screen at 3 pixels per dp gives 1080 - 60 = 1020 pixels.
        mWidth = DensityUtil.getScreenWidth(this) - DensityUtil.dip2px(this, 20);//左右间隔10dp
        getWindow().getAttributes().width = mWidth;
        getWindow().getAttributes().height = DensityUtil.getScreenHeight(this) - DensityUtil.dip2px(this, 100);//上下边距50dp
    }

    @Override
    protected void initData() {
        XHttp.getInstance().request(XService.getInstance().getService(UserService.class).getInfo(mUserId), new HttpListener<UserDetails>() {
            @Override
            public void onNextSuccess(UserDetails userDetails) {
                setCardUi(userDetails);
            }
        });
    }

    private void setCardUi(final UserDetails userDetails) {
        if (userDetails != null) {
            mUserDetails = userDetails;

            // The bottom button gets its click handler only once details have arrived and
            // mUserDetails is set, so the chat branch in onClick has an account to read.
            TextView tvBottom = registerOnClickListener(R.id.tv_bottom);
            tvBottom.setText(UserManager.getInstance().checkSelf(mUserId) ? R.string.edit_personal_info : R.string.start_chat);

            UserCardHolder holder = new UserCardHolder(findViewById(R.id.root));

            // The image is as tall as the window minus 80dp; e.g. a 1820-pixel window at density 3
            // gives 1820 - 240 = 1580 pixels.
            int imgSize = getWindow().getAttributes().height - DensityUtil.dip2px(this, 80);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imgSize);
            ImageView iv = holder.getView(R.id.iv_image);
            iv.setLayoutParams(params);

            holder.setUserBaseInfo(this, userDetails, null);
            // The first photo is removed from the fetched list itself before the remaining ones go
            // to setOtherAvatarImgs, so mUserDetails no longer holds it.
            userDetails.profilePhotos.remove(0);
            holder.setOtherAvatarImgs(this, userDetails.profilePhotos);
            if (mUserDetails.isSelf()) {
                //自己看自己是不显示举报的
                findViewById(R.id.tv_report).setVisibility(View.INVISIBLE);
                setText(R.id.tv_avatar_hint, getString(R.string.my_other_avatar));
            }

            //给scrollView设置滚动监听
            XScrollView scrollView = holder.getView(R.id.sv);
            final int scrollMax = DensityUtil.dip2px(this, 50);
            //sv的总高度 = 卡片本身高度  + 卡片下滚动得到的高度
            //拖动点按滚动比例移动，最大偏移 scrollMax
            final CardView cardView = holder.getView(R.id.root);
            final View seek = holder.getView(R.id.v_seek);
            scrollView.setScrollViewListener(new XScrollView.ScrollListener() {
                @Override
                public void onScrollChanged(XScrollView scrollView, int x, int y, int oldx, int oldy) {
                    int svH = scrollView.getChildAt(0).getHeight();
                    // Scroll progress maps linearly onto 0..scrollMax; e.g. scrollMax 150 px,
                    // content 2000 px, card 1500 px and y 250 give 150 * 250 / 500 = 75, and the
                    // seek view's parent is scrolled to -75, moving the seek view down 75 px.
                    // Multiplying before dividing keeps integer division from rounding the ratio
                    // to 0.
                    int toY = scrollMax * y / (svH - cardView.getHeight());
                    ((ViewGroup) seek.getParent()).scrollTo(0, -toY);
                }
            });

        }
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_bottom:
                // Same self check as the button label, so label and action agree; choosing to edit
                // also closes the card.
                if (UserManager.getInstance().checkSelf(mUserId)) {
                    startActivity(new Intent(this, EditInfoActivity.class));
                    finish();
                } else {
                    LaunchWay.startChatActivity(this, mUserDetails.imAccid);
                }
                break;
        }
    }

}
