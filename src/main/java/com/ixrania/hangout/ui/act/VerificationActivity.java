/*
 * Checks the SMS code sent to a phone number, either for registration or for binding a phone.
 * initData requests a code for the phone and keeps the integer reply in user. When six characters
 * are entered it verifies the code. In bind mode with user equal to 1 it then binds the phone
 * directly and logs out. Every other case forwards the phone, code and mode to
 * SetPasswordActivity.
 */
package com.ixrania.hangout.ui.act;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;

import com.ixrania.hangout.R;
import com.ixrania.hangout.api.UserService;
import com.ixrania.hangout.base.BaseHeadActivity;
import com.ixrania.hangout.http.HttpListener;
import com.ixrania.hangout.http.XHttp;
import com.ixrania.hangout.http.XService;
import com.ixrania.hangout.util.LaunchWay;
import com.ixrania.hangout.util.XToast;
import com.ixrania.hangout.view.VerificationAction;
import com.ixrania.hangout.view.VerificationCodeEditText;

/**
 * 功能描述：验证验证码页面
 */

public class VerificationActivity extends BaseHeadActivity {

    public static final int MODE_REGISTER = 0;
    public static final int MODE_BIND = 1;

    private String mPhone;
    private VerificationCodeEditText mVEdtCode;
    private UserService mService;
    /**
     * Holds the integer returned by the code request; it stays 0 until that reply arrives, so a
     * bind verification finishing first takes the SetPasswordActivity path.
     */
    private int user;

    /**
     * Launched for result with request code 0; the mode and phone extras are read back in
     * initData.
     */
    public static void start(Activity act, String phone, int mode) {
        act.startActivityForResult(new Intent(act, VerificationActivity.class)
                        .putExtra("mode", mode).putExtra("phone", phone),
                0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_verification;
    }

    @Override
    protected void initData() {

        // initMode runs first because the type chosen below reads mMode.
        initMode(MODE_REGISTER);
        mService = XService.getInstance().getService(UserService.class);
        mPhone = getIntent().getStringExtra("phone");
        // Register mode sends 1 and every other mode 3; the same mapping is repeated for
        // verifyCode and the two must stay in sync.
        int type = mMode == MODE_REGISTER ? 1 : 3;
        XHttp.getInstance().request(mService.getVerificationCode(mPhone, type), this, new HttpListener<Integer>() {
            @Override
            public void onNextSuccess(Integer response) {
                user = response;
            }

        });
        // The phone number is inserted into an HTML string resource and rendered with
        // Html.fromHtml so its markup shows as styling.
        setText(R.id.tv_phone, Html.fromHtml(getString(R.string.html_code_send_to, mPhone)));

        mVEdtCode = findViewById(R.id.v_edt_code);
        mVEdtCode.setOnVerificationCodeChangedListener(new VerificationAction.OnVerificationCodeChangedListener() {

            @Override
            public void onVerCodeChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void onInputCompleted(CharSequence s) {
                // Only a six-character code triggers verification; any other length is ignored
                // with no message.
                if (s.length() == 6) {
                    // Kept final so the nested callbacks can pass the same code to bindPhone or
                    // SetPasswordActivity.
                    final String code = s.toString();
                    int type = mMode == MODE_REGISTER ? 1 : 3;
                    XHttp.getInstance().request(
                            mService.verifyCode(mPhone, code, type), VerificationActivity.this,
                            new HttpListener() {
                                @Override
                                public void onNextSuccess(Object response) {
                                    if (MODE_BIND == mMode) {
                                        // With user equal to 1 the phone is bound straight after
                                        // verification; otherwise the flow goes on to set a
                                        // password.
                                        if (user == 1) {
                                            XHttp.getInstance().request(mService.bindPhone(mPhone, code, null),
                                                    VerificationActivity.this, new HttpListener() {
                                                        @Override
                                                        public void onNextSuccess(Object response) {
                                                            XToast.showShort(R.string.bind_success_relogin);
                                                            // After binding, the user is logged out and must
                                                            // sign in again, as the bind_success_relogin toast
                                                            // says.
                                                            LaunchWay.logout(VerificationActivity.this);
                                                            finish();
                                                        }
                                                    });

                                        } else {
                                            SetPasswordActivity.start(VerificationActivity.this, mPhone, code, mMode);
                                        }
                                    } else {
                                        // Register mode always goes on to SetPasswordActivity with
                                        // the verified code and mMode.
                                        SetPasswordActivity.start(VerificationActivity.this, mPhone, code, mMode);
                                    }
                                }
                            });
                }
            }

        });
    }

}
