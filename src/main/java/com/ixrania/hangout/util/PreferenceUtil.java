/*
 * Singleton over one private SharedPreferences file named "saveInfo", with a single shared editor.
 * init must run once with a Context before getInstance, which otherwise throws. It stores login
 * and location info as strings, search history as a JSON array per key, and first-run flags. Every
 * write commits synchronously.
 */
package com.ixrania.hangout.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.ixrania.hangout.bean_local.LocationInfo;

import java.util.ArrayList;

public class PreferenceUtil {

    private static PreferenceUtil preferenceUtil;
    private static SharedPreferences sharedPreferences;
    /**
     * One editor is reused by every write, so each method commits right after its puts.
     */
    private static SharedPreferences.Editor editor;

    public static final String PREFERENCE_NAME = "saveInfo";

    public static final String SHARED_KEY_MAIN = "SHARED_KEY_MAIN";
    public static final String SHARED_KEY_PRIVATE_SET = "SHARED_KEY_PRIVATE_SET";
    public static final String SHARED_KEY_CHAT_HINT = "SHARED_KEY_CHAT_HINT";

    private static final String SHARED_KEY_USER_LOCATION_INFO = "SHARED_KEY_USER_LOCATION_INFO";
    private static final String SHARED_KEY_USER_LOGIN_INFO = "SHARED_KEY_USER_LOGIN_INFO";


    private PreferenceUtil(Context cxt) {
        sharedPreferences = cxt.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    /**
     * Later calls are ignored, even with a different context.
     */
    public static synchronized void init(Context cxt) {
        if (preferenceUtil == null) {
            preferenceUtil = new PreferenceUtil(cxt);
        }
    }

    public static synchronized PreferenceUtil getInstance() {
        if (preferenceUtil == null) {
            throw new RuntimeException("please init first!");
        }
        return preferenceUtil;
    }

    public void saveString(String key, String value) {
        // A null key or value is skipped without writing anything.
        if (key != null && value != null) {
            editor.putString(key, value);
            editor.commit();
        }
    }

    /**
     * Login and location are cleared together in one commit.
     */
    public void removeLogin() {
        editor.remove(SHARED_KEY_USER_LOGIN_INFO);
        editor.remove(SHARED_KEY_USER_LOCATION_INFO);
        editor.commit();
    }

    public void saveLoginInfo(String info) {
        editor.putString(SHARED_KEY_USER_LOGIN_INFO, info).commit();
    }

    public String getLoginInfo() {
        return sharedPreferences.getString(SHARED_KEY_USER_LOGIN_INFO, "");
    }

    /**
     * The location is serialized to a JSON string with fastjson. getLocationInfo returns that raw
     * string, or "" if none is saved.
     */
    public void saveLocationInfo(LocationInfo location) {
        editor.putString(SHARED_KEY_USER_LOCATION_INFO, JSONArray.toJSONString(location)).commit();
    }

    public String getLocationInfo() {
        return sharedPreferences.getString(SHARED_KEY_USER_LOCATION_INFO, "");
    }

    /**
     * 获取搜索记录
     */
    public ArrayList<String> getSearchHistory(String key) {
        // A missing or empty entry yields a new empty list, not null.
        String data = sharedPreferences.getString(key, null);
        if (TextUtils.isEmpty(data))
            return new ArrayList<>();
        return (ArrayList<String>) JSON.parseArray(data, String.class);
    }

    /**
     * 保存搜索记录
     */
    public void saveSearchHistory(String key, ArrayList<String> list) {
        if (list != null) {
            editor.putString(key, JSON.toJSONString(list));
            editor.commit();
        }
    }

    /**
     * Returns true only on the first call for a key and then writes false. Example: the first call
     * gives true and every later call gives false.
     */
    public boolean first(String key) {
        boolean first = sharedPreferences.getBoolean(key, true);
        if (first) {
            editor.putBoolean(key, false).commit();
        }
        return first;
    }

}
