/*
 * Signs a user in with a phone number and password. initView wires the buttons, then initData
 * creates the user service and lets parseIntent pre-fill the fields and press login itself. The
 * click handler sends the phone number and the MD5 of the password to the login endpoint. A user
 * whose profile is marked complete is logged into the IM SDK, has the session stored and is sent
 * to MainActivity. An incomplete profile opens PerfectInfoActivity first, and its RESULT_OK makes
 * onActivityResult press login again with the same credentials.
 */
package com.ixrania.hangout.ui.act;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.netease.nim.demo.DemoCache;
import com.netease.nim.demo.config.preference.Preferences;
import com.netease.nim.demo.config.preference.UserPreferences;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.common.util.string.MD5;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.ixrania.hangout.R;
import com.ixrania.hangout.UserManager;
import com.ixrania.hangout.api.UserService;
import com.ixrania.hangout.base.BaseHeadActivity;
import com.ixrania.hangout.bean.LoginUser;
import com.ixrania.hangout.http.HttpListener;
import com.ixrania.hangout.http.XHttp;
import com.ixrania.hangout.http.XService;
import com.ixrania.hangout.module.findpassword.FindPasswordActivity;
import com.ixrania.hangout.module.register.PerfectInfoActivity;
import com.ixrania.hangout.ui.MainActivity;
import com.ixrania.hangout.util.PreferenceUtil;

public class LoginActivity extends BaseHeadActivity {
    /**
     * Request code for PerfectInfoActivity; onActivityResult matches it to resubmit the login once
     * the profile has been completed.
     */
    private static final int REQUEST_CODE_PERFECT_INFO = 10;

    /**
     * Starts this screen for a result, so the caller learns of success: after IM login this screen
     * sets RESULT_OK, which LoginChooseActivity waits for before closing. CLEAR_TOP with
     * SINGLE_TOP reuses an existing instance, which then receives the intent in onNewIntent.
     */
    public static void start(Activity act, int requestCode) {
        Intent intent = new Intent(act, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        act.startActivityForResult(intent, requestCode);
    }

    /**
     * Passes credentials in the "phone" and "password" extras, which parseIntent reads to fill the
     * form and log in automatically. It uses startActivity, so no result is delivered back to this
     * caller.
     */
    public static void start(Activity act, String phone, String pw) {
        Intent intent = new Intent(act, LoginActivity.class);
        intent.putExtra("phone", phone);
        intent.putExtra("password", pw);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        act.startActivity(intent);
    }

    /**
     * Kept so onActivityResult can press the login button again without looking the view up.
     */
    private View mVLogin;
    private EditText mEdtPhone;
    /**
     * Holds the password text: onClick hashes it before sending, and parseIntent fills it from the
     * "password" extra.
     */
    private EditText mEdtCode;

    @Override
    protected int getLayoutId() {
        return R.layout.act_login;
    }

    @Override
    protected void initView() {
        super.initView();
        mVLogin = registerOnClickListener(R.id.tv_next);
        // The verification-code button is registered but hidden, so its onClick case runs only if
        // the view is made visible.
        registerOnClickListener(R.id.tv_get_code).setVisibility(View.GONE);
        mEdtPhone = findViewById(R.id.edt_phone);
        mEdtCode = findViewById(R.id.edt_code);
        registerOnClickListener(R.id.tv_forget_pw);
        registerOnClickListener(R.id.tv_register);
    }

    private UserService mUserService;

    @Override
    protected void initData() {
        // Must be assigned before parseIntent runs, because an intent carrying credentials presses
        // login at once and the click handler uses mUserService.
        mUserService = XService.getInstance().getService(UserService.class);
        parseIntent(getIntent());
    }

    /**
     * The form is filled and login is pressed programmatically only when both extras are
     * non-empty; a missing or empty value leaves the form untouched.
     */
    private void parseIntent(Intent intent) {
        String phone = intent.getStringExtra("phone");
        String password = intent.getStringExtra("password");
        if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(password)) {
            mEdtPhone.setText(intent.getStringExtra("phone"));
            mEdtCode.setText(intent.getStringExtra("password"));
            findViewById(R.id.tv_next).performClick();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Repeats the auto-login for an intent delivered to an already running instance, which the
        // CLEAR_TOP and SINGLE_TOP flags from start() can cause.
        parseIntent(intent);
    }

    private String mPhone;

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_next:
                // Both values are trimmed. If either ends up empty, nothing is sent and no message
                // is shown.
                mPhone = mEdtPhone.getText().toString().trim();
                String code = mEdtCode.getText().toString().trim();
                if (!TextUtils.isEmpty(mPhone) && !TextUtils.isEmpty(code)) {
                    // The server receives the MD5 of the password, not the typed text.
                    String pwMD5 = MD5.getStringMD5(code);
                    XHttp.getInstance().request(mUserService.loginPw(mPhone, pwMD5),
                            this,
                            new HttpListener<LoginUser>() {
                                @Override
                                public void onNextSuccess(LoginUser user) {
                                    // profileUpdated decides the route. If true, the code logs
                                    // into the IM SDK with the accid and token the server
                                    // returned. If false, the user is stored in UserManager and
                                    // PerfectInfoActivity opens with no IM login.
                                    if (user.profileUpdated) {
                                        String account = user.imAccid;
                                        String token = user.imToken;
                                        // 登录
                                        NimUIKit.login(new LoginInfo(account, token),
                                                new RequestCallback<LoginInfo>() {
                                                    @Override
                                                    public void onSuccess(LoginInfo loginInfo) {
                                                        // All storing happens only after the IM login
                                                        // succeeds, so a failed IM login stores nothing. The
                                                        // steps are: the whole LoginUser as JSON, the
                                                        // account in DemoCache, the notification setup, then
                                                        // the account and token preferences.
                                                        PreferenceUtil.getInstance().saveLoginInfo(JSONObject.toJSONString(user));
                                                        DemoCache.setAccount(account);
                                                        initNotificationConfig();
                                                        saveLoginInfo(account, token);
                                                        // 进入主界面
                                                        startActivities(new Intent[]{new Intent(LoginActivity.this, MainActivity.class)});
                                                        // RESULT_OK lets LoginChooseActivity, when it
                                                        // started this screen for a result, finish as well.
                                                        setResult(Activity.RESULT_OK);
                                                        finish();
                                                    }

                                                    @Override
                                                    public void onFailed(int i) {
                                                        // Codes 302 and 404 show the login_failed string
                                                        // resource; any other code is appended to the
                                                        // failure text as a raw number.
                                                        if (i == 302 || i == 404) {
                                                            Toast.makeText(LoginActivity.this, R.string.login_failed, Toast.LENGTH_SHORT).show();
                                                        } else {
                                                            Toast.makeText(LoginActivity.this, "登录失败: " + i, Toast.LENGTH_SHORT).show();
                                                        }
                                                    }

                                                    @Override
                                                    public void onException(Throwable throwable) {
                                                        Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                    } else {
                                        // The user is stored in UserManager before
                                        // PerfectInfoActivity opens; the login then resumes in
                                        // onActivityResult once that screen returns RESULT_OK.
                                        UserManager.getInstance().updateInfo(user);
                                        startActivityForResult(new Intent(LoginActivity.this, PerfectInfoActivity.class),
                                                REQUEST_CODE_PERFECT_INFO);
                                    }
                                }
                            });
                }
                break;
            case R.id.tv_get_code:
                String phone = mEdtPhone.getText().toString().trim();
                if (!TextUtils.isEmpty(phone)) {
                    XHttp.getInstance().request(mUserService.getVerifyCode(phone),
                            this,
                            new HttpListener<Object>() {
                                @Override
                                public void onNextSuccess(Object o) {

                                }
                            });
                }
                break;
            case R.id.tv_forget_pw:
                startActivity(new Intent(this, FindPasswordActivity.class));
                break;
            case R.id.tv_register:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
        }
    }

    /**
     * Applies the saved notification toggle and status-bar config to the SDK. If no config has
     * been saved yet, the default from DemoCache is used and saved, so later logins read it from
     * UserPreferences.
     */
    private void initNotificationConfig() {
        // 初始化消息提醒
        NIMClient.toggleNotification(UserPreferences.getNotificationToggle());

        // 加载状态栏配置
        StatusBarNotificationConfig statusBarNotificationConfig = UserPreferences.getStatusConfig();
        if (statusBarNotificationConfig == null) {
            statusBarNotificationConfig = DemoCache.getNotificationConfig();
            UserPreferences.setStatusConfig(statusBarNotificationConfig);
        }
        // 更新配置
        NIMClient.updateStatusBarNotificationConfig(statusBarNotificationConfig);
    }

    // 保存登录信息
    private void saveLoginInfo(final String account, final String token) {
        // Stores the IM account and token in Preferences, separately from the JSON LoginUser that
        // was saved through PreferenceUtil.
        Preferences.saveUserAccount(account);
        Preferences.saveUserToken(token);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from PerfectInfoActivity is handled. Clicking mVLogin reruns the whole
        // login with the phone number and password still in the fields. If the server now reports
        // profileUpdated, the IM login path runs.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case REQUEST_CODE_PERFECT_INFO:
                    mVLogin.performClick();
                    break;
            }
        }
    }
}
