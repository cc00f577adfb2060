/*
 * Lets the signed-in user edit their profile. The form is prefilled from the cached LoginUser
 * profile, a photo picker fragment holds the profile photos, the nickname comes from a separate
 * text-edit screen, and the birthday comes from a date picker dialog. On finish, the selected
 * photos are uploaded first and their URLs are added to the request map, then the profile edit is
 * sent. Only after the server accepts it is the cached profile changed, UserManager.updateInfo
 * called and the screen closed with RESULT_OK.
 */
package com.ixrania.hangout.module.user;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrania.hangout.R;
import com.ixrania.hangout.UserManager;
import com.ixrania.hangout.api.UserService;
import com.ixrania.hangout.base.BaseDialog;
import com.ixrania.hangout.base.BaseHeadActivity;
import com.ixrania.hangout.bean.LoginUser;
import com.ixrania.hangout.http.HoHttp;
import com.ixrania.hangout.http.HttpHelper;
import com.ixrania.hangout.http.HttpListener;
import com.ixrania.hangout.http.XHttp;
import com.ixrania.hangout.http.XService;
import com.ixrania.hangout.http.datamodule.BaseData;
import com.ixrania.hangout.imageselector.AvatarSelectFragment;
import com.ixrania.hangout.ui.act.EditTextActivity;
import com.ixrania.hangout.util.DialogUtil;
import com.ixrania.hangout.util.XToast;

import java.util.ArrayList;
import java.util.HashMap;

import rx.Observable;

public class EditInfoActivity extends BaseHeadActivity {

    private static final int REQUEST_EDIT_NICKNAME = 10;

    /**
     * Kept as fields because onClick reads their current text at save time, and the name and
     * birthday views are also rewritten by the editor result and the date dialog.
     */
    private TextView mTvName, mTvBirthday;
    private EditText mEdtSignature;
    private AvatarSelectFragment mAvartarSelectFragment;

    @Override
    protected int getLayoutId() {
        return R.layout.act_edit_info_x;
    }

    @Override
    protected void initData() {
        LoginUser.ProfileBean profile = UserManager.getInstance().getUser().profile;

        // The picker is seeded with the existing profile photos, and its current selection is what
        // gets uploaded on finish.
        mAvartarSelectFragment = AvatarSelectFragment.getInstance(6, 3, profile.profilePhotos);
        getSupportFragmentManager().beginTransaction().add(R.id.container_fragment, mAvartarSelectFragment).commit();

        mTvName = setText(R.id.tv_name, profile.nickName);
        // setText returns the view it filled; here it is cast to EditText because the signature is
        // typed in place.
        mEdtSignature = (EditText) setText(R.id.edt_signature, profile.personalStatus);
        mTvBirthday = setText(R.id.tv_age, profile.birthday);
        registerOnClickListener(R.id.tv_finish);
        registerOnClickListener(R.id.container_name);
        registerOnClickListener(R.id.container_age);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_finish:
                // Values are captured before the upload so the success callback writes exactly
                // what was sent into the cached profile.
                final String nickName = mTvName.getText().toString().trim();
                final String birthday = mTvBirthday.getText().toString().trim();
                final String signature = mEdtSignature.getText().toString().trim();
                final HashMap<String, Object> map = new HashMap<>();
                map.put("nickName", nickName);
                map.put("birthday", birthday);
                map.put("personalStatus", signature);
                map.put("gender", UserManager.getInstance().getUser().profile.gender);
                final ArrayList<String> selectImagesStrings = mAvartarSelectFragment.getSelectImagesStrings();
                // Upload and profile request both run only when at least one image is selected;
                // with an empty selection, tapping finish sends nothing and the screen stays open.
                if (!selectImagesStrings.isEmpty()) { // 必须传
                    HoHttp.getInstance().uploadImagesAndAudio(this, selectImagesStrings, null, new HoHttp.OnUploadFilesListener() {
                        @Override
                        public void onUploadFinished(ArrayList<String> imageUrls, String audioUrl) {
                            // The first uploaded URL becomes the avatar and the whole list is sent
                            // as profilePhotos; audioAddr is sent empty because no audio is passed
                            // to the upload.
                            map.put("avatarAddr", imageUrls.get(0));
                            map.put("audioAddr", "");
                            map.put("profilePhotos", imageUrls);
                            Observable<BaseData<Object>> observable = XService.getInstance().getService(UserService.class)
                                    .editInfo(HttpHelper.getJsonBody(map));
                            XHttp.getInstance().request(observable, EditInfoActivity.this, new HttpListener() {
                                @Override
                                public void onNextSuccess(Object data) {
                                    XToast.showShort(R.string.edit_success);
                                    // The local profile is changed only inside this success
                                    // callback, so a failed request leaves the cached user
                                    // unchanged.
                                    setResult(Activity.RESULT_OK);
                                    LoginUser user = UserManager.getInstance().getUser();
                                    user.profileUpdated = true;
                                    LoginUser.ProfileBean profile = user.profile;
                                    profile.nickName = nickName;
                                    profile.birthday = birthday;
                                    profile.personalStatus = signature;
                                    profile.avatarAddr = (String) map.get("avatarAddr");
                                    profile.profilePhotos = imageUrls;
                                    UserManager.getInstance().updateInfo();
                                    finish();
                                }
                            });
                        }
                    });
                }

                break;
            case R.id.container_name:
                EditTextActivity.start(this, getString(R.string.nickname), mTvName.getText().toString(), REQUEST_EDIT_NICKNAME);
                break;
            case R.id.container_age:
                DialogUtil.getDatePickDialog(this, new BaseDialog.OnConfirmClickListener<String>() {
                    @Override
                    public void OnConfirmClick(String data) {
                        mTvBirthday.setText(data);
                    }
                }).show();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK != resultCode) return;
        switch (requestCode) {
            case REQUEST_EDIT_NICKNAME:
                // EditTextActivity returns the new name in the "text" extra; it is only shown here
                // and is sent when finish is tapped.
                mTvName.setText(data.getStringExtra("text"));
                break;
            default:
                break;
        }
    }
}
