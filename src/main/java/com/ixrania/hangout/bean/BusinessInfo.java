package com.ixrania.hangout.bean;

import java.util.Arrays;
import java.util.List;

public class BusinessInfo {

    /**
     * userId : 0
     * nickname : string
     * mobile : string
     * category : 0
     * subCategory : 0
     * provide : string
     * describe : string
     * lat : 0
     * lnt : 0
     * location : string
     * address : string
     * logo : string
     * doorPhoto : string
     * licensePhoto : string
     * businessLicensePhoto : string，行业许可证照片
     * serviceLicensePhoto : string
     * license : string //营业执照
     * businessDt : string
     * businessEndDt : string
     * examineStatus : 0  //审批状态， 商家在此状态下不能编辑，编辑时 则相当于从新 申请。
     * 0：未提交
     * 1：待审核
     * 2：认证通过
     * 3：未通过
     * 商家开启免费加入活动状态
     * 0:关闭
     * 1：开启
     */

    public int userId;
    public String nickname;
    public String mobile;

    /**
     * 经营类目
     */
    public int category;
    public int subCategory;
    /**
     * 提供服务,英文逗号隔开
     */
    public String provide;
    public String describe;
    public double lat;
    public double lnt;
    public String location;
    public String address;
    public String logo;
    public String doorPhoto;
    public String licensePhoto;
    /**
     * 行业许可证照片
     */
    public String businessLicensePhoto;
    public String serviceLicensePhoto;
    /**
     * 营业执照
     */
    public String license;
    public String businessDt;
    public String businessEndDt;
    /**
     * Status codes are listed in the class comment: 0 not submitted, 1 pending, 2 approved, 3
     * rejected.
     */
    public int examineStatus;
    /**
     * 商家开启免费加入活动状态
     */
    public int commentActivity;
    public List<String> images;

    /**
     * "a,b" gives [a, b], and an empty string gives [""]. A null provide throws, and the list is
     * fixed-size, so add and remove throw.
     */
    public List<String> provides() {
        return Arrays.asList(provide.split(","));
    }

}
