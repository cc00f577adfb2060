/*
 * Serializable event model with its creator's profile, location, tags, pictures, partners and
 * acceptors, plus int codes for pay type, progress, publish type and gender limit. Static helpers
 * turn codes into string resource ids. setBusinessPayTypeView styles a TextView from payType.
 * getConfirmCount counts confirmed partners once and caches the answer in confirmCount until a
 * recount is requested.
 */
package com.ixrania.hangout.bean;

import android.text.TextUtils;
import android.widget.TextView;

import com.ixrania.hangout.R;
import com.ixrania.hangout.UserManager;

import java.io.Serializable;
import java.util.List;

public class Event implements Serializable {

    /**
     * PAY_MIN and PAY_FREE are both 1, and PAY_YOU and PAY_OFFLINE are both 2, so code reading
     * payType treats each pair as one value.
     */
    public static final int PAY_MIN = 1;
    public static final int PAY_FREE = 1;
    public static final int PAY_YOU = 2;
    public static final int PAY_OFFLINE = 2;
    public static final int PAY_AA = 3;
    public static final int WITH_YOU = 1;
    public static final int WITH_ME = 2;
    /**
     * P_ and T_ codes share 1 to 3 but differ after that: 4 is P_COMPLETE but T_CANCEL, and cancel
     * is 5 in the P_ set.
     */
    public static final int P_PUBLISH = 1;
    public static final int P_START = 2;
    public static final int P_FINISH = 3;
    public static final int P_COMPLETE = 4;
    public static final int P_CANCEL = 5;
    public static final int T_PUBLISH = 1;
    public static final int T_START = 2;
    public static final int T_FINISH = 3;
    public static final int T_CANCEL = 4;
    public static final int TYPE_TOGETHER = 1;
    public static final int TYPE_PEER = 2;
    public static final int OBJ_NO_LIMIT = 0;
    public static final int OBJ_MAN = 1;
    public static final int OBJ_WOMAN = 2;
    /**
     * actId : string
     * publishType : 0
     * actType : 0
     * actTopic : string
     * payType : 0
     * actDesc : string
     * actAddress : string
     * actLat : 0
     * actLng : 0
     * audioAddr : string
     * actDt : string
     * actEndDt : 0
     * actUnitprice : 0
     * actNumberofparters : 0
     * activityTags : [{"tagIdx":"string","tagText":"string","actId":"string","createUser":0,"createDt":"string"}]
     * activityPics : [{"picIdx":0,"picUrl":"string","actId":"string","createUser":0,"createDt":"string"}]
     * activityParters : [{"parterId":0,"parterStatus":0,"actId":"string"}]
     * actObjtype : 0
     * createUserYuntuData : {"_updatetime":"string","_distance":"string","_location":"string"}
     * createDt : string
     * createUser : 0
     * yuntuDataid : 0
     * personalStatus : string
     * avatarAddr : string
     * nickName : string
     * imAccid : string
     * activityAcceptors : [{"acceptorId":0,"acceptorStatus":0,"actId":"string"}]
     * skills : String
     * labels : String
     * role : int
     * vipLastDate : int
     * school : String
     * hometown : String
     * career : String
     * maritalStatus : int
     * registerAt : int
     * profileUpdated : int
     * mobile : String
     */
    public String actId;
    public int publishType;
    public int actType;
    public String actTopic;
    /**
     * payType feeds setBusinessPayTypeView, while actPaytype is a separate field; getEventPayType
     * takes whichever int the caller passes.
     */
    public int payType;
    public int actPaytype;
    public String actDesc;
    public String actAddress;
    public double actLat;
    public double actLng;
    public String audioAddr;
    public String actDt;
    public long actDate;
    public long actEndDt;
    public long actUnitprice;
    public int actNumberofparters;
    public int actObjtype;
    public CreatorLocation createUserYuntuData;
    public String createDt;
    public long createUser;
    public int yuntuDataid;
    public String personalStatus;
    public String avatarAddr;
    public String nickName;
    public String imAccid;
    /**
     * Any of these lists may be null; getConfirmCount, getBanner and isEnroll check for that
     * before use.
     */
    public List<ActivityTags> activityTags;
    public List<ActivityPics> activityPics;
    public List<ActivityParter> activityParters;
    public List<ActivityAcceptor> activityAcceptors;

    public String skills;
    public String labels;
    public int actStatus;
    public String actStatusText;
    public int role = 1;
    public Long vipLastDate;
    public String school;
    public String license;
    public String hometown;
    public String birthday;
    public String career;
    public int maritalStatus;
    public int gender;
    public int registerAt;
    public String profileUpdated;
    public String mobile;

    /**
     * -1 means no count yet. As a non-transient field, it travels with the object when serialized,
     * cached value included.
     */
    private int confirmCount = -1;

    /**
     * Counts partners with STATE_CONFIRMED and caches the result. For example, statuses [1, 2, 2,
     * 3] give 2. Later calls return the cache unless recount is true, even if activityParters has
     * changed.
     */
    public int getConfirmCount(boolean recount) {

        if (confirmCount == -1 || recount) {
            if (activityParters != null && activityParters.size() > 0) {
                int temp = 0;
                for (ActivityParter activityParter : activityParters) {
                    if (ActivityParter.STATE_CONFIRMED == activityParter.parterStatus) {
                        temp++;
                    }
                }
                confirmCount = temp;
            } else {
                confirmCount = 0;
            }
        }
        return confirmCount;
    }

    /**
     * 参与者状态
     * 活动状态
     */
    public static class ActivityParter extends User {

        /**
         * Values of parterStatus: only STATE_CONFIRMED counts in getConfirmCount, and isEnroll in
         * EventDetails skips STATE_CANCEL entries.
         */
        public static final int STATE_APPLY = 1;
        public static final int STATE_CONFIRMED = 2;
        public static final int STATE_CANCEL = 3;
        public long parterId;
        public int parterStatus;
        public String actId;
    }

    /**
     * 接活状态状态
     * 活动状态
     * 1：接活申请1:如果是被活人接活，则代表是应征者，2代表已选定
     * 2：已选定。
     */
    public static class ActivityAcceptor extends User {
        /**
         * Values of acceptorStatus; this STATE_CONFIRMED is a separate constant from
         * ActivityParter's, though both are 2.
         */
        public static final int STATE_ACCEPT = 1;
        public static final int STATE_CONFIRMED = 2;
        public long acceptorId;
        public int acceptorStatus;
    }

    public static class ActivityTags implements Serializable {
        public String tagIdx;
        public String tagText;
        public String actId;
        public int createUser;
        public String createDt;
    }

    public static class ActivityPics implements Serializable {
        public int picIdx;
        public String picUrl;
        public String actId;
        public int createUser;
        public String createDt;
    }

    public static class CreatorLocation implements Serializable {
        /**
         * Field names keep their leading underscores to match the keys shown in the sample for
         * createUserYuntuData.
         */
        public String _updatetime;
        public String _distance;
        public String _location;
    }

    /**
     * 付款方式
     * 1：我请客
     * 3：AA
     * 其他：求请客
     */
    public static int getEventPayType(int actPayType) {
        // Example: 3 gives aa, 1 gives my_treat, and 2 or any other value gives beg_treat.
        return 3 == actPayType ? R.string.aa : 1 == actPayType ? R.string.my_treat : R.string.beg_treat;
    }

    public void setBusinessPayTypeView(TextView view) {
        // Reads payType, not actPaytype. 1 shows the red free badge and 2 shows the offline-pay
        // badge. Any other value clears both the background and the text, so no earlier badge
        // remains on the view.
        if (Event.PAY_FREE == payType) {
            view.setBackgroundResource(R.drawable.gradient_red);
            view.setText(R.string.free);
        } else if (Event.PAY_OFFLINE == payType) {
            view.setBackgroundResource(R.drawable.gradient_offline_pay);
            view.setText(R.string.offline_pay_v);
        } else {
            view.setBackground(null);
            view.setText("");
        }
    }

    /**
     * 活人限制
     * 活动性质
     * 0 不限制。1：限男。 2： 限女。
     */
    public static int getObjLimit(int actObjtype) {
        // 0 gives no limit and 1 gives men only; every other value, including out-of-range ones,
        // gives women only.
        return actObjtype == OBJ_NO_LIMIT ? R.string.obj_no_limit : OBJ_MAN == actObjtype ? R.string.limit_man :
                R.string.limit_woman;
    }

    /**
     * 判断活动主人是否自己
     *
     * @return true 自己
     */
    public boolean isCreator() {
        // Delegates to UserManager.checkSelf with createUser.
        return UserManager.getInstance().checkSelf(createUser);
    }

    public String getSignature() {
        // Null or empty personalStatus falls back to a fixed default signature.
        return TextUtils.isEmpty(personalStatus) ? "拒绝孤独，Hang Out！" : personalStatus;
    }

    /**
     * 获取活动头图
     */
    public String getBanner() {
        // Null when the event has no pictures.
        return activityPics == null || activityPics.isEmpty() ? null : activityPics.get(0).picUrl;
    }

    /**
     * 是否是商家活动
     */
    public boolean isBusinessEvent() {
        // publishType 2 marks a business event; 1 (TYPE_TOGETHER) or any other value does not.
        return Event.TYPE_PEER == publishType;
    }

}
