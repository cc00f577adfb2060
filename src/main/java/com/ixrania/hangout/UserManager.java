/*
 * Singleton that keeps the logged-in user and the last saved location in memory, while
 * PreferenceUtil holds them as JSON. getUser reparses only when the stored login string differs
 * from the last one seen, so a login written to preferences elsewhere is picked up and repeated
 * calls reuse the parsed object. updateInfo serialises the in-memory user back and records that
 * string, so the next getUser skips parsing. The VIP and profile checks show a dialog and return
 * false when they fail.
 */
package com.ixrania.hangout;

import android.content.Context;
import android.support.annotation.StringRes;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.ixrania.hangout.bean.LoginUser;
import com.ixrania.hangout.bean.Setting;
import com.ixrania.hangout.bean_local.LocationInfo;
import com.ixrania.hangout.dialog.PerfectInfoDialog;
import com.ixrania.hangout.util.DialogUtil;
import com.ixrania.hangout.util.MapUtil;
import com.ixrania.hangout.util.PreferenceUtil;

/**
 * 当前登录用户与位置: 保存在 PreferenceUtil, 内存中缓存
 */
public class UserManager {
    private static UserManager instance;

    private LoginUser user;
    private String savedInfo;
    private LocationInfo locationInfo;

    public static synchronized UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    public LoginUser getUser() {
        String info = PreferenceUtil.getInstance().getLoginInfo();
        // TextUtils.equals treats two nulls as equal, so with nothing stored and savedInfo still
        // null the cached null user comes back without parsing.
        if (!TextUtils.equals(info, savedInfo)) {
            savedInfo = info;
            user = TextUtils.isEmpty(info) ? null : JSON.parseObject(info, LoginUser.class);
        }
        return user;
    }

    public long getId() {
        LoginUser u = getUser();
        // 0 when logged out or when the login has no profile.
        return u == null || u.profile == null ? 0 : u.profile.id;
    }

    public String getToken() {
        LoginUser u = getUser();
        return u == null ? null : u.token;
    }

    public boolean hasLogin() {
        return !TextUtils.isEmpty(getToken());
    }

    /**
     * This and isBusiness, checkVip and getSetting expect a logged-in user with a profile;
     * getUser() returns null otherwise.
     */
    public String getAvatar() {
        return getUser().profile.avatarAddr;
    }

    public boolean checkSelf(long id) {
        return id == getId();
    }

    public boolean isBusiness() {
        // Any role other than 1 counts as business, including 0.
        return getUser().profile.role != 1;
    }

    public boolean checkVip() {
        Long vip = getUser().profile.vipLastDate;
        // vipLastDate is epoch ms; null or a time already passed means not VIP.
        return vip != null && vip > System.currentTimeMillis();
    }

    /**
     * 不是会员时提示开通会员
     */
    public boolean checkVip(Context context, @StringRes int hint) {
        if (checkVip()) {
            return true;
        }
        DialogUtil.showOpenVipDialog(context, hint);
        return false;
    }

    /**
     * 资料未完善时提示去完善
     */
    public boolean checkInfoPerfect(Context context) {
        if (getUser().profileUpdated) {
            return true;
        }
        new PerfectInfoDialog(context).show();
        return false;
    }

    public void updateInfo(LoginUser user) {
        this.user = user;
        updateInfo();
    }

    public void updateInfo() {
        // savedInfo gets the same string that is written, so the next getUser() sees no change and
        // keeps this object.
        savedInfo = JSON.toJSONString(user);
        PreferenceUtil.getInstance().saveLoginInfo(savedInfo);
    }

    public void clearLogin() {
        PreferenceUtil.getInstance().removeLogin();
        user = null;
        // Dropping the cached location makes the next getLocationInfo read the preference again.
        locationInfo = null;
    }

    public Setting getSetting() {
        LoginUser u = getUser();
        // A missing setting is created and attached to the cached user; it reaches preferences
        // only on a later updateInfo().
        if (u.setting == null) {
            u.setting = new Setting();
        }
        return u.setting;
    }

    /**
     * 最后保存的位置, 没有时为空的 LocationInfo (isEmpty)
     */
    public LocationInfo getLocationInfo() {
        if (locationInfo == null) {
            String info = PreferenceUtil.getInstance().getLocationInfo();
            if (!TextUtils.isEmpty(info)) {
                locationInfo = JSON.parseObject(info, LocationInfo.class);
            }
        }
        // With nothing saved a fresh empty LocationInfo is returned and not cached, so callers
        // never get null and test isEmpty() instead.
        return locationInfo == null ? new LocationInfo() : locationInfo;
    }

    /**
     * 有保存的位置时直接返回, 否则定位
     */
    public void getLocationInfo(MapUtil.XLocationListener listener) {
        LocationInfo saved = getLocationInfo();
        if (saved.isEmpty()) {
            // With no saved location, MapUtil's locate reports to the same listener; otherwise the
            // saved one answers at once.
            MapUtil.getInstance().locate(listener);
        } else {
            listener.onLocationSuccess(saved, true);
        }
    }

    public void updateLocationInfo(LocationInfo locationInfo) {
        // Memory and preference are updated together, so later getLocationInfo calls skip JSON
        // parsing.
        this.locationInfo = locationInfo;
        PreferenceUtil.getInstance().saveLocationInfo(locationInfo);
    }
}
