/*
 * Entry screen for signing in. It asks for storage permissions and, when opened with the kick-out
 * flag, shows a dialog naming the kind of client that took over the session. Phone login hands off
 * to LoginActivity for a result and finishes this screen when that returns RESULT_OK. WeChat login
 * first registers a local broadcast receiver and then sends an auth request. The receiver takes
 * the code from an ACTION_WECHAT_LOGIN_AUTH broadcast and exchanges it through loginWx, then
 * loginYunXin logs into the IM SDK, stores the session and routes to phone binding or
 * MainActivity. onDestroy unregisters the receiver.
 */
package com.ixrania.hangout.ui.act;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.netease.nim.demo.DemoCache;
import com.netease.nim.demo.config.preference.Preferences;
import com.netease.nim.demo.config.preference.UserPreferences;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.common.ui.dialog.EasyAlertDialogHelper;
import com.netease.nim.uikit.support.permission.MPermission;
import com.netease.nim.uikit.support.permission.annotation.OnMPermissionDenied;
import com.netease.nim.uikit.support.permission.annotation.OnMPermissionGranted;
import com.netease.nim.uikit.support.permission.annotation.OnMPermissionNeverAskAgain;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.ixrania.hangout.R;
import com.ixrania.hangout.UserManager;
import com.ixrania.hangout.api.UserService;
import com.ixrania.hangout.base.BaseActivity;
import com.ixrania.hangout.bean.LoginUser;
import com.ixrania.hangout.http.HttpListener;
import com.ixrania.hangout.http.XHttp;
import com.ixrania.hangout.http.XService;
import com.ixrania.hangout.ui.MainActivity;
import com.ixrania.hangout.util.PreferenceUtil;
import com.ixrania.hangout.util.XLog;
import com.ixrania.hangout.wxapi.WXUtil;

import java.util.ArrayList;
import java.util.List;

public class LoginChooseActivity extends BaseActivity {
    private List<Integer> banners = new ArrayList<>();

    /**
     * Extra key for the boolean read by onParseIntent; start(Context) passes false.
     */
    private static final String KICK_OUT = "KICK_OUT";
    /**
     * Matched in onActivityResult so this screen closes after a successful phone login in
     * LoginActivity.
     */
    private static final int REQUEST_CODE_PHONE_LOGIN = 10;

    /**
     * Request code given to MPermission; the annotations on the handlers below use the same value,
     * which ties those handlers to this request.
     */
    private static final int BASIC_PERMISSION_REQUEST_CODE = 10;

    public static void start(Context context) {
        start(context, false);
    }

    /**
     * CLEAR_TOP removes the activities above an existing instance. The extra is written even when
     * false, and onParseIntent reads it with false as the default.
     */
    public static void start(Context context, boolean kickOut) {
        Intent intent = new Intent(context, LoginChooseActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(KICK_OUT, kickOut);
        context.startActivity(intent);
    }

    // 权限检查
    private final String[] BASIC_PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    @Override
    protected int getLayoutId() {
        return R.layout.act_login_choose;
    }

    @Override
    protected void initView() {
        registerOnClickListener(R.id.container_phone_login);
        registerOnClickListener(R.id.container_wechat);
        // Swipe-back is turned off, so this entry screen cannot be dismissed with a gesture.
        getSwipeBackLayout().setEnableGesture(false);
        registerOnClickListener(R.id.tv_register);
    }

    /**
     * Reads the flag from getIntent() only. onNewIntent just logs, so a kick-out intent delivered
     * to a running instance does not show the dialog.
     */
    private void onParseIntent() {
        if (getIntent().getBooleanExtra(KICK_OUT, false)) {
            AuthService service = NIMClient.getService(AuthService.class);
            // The SDK reports the client type that caused the kick; the switch turns it into the
            // label shown in the dialog.
            int type = service.getKickedClientType();
            String clientType;
            // kicked client type: 16 web, 4/64 desktop, 32 server, others mobile
            switch (type) {
                case 16:
                    clientType = "网页端";
                    break;
                case 4:
                case 64:
                    clientType = "电脑端";
                    break;
                case 32:
                    clientType = "服务端";
                    break;
                default:
                    clientType = "移动端";
                    break;
            }
            // 弹出对话框
            String title = getString(R.string.kickout_notify);
            // The chosen label is formatted into kickout_content. The one-button dialog gets a
            // null listener, so OK only closes it.
            String message = String.format(getString(R.string.kickout_content), clientType);
            EasyAlertDialogHelper.showOneButtonDiolag(this, title, message,
                    getString(R.string.ok), true, null);
        }
    }

    @Override
    protected void initData() {
        // Permissions are requested before the kick-out check. The permission outcome arrives
        // later in the annotated methods and does not affect the dialog.
        requestBasicPermission();
        onParseIntent();
    }

    private void requestBasicPermission() {
        MPermission.with(this)
                .setRequestCode(BASIC_PERMISSION_REQUEST_CODE)
                .permissions(BASIC_PERMISSIONS)
                .request();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards the platform callback to MPermission, which calls the method annotated with the
        // matching request code.
        MPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @OnMPermissionGranted(BASIC_PERMISSION_REQUEST_CODE)
    public void onBasicPermissionSuccess() {
        Toast.makeText(this, "授权成功", Toast.LENGTH_SHORT).show();
    }

    /**
     * Denial and never-ask-again both end here with the same toast.
     */
    @OnMPermissionDenied(BASIC_PERMISSION_REQUEST_CODE)
    @OnMPermissionNeverAskAgain(BASIC_PERMISSION_REQUEST_CODE)
    public void onBasicPermissionFailed() {
        Toast.makeText(this, "授权失败", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        XLog.showLog("LoginChoose newIntent");
    }

    @Override
    public void finish() {
        super.finish();
        XLog.showLog("LoginChoose finish");
    }

    /**
     * Latest WeChat auth code taken from the broadcast; each new broadcast overwrites it.
     */
    private String code;
    /**
     * Registered with LocalBroadcastManager on the first WeChat tap and unregistered in onDestroy.
     */
    private BroadcastReceiver receiver;

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_register:
                startActivity(new Intent(this, RegisterActivity.class));
                break;

            case R.id.container_wechat:
                // Created only once, so repeated WeChat taps send new auth requests without
                // registering a second receiver.
                if (receiver == null) {
                    receiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            // Only this action is handled. The auth code comes in the "data" extra
                            // and goes to loginWx together with a fixed location string.
                            if ("ACTION_WECHAT_LOGIN_AUTH".equals(intent.getAction())) {
                                code = intent.getStringExtra("data");
                                XLog.showLog("wechat auth code received");
                                XHttp.getInstance().request(XService.getInstance().getService(UserService.class).loginWx(code, "112.984381,28.171199"),
                                        LoginChooseActivity.this,
                                        new HttpListener<LoginUser>() {
                                            @Override
                                            public void onNextSuccess(LoginUser user) {
                                                // The server's IM accid and token are passed
                                                // straight on; unlike LoginActivity, there is no
                                                // profileUpdated check here.
                                                final String account = user.imAccid;
                                                final String token = user.imToken;
                                                loginYunXin(user, account, token);
                                            }
                                        });
                            }
                        }
                    };
                    IntentFilter intentFilter = new IntentFilter("ACTION_WECHAT_LOGIN_AUTH");
                    LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
                }

                // Each tap creates the API object and registers the app id, then sends a SendAuth
                // request with scope snsapi_userinfo. The result arrives later through the
                // broadcast, not in this method.
                IWXAPI api = WXAPIFactory.createWXAPI(this, WXUtil.APP_ID);
                api.registerApp(WXUtil.APP_ID);
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "android_state";
                api.sendReq(req);
                break;
            case R.id.container_phone_login:
                // Started for a result, so onActivityResult can finish this screen once
                // LoginActivity reports RESULT_OK.
                LoginActivity.start(this, REQUEST_CODE_PHONE_LOGIN);
                break;
        }
    }

    /**
     * Follows the same IM login and storing sequence as LoginActivity, but routes by phone number.
     * An empty profile.mobile stores the user in UserManager and opens RegisterActivity in
     * MODE_BIND with skip set to false; otherwise MainActivity opens. After a successful login
     * this screen finishes in both cases.
     */
    private void loginYunXin(final LoginUser user, final String account, final String token) {
        // 登录
        NimUIKit.login(new LoginInfo(account, token),
                new RequestCallback<LoginInfo>() {
                    @Override
                    public void onSuccess(LoginInfo loginInfo) {
                        PreferenceUtil.getInstance().saveLoginInfo(JSONObject.toJSONString(user));
                        DemoCache.setAccount(account);
                        initNotificationConfig();
                        saveLoginInfo(account, token);
                        // 进入主界面
                        if (TextUtils.isEmpty(user.profile.mobile)) {
                            UserManager.getInstance().updateInfo(user);
                            Intent intent = new Intent(LoginChooseActivity.this, RegisterActivity.class)
                                    .putExtra("mode", RegisterActivity.MODE_BIND)
                                    .putExtra("skip", false);
                            startActivity(intent);
                        } else {
                            startActivities(new Intent[]{new Intent(LoginChooseActivity.this, MainActivity.class)});
                        }
                        finish();
                    }

                    @Override
                    public void onFailed(int i) {
                        // Codes 302 and 404 show the login_failed resource; any other code is
                        // appended to the failure text.
                        if (i == 302 || i == 404) {
                            Toast.makeText(LoginChooseActivity.this, R.string.login_failed, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(LoginChooseActivity.this, "登录失败: " + i, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onException(Throwable throwable) {
                        Toast.makeText(LoginChooseActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Applies the saved notification toggle and status-bar config. When none was saved, it falls
     * back to DemoCache's default and stores that default for later.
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
        // Stores the IM account and token in Preferences, next to the JSON user saved through
        // PreferenceUtil.
        Preferences.saveUserAccount(account);
        Preferences.saveUserToken(token);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the RESULT_OK that LoginActivity sets after its IM login succeeds closes this
        // screen; a cancelled phone login leaves it open.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case REQUEST_CODE_PHONE_LOGIN:
                    XLog.showLog("选择退出了");
                    finish();
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver exists only if the WeChat option was tapped, which is why it is checked
        // before unregistering.
        if (receiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        }
    }
}
