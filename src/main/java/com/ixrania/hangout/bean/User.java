package com.ixrania.hangout.bean;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.ixrania.hangout.App;
import com.ixrania.hangout.R;
import com.ixrania.hangout.util.XCommonUtil;

import java.io.Serializable;

/**
 * Base user shape shared by every list and profile bean.
 * role: 1 ordinary user, 2 business. gender: 0 unset, 1 man, 2 woman.
 * maritalStatus: 1-based index into R.array.array_emotion, 0 unset.
 */
public class User implements Serializable {

    public long id;
    public String nickName;
    public String avatarAddr;
    public int role;
    /**
     * VIP until this time (ms); null when never VIP.
     */
    public Long vipLastDate;
    public String imAccid;
    public int gender;
    /**
     * yyyy-MM-dd
     */
    public String birthday;
    public int maritalStatus;
    public String career;
    public String personalStatus;
    public String license;
    /**
     * "lng,lat"
     */
    public String lastUpdateLocation;
    public String address;
    /**
     * 1 = the user joined anonymously (隐身报名); widgets then show the anonymous look.
     */
    public int stealth;

    @JSONField(serialize = false)
    public String getSignature() {
        return TextUtils.isEmpty(personalStatus) ? "拒绝孤独，Hang Out！" : personalStatus;
    }

    @JSONField(serialize = false)
    public int getAge() {
        int[] ymd = parseDate(birthday);
        return ymd == null ? 0 : XCommonUtil.getAge(ymd[0], ymd[1], ymd[2]);
    }

    /**
     * "lng,lat" of the last known position, or null.
     */
    @JSONField(serialize = false)
    public String getLocation() {
        return lastUpdateLocation;
    }

    /**
     * Whether the real identity is to be hidden (anonymous look).
     */
    public boolean hideIdentity() {
        return stealth == 1;
    }

    /**
     * Forces the real identity to show, e.g. to the creator of the event.
     */
    public void clearHide() {
        stealth = 0;
    }

    public static boolean isUser(int role) {
        return role == 1;
    }

    /**
     * Text of R.array.array_emotion for the 1-based status; "" when unset.
     */
    public static String getEmotionalTxt(int maritalStatus) {
        if (maritalStatus <= 0 || App.getInstance() == null) return "";
        String[] array = App.getInstance().getResources().getStringArray(R.array.array_emotion);
        return maritalStatus <= array.length ? array[maritalStatus - 1] : "";
    }

    public static String getConstellation(String birthday) {
        int[] ymd = parseDate(birthday);
        return ymd == null ? "" : XCommonUtil.getConstellation(ymd[1], ymd[2]);
    }

    private static int[] parseDate(String date) {
        if (TextUtils.isEmpty(date)) return null;
        String[] ss = date.trim().split("[- ]");
        if (ss.length < 3) return null;
        try {
            return new int[]{Integer.parseInt(ss[0]), Integer.parseInt(ss[1]), Integer.parseInt(ss[2])};
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
