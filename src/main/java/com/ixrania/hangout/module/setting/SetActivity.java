/*
 * Settings screen for choosing which gender of users to see (man, woman or all) and for logging
 * out. It does its setup in setTitleView, pre-selecting the container that matches the profile's
 * current preference. onSelectClick moves the selection by updating mViewSelect, the state shared
 * with the finish handler. Finish maps the selection to 1, 2 or 3 and sends it together with the
 * rest of the profile. Only on success does it update the local profile and close with RESULT_OK.
 */
package com.ixrania.hangout.module.setting;

import android.view.View;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.ixrania.hangout.R;
import com.ixrania.hangout.UserManager;
import com.ixrania.hangout.api.UserService;
import com.ixrania.hangout.base.BaseHeadActivity;
import com.ixrania.hangout.bean.LoginUser;
import com.ixrania.hangout.http.HttpHelper;
import com.ixrania.hangout.http.HttpListener;
import com.ixrania.hangout.http.XHttp;
import com.ixrania.hangout.http.XService;
import com.ixrania.hangout.http.datamodule.BaseData;
import com.ixrania.hangout.ui.MainActivity;

import java.util.HashMap;

import rx.Observable;

public class SetActivity extends BaseHeadActivity {

    /**
     * The selected option container. It is set in setTitleView and is non-null from then on.
     */
    private View   mViewSelect;

    @Override protected int getLayoutId() {
        return R.layout.act_set;
    }

    @Override protected void setTitleView() {
        mXTitleView.setBackgroundResource(mTitleBackgroud);
        registerOnClickListener(R.id.tv_cancel);
        registerOnClickListener(R.id.tv_finish);
        registerOnClickListener(R.id.tv_exit);

        final LoginUser.ProfileBean profile = UserManager.getInstance().getUser().profile;
        // A preference of 1 selects man and 2 selects woman. Any other value selects all.
        int gender = profile.likeGender();
        if (1 == gender) {
            mViewSelect = findViewById(R.id.container_man);
        } else if (2 == gender) {
            mViewSelect = findViewById(R.id.container_woman);
        } else {
            mViewSelect = findViewById(R.id.container_all);
        }
        mViewSelect.setSelected(true);
    }

    @Override protected void initData() {

    }

    @Override public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_exit:
                logout();
                break;
            case R.id.tv_finish:
                int id = mViewSelect.getId();
                final int interestedGender;
                // The container id is mapped back to a gender code, with 3 standing for all. A
                // preference that was neither 1 nor 2 is therefore saved as 3.
                if (R.id.container_man == id) {
                    interestedGender = 1;
                } else if (R.id.container_woman == id) {
                    interestedGender = 2;
                } else {
                    interestedGender = 3;
                }
                final LoginUser.ProfileBean profile = UserManager.getInstance().getUser().profile;
                // The edit map starts from the profile's own fields and overrides only
                // interestedGender, so the request carries the whole profile.
                HashMap<String, Object> editMap = profile.getEditMap();
                editMap.put("interestedGender", interestedGender);
                Observable<BaseData<Object>> observable = XService.getInstance().getService(UserService.class).editInfo(HttpHelper.getJsonBody(editMap));
                XHttp.getInstance().request(observable, this, new HttpListener() {
                    @Override public void onNextSuccess(Object o) {
                        // The local profile is changed only after the server accepts it, then
                        // UserManager is asked to update, keeping a failed save from altering
                        // local state.
                        profile.interestedGender = interestedGender;
                        UserManager.getInstance().updateInfo();
                        setResult(RESULT_OK);
                        finish();
                    }
                });
                break;
            case R.id.tv_cancel:
                back();
                break;
            default:
                break;
        }
    }

    /**
     * Re-tapping the selected option does nothing. Otherwise the old option is deselected and the
     * new one marked, so exactly one stays selected.
     */
    public void onSelectClick(View v) {
        if (mViewSelect != null) {
            if (mViewSelect == v) return;
            mViewSelect.setSelected(false);
        }
        v.setSelected(true);
        mViewSelect = v;
    }

    /**
     * Runs the app's own logout first and closes this screen, then logs out of the NetEase IM SDK
     * through its AuthService.
     */
    private void logout() {
        MainActivity.logout(this, false);
        finish();
        NIMClient.getService(AuthService.class).logout();
    }
}
