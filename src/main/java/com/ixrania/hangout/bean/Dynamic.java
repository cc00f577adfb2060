/*
 * Feed post with author details, likes and counts, plus checks against the logged-in user and the
 * top marker.
 */
package com.ixrania.hangout.bean;

import com.ixrania.hangout.UserManager;

import java.util.List;

public class Dynamic {
    public long id;
    public String content;
    public List<User> likes;
    public int commentCount;
    public long publishDt;
    public long publishUser;
    public String publishUserNickname;
    public String publishUserHeader;
    public String publishUserBirthday;
    public List<String> images;
    public double lnt;
    public double lat;
    public String locationAddr;
    public boolean favorite;
    public Long top;
    public int publishUserSex;
    public Long vipLastDate;
    public int role;
    public int giveCount;
    public boolean selfGive;

    /**
     * True when publishUser equals UserManager's current id.
     */
    public boolean mine() {
        return UserManager.getInstance().getId() == publishUser;
    }

    /**
     * Any non-null top, even 0, counts as top.
     */
    public boolean isTop() {
        return top != null;
    }
}
