/*
 * Starts password recovery: it checks the phone number entered, asks HoHttp to send an SMS code to
 * it, and on success opens FindPwVerifyCodeActivity with the phone number under the "data" extra.
 */
package com.ixrania.hangout.module.findpassword;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.ixrania.hangout.R;
import com.ixrania.hangout.base.BaseHeadActivity;
import com.ixrania.hangout.http.HoHttp;
import com.ixrania.hangout.http.HttpListener;
import com.ixrania.hangout.util.XToast;

/**
 * 找回密码
 *
 */
public class FindPasswordActivity extends BaseHeadActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.act_find_password;
    }

    @Override
    protected void initData() {
        registerOnClickListener(R.id.tv_next);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_next:
                EditText edtPhone = findViewById(R.id.edt_phone);
                final String phone = edtPhone.getText().toString();
                // Only the length is checked: exactly 11 characters, whatever they are.
                if (!TextUtils.isEmpty(phone) && phone.length() == 11) {
                    HoHttp.getInstance().sendSms(this, phone, new HttpListener() {
                        @Override
                        public void onNextSuccess(Object data) {
                            // The verify-code screen reads the number back from this "data" extra.
                            startActivity(new Intent(FindPasswordActivity.this, FindPwVerifyCodeActivity.class).putExtra("data", phone));
                        }
                    });
                } else {
                    XToast.showShort(R.string.pls_input_correct_phone);
                }
                break;
            default:
                break;
        }
    }
}
