/*
 * Account security screen with one action: changing the password. It sends an SMS code to the
 * logged-in user's stored mobile number and, once the send succeeds, opens the verification-code
 * screen with that number in the "data" extra.
 */
package com.ixrania.hangout.module.setting;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.ixrania.hangout.R;
import com.ixrania.hangout.UserManager;
import com.ixrania.hangout.base.BaseHeadActivity;
import com.ixrania.hangout.http.HoHttp;
import com.ixrania.hangout.http.HttpListener;
import com.ixrania.hangout.module.findpassword.FindPwVerifyCodeActivity;

public class AccountSafeActivity extends BaseHeadActivity {
    @Override protected int getLayoutId() {
        return R.layout.act_account_safe;
    }

    @Override protected void initData() {
        registerOnClickListener(R.id.xinfo_modify_pw);
    }

    @Override public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.xinfo_modify_pw:
                final String mobile = UserManager.getInstance().getUser().profile.mobile;
                // With no stored mobile number the tap does nothing and shows no message.
                if (!TextUtils.isEmpty(mobile)) {
                    HoHttp.getInstance().sendSms(this, mobile, new HttpListener() {
                        @Override public void onNextSuccess(Object o) {
                            // The verification screen opens only after the SMS request succeeds,
                            // so a failed send keeps the user here.
                            startActivity(new Intent(AccountSafeActivity.this, FindPwVerifyCodeActivity.class).putExtra("data", mobile));
                        }
                    });
                }
                break;
            default:
                break;
        }
    }
}
