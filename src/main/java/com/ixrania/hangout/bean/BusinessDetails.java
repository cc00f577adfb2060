package com.ixrania.hangout.bean;

import java.util.List;

public class BusinessDetails extends Business {

    /**
     * 商铺相册URL，最多几张，英文逗号隔开
     */
    public List<String> imageList;
    /**
     * 营业时间 start
     */
    public String start;
    /**
     * 营业时间 End
     */
    public String end;
    /**
     * 营业执照图片
     */
    public String license;
    /**
     * 商噢充官方开放的账号ID，同IM账户id
     */
    public String imAccid;
    /**
     * 1  同步到社群的数据总数
     */
    public int trendsCount;
    /**
     * 1 已同步的数据总数
     */
    public int activityCount;
    /**
     * 。当前用户对该商家的关注状态。针对普通用户如果商家数据的userid与用户本身的id相同。咋代表该数据为商家用户本身。
     * 普通用户商家relationship=1，否则为与商家本身没有关系的普通用户 商家relationship=0 人群用 以下 relationship 即可 单个用户的则使用下面的baseUserRel
     * 参数说明：
     * 0：无关系
     * 1：商家是自己
     * 2：对商家未关注
     * 3：商家关注未关注我
     * 4：商家未关注关注我
     * 5：互相关注
     */
    public int relationship;

    /**
     * Codes 2 and 4 allow following, codes 3 and 5 count as followed, and codes 0 and 1 make both
     * false.
     */
    public boolean canAttention() {
        return relationship == 2 || relationship == 4;
    }

    public boolean hasAttention() {
        return relationship == 3 || relationship == 5;
    }

    /**
     * Code 1 means the business belongs to the current user.
     */
    public boolean isSelf() {
        return 1 == relationship;
    }

}
