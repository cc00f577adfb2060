/*
 * Holds another user's profile fields on top of the inherited user data and turns the relationship
 * code into checks and a label. isSelf, canAttention and hasAttention each test relationship
 * against fixed codes, and getRelationTxt maps the same codes to a string resource.
 */
package com.ixrania.hangout.bean;

import android.support.annotation.StringRes;

import com.ixrania.hangout.R;

import java.util.ArrayList;

/**
 * Another user's profile as seen by the current user.
 */
public class UserDetails extends User {

    public ArrayList<String> profilePhotos;
    public long locationUpdateDt;
    /**
     * Whether the current user has liked this user.
     */
    public boolean like;
    public int likeCount;
    public String audioAddr;
    public int activityCount;
    public int trendsCount;
    public String userNo;
    public String hometown;
    public String school;
    public String description;
    public String skills;
    public String labels;
    /**
     * 0 none, 1 self, 2 not followed, 3 I follow, 4 follows me, 5 mutual.
     */
    public int relationship;

    public boolean isSelf() {
        return relationship == 1;
    }

    public boolean canAttention() {
        // Follow is offered only while the current user does not follow yet: code 2 (not followed)
        // or code 4 (follows me).
        return relationship == 2 || relationship == 4;
    }

    public boolean hasAttention() {
        return relationship == 3 || relationship == 5;
    }

    public boolean isVip() {
        // vipLastDate comes from the superclass and may be null. Null, or a time at or before now
        // in milliseconds, means not VIP.
        return vipLastDate != null && vipLastDate > System.currentTimeMillis();
    }

    @StringRes
    public static int getRelationTxt(int relationship) {
        // Code 2, code 0 and any unknown code all fall through to relation_none.
        switch (relationship) {
            case 1:
                return R.string.relation_self;
            case 3:
                return R.string.relation_following;
            case 4:
                return R.string.relation_follower;
            case 5:
                return R.string.relation_mutual;
            default:
                return R.string.relation_none;
        }
    }
}
