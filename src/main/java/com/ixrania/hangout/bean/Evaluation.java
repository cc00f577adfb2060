/*
 * Serializable review with a star score, text, images and like state, plus checks for authorship
 * and anonymity.
 */
package com.ixrania.hangout.bean;

import com.ixrania.hangout.UserManager;

import java.io.Serializable;
import java.util.List;

public class Evaluation implements Serializable {

    /**
     * evalId : 0
     * userId : 261
     * star : 5.0
     * comment : nice time
     * anonymity : 1
     * nickname : visitor
     * role : 1
     * avatarAddr : string
     * vipLastDate : 0
     * imageList : string
     * createDt : 0
     */
    public int evalId;
    public long userId;
    public float star;
    public String comment;
    public int anonymity;
    public String nickname;
    public int role;
    public String avatarAddr;
    public Long vipLastDate;
    public List<String> imageList;
    public long createDt;
    public int giveCount;
    public boolean selfGive;

    /**
     * True when userId equals UserManager's current id.
     */
    public boolean mine() {
        return UserManager.getInstance().getId() == userId;
    }

    /**
     * Any positive anonymity value counts, for example 1 or 2; 0 and negatives do not.
     */
    public boolean anonymity() {
        return anonymity > 0;
    }
}
