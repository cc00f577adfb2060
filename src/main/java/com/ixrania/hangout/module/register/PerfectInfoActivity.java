/*
 * Collects the profile a newly registered user must complete (avatar, nickname, gender and
 * birthday) and sends it to the server in a single edit request. Tapping the avatar opens the
 * image selector, and onActivityResult shows the picked image and uploads it. The upload callback
 * fills mAvatar, which is the state shared with the finish handler. Tapping finish checks the
 * fields in a fixed order and stops at the first gap with a toast. It then asks the user to
 * confirm the gender, sends the request, and on success clears the login and closes with
 * RESULT_OK.
 */
package com.ixrania.hangout.module.register;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixrania.hangout.R;
import com.ixrania.hangout.UserManager;
import com.ixrania.hangout.api.UserService;
import com.ixrania.hangout.base.BaseDialog;
import com.ixrania.hangout.base.BaseHeadActivity;
import com.ixrania.hangout.http.HoHttp;
import com.ixrania.hangout.http.HttpHelper;
import com.ixrania.hangout.http.HttpListener;
import com.ixrania.hangout.http.XHttp;
import com.ixrania.hangout.http.XService;
import com.ixrania.hangout.http.datamodule.BaseData;
import com.ixrania.hangout.image.ImageUtil;
import com.ixrania.hangout.imageselector.ImageSelectHelper;
import com.ixrania.hangout.util.DialogUtil;
import com.ixrania.hangout.util.XToast;

import java.util.HashMap;

import rx.Observable;

public class PerfectInfoActivity extends BaseHeadActivity {

    /**
     * Passed to the image selector and matched again in onActivityResult, so an avatar pick can be
     * told apart from other results.
     */
    private static final int REQUEST_CODE_AVATAR = 10;

    private ImageView mIvAvatar;
    private TextView mTvBirthday;
    /**
     * Server address of the uploaded avatar, read by the finish handler as both avatarAddr and the
     * single profile photo.
     */
    private String   mAvatar;

    @Override protected int getLayoutId() {
        return R.layout.act_perfect_info;
    }

    @Override protected void initData() {
        mIvAvatar = registerOnClickListener(R.id.iv_avatar);
        registerOnClickListener(R.id.tv_finish);
        // Keeps the inner tv_birthday text view, whose text is the only source of the birthday
        // value at submit time.
        mTvBirthday = registerOnClickListener(R.id.container_birthday).findViewById(R.id.tv_birthday);
    }

    @Override public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_avatar:
                ImageSelectHelper.singleSelect(this, REQUEST_CODE_AVATAR);
                break;
            case R.id.tv_finish:
                EditText edtName = findViewById(R.id.edt_name);
                // Read before the gender check, but it is validated only after it.
                final String name = edtName.getText().toString().trim();

                RadioGroup rg = findViewById(R.id.rg);
                int checkedRadioButtonId = rg.getCheckedRadioButtonId();
                // RadioGroup reports -1 when no button is checked, so gender is the first field
                // that blocks submission.
                if (checkedRadioButtonId == -1) {
                    XToast.showShort(R.string.pls_set_sex);
                    break;
                }
                final int gender;
                // Only rb_man maps to 1, and any other checked button maps to 2. So checking the
                // second button sends gender 2.
                if (checkedRadioButtonId == R.id.rb_man) {
                    gender = 1;
                } else {
                    gender = 2;
                }
                final String birthday = mTvBirthday.getText().toString();

                if (TextUtils.isEmpty(name)) {
                    XToast.showShort(R.string.input_name);
                    break;
                }
                // mAvatar is set only when the picked image has been uploaded, so this stays empty
                // until then.
                if (TextUtils.isEmpty(mAvatar)) {
                    XToast.showShort(R.string.set_head_image);
                    break;
                }
                // An empty text view means no date has been picked yet, because the picker is its
                // only writer.
                if (TextUtils.isEmpty(birthday)) {
                    XToast.showShort(R.string.pls_set_age);
                    break;
                }

                // The confirm text names the chosen gender, so the user sees it once more before
                // the request is sent.
                String content = getString(R.string.format_confirm_sex, gender == 1 ? (getString(R.string.man)) : (getString(R.string.woman)));
                DialogUtil.getTwiceConfirmDialog(this, content, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("avatarAddr", mAvatar);
                        // The same avatar address is sent again as a one-element array of profile
                        // photos.
                        map.put("profilePhotos", new String[]{mAvatar});
                        map.put("gender", gender);
                        map.put("nickName", name);
                        map.put("birthday", birthday);
                        Observable<BaseData<Object>> observable = XService.getInstance().getService(UserService.class).editInfo(HttpHelper.getJsonBody(map));
                        XHttp.getInstance().request(observable, PerfectInfoActivity.this, new HttpListener() {
                            @Override public void onNextSuccess(Object o) {
                                // The stored login is cleared only after the server accepts the
                                // edit. A failed request leaves the screen open and the login
                                // intact.
                                UserManager.getInstance().clearLogin();
                                setResult(RESULT_OK);
                                finish();
                            }
                        });
                    }
                }).show();
                break;
            case R.id.container_birthday:
                // The date picker hands back a ready-formatted string, which is shown as is and
                // later sent as the birthday.
                DialogUtil.getDatePickDialog(this, new BaseDialog.OnConfirmClickListener<String>() {
                    @Override public void OnConfirmClick(String data) {
                        mTvBirthday.setText(data);
                    }
                }).show();
                break;
            default:
                break;
        }
    }


    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves both the shown image and mAvatar as they were.
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case REQUEST_CODE_AVATAR:
                    // The picked file shows at once; mAvatar stays empty until userImage succeeds
                    // and sets it to the uploaded address.
                    mAvatar = null;
                    ImageUtil.setCircleImage(this, ImageSelectHelper.singleResult(data), mIvAvatar);
                    // If the upload fails, mAvatar stays null, so finish keeps showing
                    // set_head_image until a later pick uploads.
                    HoHttp.getInstance().userImage(ImageSelectHelper.singleResult(data), this, new HttpListener<String>() {
                        @Override public void onNextSuccess(String s) {
                            mAvatar = s;
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    }
}
