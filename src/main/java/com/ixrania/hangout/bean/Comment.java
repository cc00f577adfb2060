package com.ixrania.hangout.bean;

import java.io.Serializable;
import java.util.List;

public class Comment implements Serializable {
    /**
     * id : 27
     * userId : 1
     * comment : 就想那我那嘎哈
     * nickName : string
     * avatarAddr : string
     * role : 1
     * vipLastDate : 0
     * createDt : 2018
     * subComment : [{"id":27,"userId":1,"comment":"就想那我那嘎哈","nickName":"string","avatarAddr":"string","role":1,"vipLastDate":0,"createDt":2018}]
     * selfGive 本人是否点赞过
     * giveCount 点赞数
     * replyUserId 回复用户Id
     * replyNickname 回复用户昵称
     */

    public long id;
    public long userId;
    public String comment;
    public String nickName;
    public String avatarAddr;
    public int role;
    /**
     * Boxed, so a missing value stays null rather than 0.
     */
    public Long vipLastDate;
    public long createDt;
    public boolean selfGive;
    public long giveCount;
    /**
     * Boxed, unlike userId, so it can be null.
     */
    public Integer replyUserId;
    public String replyNickname;
    /**
     * Replies nest as the same type.
     */
    public List<Comment> subComment;
}
