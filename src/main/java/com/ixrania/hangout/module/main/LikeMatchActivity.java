/*
 * Shows the screen that follows a match, with the signed-in user's circular avatar, the other
 * user's avatar and a line naming the other user. The other user arrives as a Serializable extra
 * under "data", which start puts in and initView reads back. From here the user either closes the
 * screen or opens a chat with the other user's IM account.
 */
package com.ixrania.hangout.module.main;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.ixrania.hangout.R;
import com.ixrania.hangout.UserManager;
import com.ixrania.hangout.base.BaseActivity;
import com.ixrania.hangout.bean.User;
import com.ixrania.hangout.image.ImageUtil;
import com.ixrania.hangout.util.LaunchWay;

public class LikeMatchActivity extends BaseActivity {

    private User mUser;

    /**
     * The "data" key must match the one initView reads, or the screen gets no user.
     */
    public static void start(Context context, User user) {
        Intent starter = new Intent(context, LikeMatchActivity.class);
        starter.putExtra("data", user);
        context.startActivity(starter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_like_match;
    }

    @Override
    protected void initView() {
        setStatusBarColor();
        registerOnClickListener(R.id.tv_continue);
        registerOnClickListener(R.id.tv_chat);
        // Reads back the User that start packed; the name text and the other avatar below both
        // come from this object.
        mUser = (User) getIntent().getSerializableExtra("data");
        setText(R.id.tv_who, getString(R.string.format_match_who, mUser.nickName));
        ImageUtil.setCircleAvatarImage(this, UserManager.getInstance().getAvatar(), (ImageView) findViewById(R.id.iv_avatar_mine));
        ImageUtil.setCircleAvatarImage(this, mUser.avatarAddr, (ImageView) findViewById(R.id.iv_avatar_other));
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_continue:
                finish();
                break;
            case R.id.tv_chat:
                // Chat is keyed by the other user's imAccid, not by their profile id.
                if (mUser != null) {
                    LaunchWay.startChatActivity(this, mUser.imAccid);
                }
                break;
        }
    }
}
