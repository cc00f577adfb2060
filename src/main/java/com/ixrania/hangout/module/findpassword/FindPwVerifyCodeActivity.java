/*
 * Second step of password recovery: it shows the phone number masked, sends the entered code to
 * verifyCode, and on success opens ResetPwActivity carrying both the phone number and the code.
 */
package com.ixrania.hangout.module.findpassword;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.ixrania.hangout.R;
import com.ixrania.hangout.api.UserService;
import com.ixrania.hangout.base.BaseHeadActivity;
import com.ixrania.hangout.http.HttpListener;
import com.ixrania.hangout.http.XHttp;
import com.ixrania.hangout.http.XService;
import com.ixrania.hangout.http.datamodule.BaseData;

import rx.Observable;

public class FindPwVerifyCodeActivity extends BaseHeadActivity {

    private String mPhone;

    @Override
    protected int getLayoutId() {
        return R.layout.act_find_pw_verify_code;
    }

    @Override
    protected void initData() {
        // The phone number comes from the "data" extra set by FindPasswordActivity.
        mPhone = getIntent().getStringExtra("data");
        registerOnClickListener(R.id.tv_next);
        setText(R.id.tv_phone, getShowPhone(mPhone));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_next:
                final String code = ((EditText) findViewById(R.id.edt_code)).getText().toString().trim();
                // An empty code is ignored without any message.
                if (!TextUtils.isEmpty(code)) {
                    Observable<BaseData<Object>> observable = XService.getInstance()
                            .getService(UserService.class)
                            .verifyCode(mPhone, code, 2);
                    XHttp.getInstance().request(observable, this, new HttpListener() {
                        @Override
                        public void onNextSuccess(Object data) {
                            // The code is forwarded because the reset request sends it again.
                            startActivity(new Intent(FindPwVerifyCodeActivity.this, ResetPwActivity.class)
                                    .putExtra("phone", mPhone)
                                    .putExtra("code", code));
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    /**
     * Masks every character except the last four; for example, an 11-character number becomes
     * seven asterisks followed by its last four digits.
     */
    private String getShowPhone(String phone) {
        return append(phone.length() - 4, "*") + phone.substring(phone.length() - 4, phone.length());
    }

    /**
     * Repeats the string count times; a count of zero or less gives an empty string.
     */
    private String append(int count, String append) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < count; i++) {
            sb.append(append);
        }
        return sb.toString();
    }
}
