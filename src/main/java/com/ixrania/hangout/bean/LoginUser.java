package com.ixrania.hangout.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The login answer, kept (as JSON) while logged in.
 */
public class LoginUser {

    /**
     * Sent as the TOKEN header.
     */
    public String token;
    public String imAccid;
    public String imToken;
    /**
     * false until the profile has been completed once.
     */
    public boolean profileUpdated;
    public ProfileBean profile;
    /**
     * The VIP settings, kept with the login.
     */
    public Setting setting;

    /**
     * My own profile.
     */
    public static class ProfileBean extends User {
        public ArrayList<String> profilePhotos;
        public String hometown;
        public String school;
        public String labels;
        public String skills;
        public String description;
        public String audioAddr;
        public String mobile;
        public int fansCount;
        public int favoritesCount;
        public int visitCount;
        public int unreadVisitCount;
        public int matchCount;
        /**
         * 1 man, 2 woman, 3 all.
         */
        public int interestedGender;

        /**
         * 1 man, 2 woman, anything else all.
         */
        public int likeGender() {
            return interestedGender;
        }

        /**
         * All editable profile keys, as the profile editors send them.
         */
        @JSONField(serialize = false, deserialize = false)
        public HashMap<String, Object> getEditMap() {
            HashMap<String, Object> map = new HashMap<>();
            map.put("nickName", nickName);
            map.put("birthday", birthday);
            map.put("personalStatus", personalStatus);
            map.put("gender", gender);
            map.put("maritalStatus", maritalStatus);
            map.put("hometown", hometown);
            map.put("career", career);
            map.put("school", school);
            map.put("labels", labels);
            map.put("skills", skills);
            map.put("description", description);
            map.put("audioAddr", audioAddr);
            map.put("avatarAddr", avatarAddr);
            map.put("profilePhotos", profilePhotos);
            map.put("interestedGender", interestedGender);
            return map;
        }
    }
}
