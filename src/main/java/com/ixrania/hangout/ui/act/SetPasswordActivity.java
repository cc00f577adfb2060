/*
 * Takes a new password for a phone number and, depending on the mode extra, either registers an
 * account or binds the phone. The phone and code come in as extras from start. On Next the
 * password is trimmed, checked for length, hashed with MD5 and sent together with them. Both
 * success paths pass the phone and the plain password to LoginActivity and close this screen. The
 * eye icon toggles whether the password is shown.
 */
package com.ixrania.hangout.ui.act;

import android.app.Activity;
import android.content.Intent;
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

/**
 * 设置密码
 */
public class SetPasswordActivity extends BaseHeadActivity {

    public static final int MODE_REGISTER = 0;
    public static final int MODE_BIND = 1;
    private EditText mEdtPw;

    /**
     * Starts this screen for a result with request code 0; the phone and code extras are read
     * again when Next is tapped.
     */
    public static void start(Activity act, String phone, String code, int mode) {
        act.startActivityForResult(new Intent(act, SetPasswordActivity.class)
                .putExtra("mode", mode)
                .putExtra("phone", phone)
                .putExtra("code", code), 0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_set_password;
    }

    @Override
    protected void initData() {
        initMode(MODE_REGISTER);
        registerOnClickListener(R.id.tv_next);
        registerOnClickListener(R.id.iv_eye);
        mEdtPw = findViewById(R.id.edt_pw);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_next:
                final String pw = mEdtPw.getText().toString().trim();
                //6-20
                if (!pw.isEmpty() && pw.length() >= 6 && pw.length() <= 20) {
                    // Reached only for 6 to 20 characters after trimming; a 5-character password,
                    // for example, sends no request and shows nothing here.
                    final String phone = getIntent().getStringExtra("phone");
                    final String code = getIntent().getStringExtra("code");
                    // Only the hash goes to the server; the plain pw is kept to hand to the login
                    // screen.
                    final String pwMD5 = MD5.getStringMD5(pw);
                    if (mMode == MODE_REGISTER) {
                        XHttp.getInstance().request(XService.getInstance().getService(UserService.class)
                                        .register(phone, pwMD5, code),
                                this, new HttpListener() {
                                    @Override
                                    public void onNextSuccess(Object o) {
                                        LoginActivity.start(SetPasswordActivity.this, phone, pw);
                                        finish();
                                    }
                                });
                    } else {
                        // bindPhone takes the code before the hash, while register takes the hash
                        // before the code.
                        XHttp.getInstance().request(XService.getInstance().getService(UserService.class)
                                        .bindPhone(phone, code, pwMD5),
                                this, new HttpListener() {
                                    @Override
                                    public void onNextSuccess(Object o) {
                                        // Clears the current login before opening the login screen
                                        // with the phone and new password.
                                        UserManager.getInstance().clearLogin();
                                        LoginActivity.start(SetPasswordActivity.this, phone, pw);
                                        finish();
                                    }
                                });
                    }
                }
                break;
            case R.id.iv_eye:
                // The icon's selected state records visibility: selected means the password text
                // is shown.
                boolean select = !v.isSelected();
                if (select) {
                    mEdtPw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    mEdtPw.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Puts the cursor back at the end of the text after the transformation method is
                // switched.
                mEdtPw.setSelection(mEdtPw.getText().length());
                v.setSelected(select);
                break;
        }
    }
}
