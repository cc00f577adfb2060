/*
 * Collects a phone number for either registering or binding, depending on the "mode" extra. In
 * bind mode it can offer a skip button. Otherwise it shows the new-registration heading. A
 * trimmed, non-empty, 11-character number is passed on to VerificationActivity together with the
 * current mode. The agreement links open in WebActivity.
 */
package com.ixrania.hangout.ui.act;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.ixrania.hangout.R;
import com.ixrania.hangout.api.HtmlUrl;
import com.ixrania.hangout.base.BaseHeadActivity;
import com.ixrania.hangout.util.XToast;

/**
 * 注册界面
 */
public class RegisterActivity extends BaseHeadActivity {

    public static final int MODE_REGISTER = 0;
    public static final int MODE_BIND = 1;

    private EditText mEdtPhone;

    /**
     * Both starters use MODE_REGISTER, which is 0, as the request code, whatever mode they pass.
     */
    public static void start(Activity act, int mode) {
        act.startActivityForResult(
                new Intent(act, RegisterActivity.class).putExtra("mode", mode)
                , MODE_REGISTER);
    }

    /**
     * Always opens in bind mode. bindSkip controls whether the skip button appears.
     */
    public static void start(Activity act, boolean bindSkip) {
        act.startActivityForResult(
                new Intent(act, RegisterActivity.class)
                        .putExtra("mode", MODE_BIND)
                        .putExtra("skip", bindSkip)
                , MODE_REGISTER);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_register;
    }

    @Override
    protected void initData() {
        initMode(MODE_REGISTER);
        registerOnClickListener(R.id.tv_next);
        mEdtPhone = findViewById(R.id.edt_phone);
        if (MODE_BIND == mMode) {
            setText(R.id.tv_type, getString(R.string.bind_phone_number));
            // The default is true, so bind mode started without a "skip" extra still shows the
            // skip button.
            if (getIntent().getBooleanExtra("skip", true)) {
                registerOnClickListener(R.id.tv_skip)
                        .setVisibility(View.VISIBLE);
            }
        } else {
            setText(R.id.tv_type, getString(R.string.new_register));
        }
        //使用协议
        registerOnClickListener(R.id.tv_use_agreement);
        //用户行为规范
        registerOnClickListener(R.id.tv_user_behavior);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_next:
                String phone = mEdtPhone.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    XToast.showShort(R.string.pls_input_phone_number);
                    break;
                }
                // Only the length is checked. Any 11 characters, digits or not, pass to
                // verification.
                if (phone.length() != 11) {
                    XToast.showShort(R.string.pls_input_correct_phone);
                    break;
                }
                // The mode is forwarded so the verification screen can tell registration from
                // binding.
                VerificationActivity.start(this, phone, mMode);
                break;
            case R.id.tv_skip:
                // Skipping just closes the screen without setting a result.
                finish();
                break;
            case R.id.tv_use_agreement:
                WebActivity.start(this, HtmlUrl.useAgreement());
                break;
            case R.id.tv_user_behavior:
                WebActivity.start(this, HtmlUrl.userBehavior());
                break;
            default:
        }
    }
}
