/*
 * Builds the absolute URLs of the app's H5 pages by appending a fixed page path, and for some
 * pages a query parameter, to the host that getHtmlHost returns.
 */
package com.ixrania.hangout.api;

import com.ixrania.hangout.UserManager;

public class HtmlUrl extends Apis {

    public static final String HTML_HOST = "http://beta.m.eventsite.example";

    public static final String HTML_ONLINE_HOST = "https://www.eventsite.example/h5";

    /**
     * Single source of the host for every builder here, so changing the returned constant repoints
     * all pages at once.
     */
    public static String getHtmlHost() {
        /**返回html主机源**/
        return HTML_ONLINE_HOST;
    }

    public static final String applyBusiness() {
        //申请成为商家
        return getHtmlHost() + "/merchant.html";
    }

    public static final String userBehavior() {
        //用户行为规范
        return getHtmlHost() + "/userConduct.html";
    }

    public static final String useAgreement() {
        //用户协议
        return getHtmlHost() + "/agreement.html";
    }

    public static final String aboutUs() {
        //关于我们
        return getHtmlHost() + "/aboutUs.html";
    }

    public static final String businessAgreement() {
        //商家协议
        return getHtmlHost() + "/sellerProtocol.html";
    }

    /**
     * Reads the current user's id when called, not when the class loads; with id 42 the result is
     * HTML_ONLINE_HOST + "/walletYearPlan.html?userId=42".
     */
    public static final String yearPlan() {
        //专属年册
        return getHtmlHost() + "/walletYearPlan.html?userId=" + UserManager.getInstance().getId();
    }

    /**
     * Same pattern as yearPlan, with the user id read at call time.
     */
    public static final String openVip() {
        //开通会员
        return getHtmlHost() + "/userMember.html?userId=" + UserManager.getInstance().getId();
    }

    public static final String userHandbook() {
        //用户手册
        return getHtmlHost() + "/userHandbook.html";
    }

    /**
     * actId is concatenated as given, so "7" yields HTML_ONLINE_HOST +
     * "/shareActivity.html?actId=7".
     */
    public static final String shareEvent(String actId) {
        //分享活动
        return getHtmlHost() + "/shareActivity.html?actId=" + actId;
    }


    public static final String shareBusinessEvent(String actId) {
        //商家活动的分享
        return getHtmlHost() + "/merchantActivity.html?actId=" + actId;
    }

    public static final String businessSettleIn() {
        //商家入驻指南
        return getHtmlHost() + "/enterGuidance.html";
    }

    public static final String editEventInfo() {
        //商户编辑活动信息H5页
        return getHtmlHost() + "/editor/index.html";
    }


    /**
     * Takes actId in the same form as shareEvent but targets the editor preview page.
     */
    public static final String eventH5info(String actId) {
        //商家编辑详情H5页
        return getHtmlHost() + "/editor/preview.html?actId=" + actId;
    }

    public static final String eventDescription() {
        //H5页：商家活动规则和说明
        return getHtmlHost() + "/merchantActivityExplain.html";
    }


}
