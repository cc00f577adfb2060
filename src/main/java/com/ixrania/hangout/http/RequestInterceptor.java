/*
 * OkHttp interceptor that copies every outgoing request and adds a TOKEN header when the user is
 * logged in with a non-empty token; otherwise the request goes on unchanged.
 */
package com.ixrania.hangout.http;

import android.text.TextUtils;

import com.ixrania.hangout.UserManager;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class RequestInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        if (UserManager.getInstance().hasLogin()) {
            String token = UserManager.getInstance().getToken();
            if (!TextUtils.isEmpty(token)) {
                builder.addHeader("TOKEN", token);
            }
        }

        return chain.proceed(builder.build());
    }
}
