/*
 * Wraps any object as an OkHttp request body holding its fastjson JSON text, typed as
 * application/json in UTF-8.
 */
package com.ixrania.hangout.http;

import com.alibaba.fastjson.JSON;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class HttpHelper {
    private static final MediaType JSON_TYPE = MediaType.parse("application/json;charset=UTF-8");

    public static RequestBody getJsonBody(Object o) {
        return RequestBody.create(JSON_TYPE, JSON.toJSONString(o));
    }
}
