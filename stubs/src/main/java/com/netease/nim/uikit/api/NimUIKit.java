// Stand-in for NetEase IM UIKit: NimUIKit (login, user info cache, P2P chat screen; no IM server can be had).
package com.netease.nim.uikit.api;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.nim.uikit.business.session.activity.P2PMessageActivity;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

public class NimUIKit {
    public interface UserInfoProvider {
        UserInfo getUserInfo(String account);
    }

    private static String account;
    private static final Map<String, NimUserInfo> USERS = new HashMap<>();

    private static final UserInfoProvider PROVIDER = new UserInfoProvider() {
        @Override
        public UserInfo getUserInfo(final String acc) {
            if (TextUtils.isEmpty(acc)) return null;
            NimUserInfo info = USERS.get(acc);
            if (info == null) {
                final Map<String, Object> ext = new HashMap<>();
                info = new NimUserInfo() {
                    public String getAccount() { return acc; }
                    public Map<String, Object> getExtensionMap() { return ext; }
                };
                USERS.put(acc, info);
            }
            return info;
        }
    };

    /** Succeeds for a non-empty account and token, else fails with 302; the callback runs on the main thread. */
    public static void login(final LoginInfo info, final RequestCallback<LoginInfo> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (info != null && !TextUtils.isEmpty(info.getAccount()) && !TextUtils.isEmpty(info.getToken())) {
                    account = info.getAccount();
                    if (callback != null) callback.onSuccess(info);
                } else if (callback != null) {
                    callback.onFailed(302);
                }
            }
        });
    }

    public static String getAccount() {
        return account;
    }

    public static void setAccount(String acc) {
        account = acc;
    }

    public static UserInfoProvider getUserInfoProvider() {
        return PROVIDER;
    }

    public static void startP2PSession(Context context, String account) {
        Intent intent = new Intent(context, P2PMessageActivity.class).putExtra(P2PMessageActivity.EXTRA_ACCOUNT, account);
        if (!(context instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
