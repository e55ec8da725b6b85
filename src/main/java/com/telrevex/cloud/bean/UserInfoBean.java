/*
 * Plain data holder for a user's profile and account counters, with sizes and totals kept as
 * strings and no behavior; UserBean links one through infoBean.
 */
package com.telrevex.cloud.bean;

import com.zenvatro.table.Unproguard;

public class UserInfoBean implements Unproguard {

    public String nickName;
    public int userIdType;
    public String IDcard;
    public String contact;
    public String contactPhone;
    public String address;
    public String account;
    public String recommendCode;
    public String recordTime;
    public String realName;
    public String unitName;
    public String gender;

    public String businessType;
    public String realnameState;
    public String allSize;
    public String userSize;
    public String evidTotal;
    public String relationTotal;
    public String orderTotal;
    public String distributionPromotionUrl;
    /**
     * The only boolean here; other flag-like values such as realnameState stay strings.
     */
    public boolean isDistributor;
    public String detailAddr;
    public String email;
}
