/*
 * Final step of password recovery: it reads the new password twice, checks that both entries
 * match, and sends the phone number, the MD5 digest of the password and the verification code to
 * resetPassword. On success, a logged-in user is logged out and asked to sign in again. Otherwise
 * LoginActivity opens with the phone number and the new password passed in. The eye control
 * switches both fields between showing the text and masking it.
 */
package com.ixrania.hangout.module.findpassword;

import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;

import com.netease.nim.uikit.common.util.string.MD5;
import com.ixrania.hangout.R;
import com.ixrania.hangout.UserManager;
import com.ixrania.hangout.api.UserService;
import com.ixrania.hangout.base.BaseHeadActivity;
import com.ixrania.hangout.http.HttpListener;
import com.ixrania.hangout.http.XHttp;
import com.ixrania.hangout.http.XService;
import com.ixrania.hangout.http.datamodule.BaseData;
import com.ixrania.hangout.ui.act.LoginActivity;
import com.ixrania.hangout.util.LaunchWay;
import com.ixrania.hangout.util.XToast;

import rx.Observable;

public class ResetPwActivity extends BaseHeadActivity {

    private EditText mEdtPw;
    private EditText mEdtConfirmPw;

    @Override
    protected int getLayoutId() {
        return R.layout.act_reset_pw;
    }

    @Override
    protected void initData() {
        registerOnClickListener(R.id.container_eye);

        mEdtPw = findViewById(R.id.edt_pw);
        mEdtConfirmPw = findViewById(R.id.edt_confirm_pw);

        registerOnClickListener(R.id.tv_next);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_next:
                // The phone number and code come from the extras set by FindPwVerifyCodeActivity.
                final String phone = getIntent().getStringExtra("phone");
                final String code = getIntent().getStringExtra("code");

                String pw = mEdtPw.getText().toString().trim();
                String pwConfirm = mEdtConfirmPw.getText().toString().trim();
                // An empty first entry is ignored without any message; the second entry is only
                // compared with the first.
                if (!TextUtils.isEmpty(pw)) {
                    if (!pw.equals(pwConfirm)) {
                        XToast.showShort(R.string.the_passwords_do_not_match);
                        // Returning here sends no request when the two entries differ.
                        return;
                    }

                    Observable<BaseData<Object>> observable = XService.getInstance()
                            .getService(UserService.class)
                            .resetPassword(phone, MD5.getStringMD5(pw), code);

                    final String finalPw = pw;
                    XHttp.getInstance().request(observable, this, new HttpListener() {
                        @Override
                        public void onNextSuccess(Object data) {
                            // A user who is still logged in is logged out and this screen closes;
                            // otherwise the login screen receives the phone number and the
                            // plain-text password.
                            if (UserManager.getInstance().hasLogin()) {
                                XToast.showShort(R.string.set_success_relogin);
                                LaunchWay.logout(ResetPwActivity.this);
                                finish();
                            } else {
                                LoginActivity.start(ResetPwActivity.this, phone, finalPw);
                            }
                        }
                    });
                }
                break;
            case R.id.container_eye:
                // The container's selected flag records whether the text is currently shown, and
                // each tap flips it.
                boolean selected = !v.isSelected();
                if (selected) {
                    mEdtPw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    mEdtConfirmPw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    mEdtPw.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mEdtConfirmPw.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Moves each cursor to the end of its text after the display method changes.
                mEdtPw.setSelection(mEdtPw.getText().length());
                mEdtConfirmPw.setSelection(mEdtConfirmPw.getText().length());

                v.setSelected(selected);
                break;
            default:
                break;
        }
    }
}
