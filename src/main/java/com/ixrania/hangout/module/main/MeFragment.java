/*
 * Shows the signed-in user's profile on the "me" tab: avatar, nickname, status text and match
 * count, all drawn from the profile cached in UserManager. Each time the tab becomes visible,
 * through onResume while not hidden or through being unhidden, it fetches the profile from the
 * server. It then writes the result into the cached user and redraws. Taps open the user's own
 * card, settings, profile editing, or a chat with one fixed account. A successful edit result
 * redraws from the cache.
 */
package com.ixrania.hangout.module.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;

import com.ixrania.hangout.R;
import com.ixrania.hangout.UserManager;
import com.ixrania.hangout.api.UserService;
import com.ixrania.hangout.base.BaseFragment;
import com.ixrania.hangout.bean.LoginUser;
import com.ixrania.hangout.http.HttpListener;
import com.ixrania.hangout.http.XHttp;
import com.ixrania.hangout.http.XService;
import com.ixrania.hangout.image.ImageUtil;
import com.ixrania.hangout.module.setting.SetActivity;
import com.ixrania.hangout.module.user.EditInfoActivity;
import com.ixrania.hangout.module.user.UserCardActivity;
import com.ixrania.hangout.util.LaunchWay;

public class MeFragment extends BaseFragment {
    /**
     * Used with the fragment's own startActivityForResult, so the edit result arrives in this
     * fragment's onActivityResult.
     */
    private static final int REQUEST_CODE_EDIT = 10;
    /**
     * Settings is started through the host activity, so its result under this code reaches the
     * activity and not this fragment.
     */
    public static final int REQUEST_CODE_SET = 201;

    @Override
    protected int getLayoutId() {
        return R.layout.frag_me;
    }

    @Override
    protected void initView(View rootView) {
        registerOnClickListener(R.id.container_setting);
        registerOnClickListener(R.id.tv_contact);
        registerOnClickListener(R.id.iv_avatar);
        registerOnClickListener(R.id.container_edit);
        setUserInfo();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            requestInfo();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The isHidden guard stops a hidden tab from sending a request when the host resumes.
        if (!isHidden()) {
            requestInfo();
        }
    }

    @NonNull
    private void setUserInfo() {
        // Both the first draw and the post-request redraw read this same cached profile, so what
        // is shown always matches the cache.
        LoginUser.ProfileBean profile = UserManager.getInstance().getUser().profile;
        ImageUtil.setCircleAvatarImage(getActivity(), profile.avatarAddr, (ImageView) findViewById(R.id.iv_avatar));
        setText(R.id.tv_name, profile.nickName);
        setText(R.id.tv_signature, profile.personalStatus);
        // The match count is inserted into a format string resource.
        setText(R.id.tv_like, getString(R.string.format_match_like_me, profile.matchCount));
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_avatar:
                UserCardActivity.start(getActivity(), UserManager.getInstance().getId());
                break;
            case R.id.container_setting:
                Intent intent = new Intent(getActivity(), SetActivity.class);
                // Launched from the activity, so any result is delivered there with
                // REQUEST_CODE_SET.
                getActivity().startActivityForResult(intent, REQUEST_CODE_SET);
                break;
            case R.id.container_edit:
                intent = new Intent(getActivity(), EditInfoActivity.class);
                // Launched from the fragment so the result comes back to onActivityResult below.
                startActivityForResult(intent, REQUEST_CODE_EDIT);
                break;
            case R.id.tv_contact:
                // Opens a chat with a fixed account id written into the code rather than one taken
                // from the screen.
                LaunchWay.startChatActivity(getActivity(), "571a5f675906452abed63abcbc205baa");
                break;
        }
    }

    private void requestInfo() {
        UserService service = XService.getInstance().getService(UserService.class);
        XHttp.getInstance().request(service.getInfo(), new HttpListener<LoginUser.ProfileBean>() {
            @Override
            public void onNextSuccess(LoginUser.ProfileBean profileBean) {
                // Only the profile part of the cached LoginUser is replaced, and updateInfo saves
                // it before the view is redrawn from it.
                LoginUser user = UserManager.getInstance().getUser();
                user.profile = profileBean;
                UserManager.getInstance().updateInfo(user);
                setUserInfo();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled edit leaves the shown info untouched.
        if (Activity.RESULT_OK == resultCode) {
            // Only the edit request code is acted on; any other code with RESULT_OK does nothing
            // here.
            switch (requestCode) {
                case REQUEST_CODE_EDIT:
                    setUserInfo();
                    break;
            }
        }
    }
}
