/*
 * Event with extra counts and helpers that add the current user as a partner locally and check
 * whether they already are one.
 */
package com.ixrania.hangout.bean;

import com.ixrania.hangout.UserManager;

import java.util.ArrayList;

public class EventDetails extends Event {

    /**
     * commentCount : 0
     * favoritesCount : 0
     * activityCount : 1
     * trendsCount:0
     */
    public int commentCount;
    public int favoritesCount;
    public int activityCount;
    public int trendsCount;

    /**
     * 手动添加活动参与者信息
     */
    public void enroll() {
        // Builds the entry from the logged-in profile with STATE_APPLY, so getConfirmCount's value
        // is unchanged. Each call appends another entry with no duplicate check.
        LoginUser.ProfileBean user = UserManager.getInstance().getUser().profile;
        ActivityParter parter = new ActivityParter();
        parter.parterId = user.id;
        parter.avatarAddr = user.avatarAddr;
        parter.role = user.role;
        parter.parterStatus = ActivityParter.STATE_APPLY;
        parter.vipLastDate = user.vipLastDate;
        parter.nickName = user.nickName;
        // Creates the list when the data had none, so enroll also works on an event without
        // partners.
        if (activityParters == null) {
            activityParters = new ArrayList<>();
        }
        activityParters.add(parter);
    }

    /**
     * 判断是否已报名该活动
     */
    public boolean isEnroll() {
        // Matches the current user in any status but cancelled, who may enrol again.
        if (activityParters != null && activityParters.size() > 0) {
            for (ActivityParter parter : activityParters) {
                if (UserManager.getInstance().checkSelf(parter.parterId) && ActivityParter.STATE_CANCEL != parter.parterStatus) {
                    return true;
                }
            }
        }
        return false;
    }
}
