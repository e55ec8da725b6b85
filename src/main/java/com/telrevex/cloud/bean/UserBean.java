/*
 * Holds the logged-in user's account data, with getters that turn string or int flags into
 * booleans and map some missing values to empty strings. The comma-separated authority string is
 * parsed lazily into authorityList by whichever of isFunctionAuthorityOpen or closeFunction runs
 * first. authority is then set to null, so later calls reuse the list, and removals made by
 * closeFunction persist for later checks. Organization answers fall back to orgInfo when it is
 * set.
 */
package com.telrevex.cloud.bean;

import com.telrevex.cloud.constant.FunctionAuth;
import com.zenvatro.table.Unproguard;

import common.util.FileUtil;

import java.util.ArrayList;
import java.util.List;

public class UserBean implements Unproguard {
    public String mobile;
    private String email;
    public String userId;
    public int userType;
    public String realName;
    public String appCallPhone;
    public String bindMobile;
    public String checkMobile;
    public String userCard;
    public String userAccount;
    public String orgId;
    public String userIdType;
    public String token;
    public String authority;
    public String lawyerStatus;//是否是律师 0 不是 1 是
    //0： 不开启(默认模式)1： 开启
    public String orgOpenBlock;
    public String photoUploadTime;
    public int accountType;
    public UserRealName realNameInfo;
    //设置是否为专业版: true为专业版,false为标准版.
    public boolean isPrefessional = true;
    //用于注册后是否需要返回原页面实名
    public boolean registerToRealName = false;

    //0:标准版本,1:专业版本
    private int isProfessionalUser;
    public OrgBean orgInfo;
    //0  是否禁用用户、默认0不禁用、1禁用
    private int isDisable;
    private int hiddenPayment;
    public UserInfoBean infoBean;
    public String selfRelationId;
    public BannerBean[] tbBanner;//合作伙伴
    /**
     * Parsed form of authority and the only source of truth once authority is nulled. Assigning a
     * new authority string makes the next call clear and rebuild it.
     */
    private List<Integer> authorityList = new ArrayList<>();

    /**
     * True only for 1; any other value, including the default 0, means standard.
     */
    public boolean isPrefessionalUser() {
        return isProfessionalUser == 1;
    }

    public String mobileScreencapStatus;

    public boolean hiddenPayButton() {
        return hiddenPayment == 1;
    }

    /**
     * The account-level orgOpenBlock "1" wins without consulting orgInfo. Otherwise orgInfo
     * decides, and a null orgInfo gives false.
     */
    public boolean isOpenSaveCertificate() {
        //0关闭，1开启  账号是否开启保全
        boolean isAccountOpen = "1".equals(orgOpenBlock);
        if (isAccountOpen) return true;
        return orgInfo != null && orgInfo.isOpenSaveCertificate();
    }

    public boolean isFunctionAuthorityOpen(@FunctionAuth
                                                   int auth) {
        if (authority != null) {
            authorityList.clear();
            // Example: "3,7" yields [3, 7]. Each piece goes through FileUtil.parseInt, so a
            // non-numeric piece becomes whatever that helper returns.
            String[] list = authority.split(",");
            if (list != null) {
                for (String item : list) {
                    authorityList.add(FileUtil.parseInt(item));
                }
            }
            //只需要解析一次,之后始终保持在列表中
            authority = null;
        }
        // The int is boxed and matched with equals, so any Integer entry with the same value
        // counts.
        return authorityList.contains(auth);
    }

    public void closeFunction(@FunctionAuth
                                      int auth) {
        // Like isFunctionAuthorityOpen, this path clears the list before parsing, so the list is
        // rebuilt from scratch.
        if (authority != null) {
            authorityList.clear();
            String[] list = authority.split(",");
            if (list != null) {
                for (String item : list) {
                    authorityList.add(FileUtil.parseInt(item));
                }
            }
            authority = null;
        }
        if (authorityList.contains(auth)) {
            // The cast selects remove(Object), which removes a value rather than an index. Only
            // the first occurrence goes if the string listed the value twice.
            authorityList.remove((Integer) auth);
        }
    }

    /**
     * 显示屏幕按钮
     **/
    public boolean showScreenButton() {
        return "1".equals(mobileScreencapStatus);
    }

    /**
     * @return 返回空字符串如果不存在
     */
    public String getEmail() {
        // Only the literal text "null" maps to ""; a Java null field is returned unchanged.
        return "null".equals(email) ? "" : email;
    }

    public String getPersonName() {
        return realName;
    }

    public String getOrgName() {
        // Returns "" only when orgInfo is null; a null orgName is passed through, unlike the phone
        // getter below.
        return orgInfo != null ? orgInfo.orgName : "";
    }

    public String getOrgPhone() {
        return orgInfo != null && orgInfo.orgPhone != null ? orgInfo.orgPhone : "";
    }


    public int getUserStatus() {
        // Raw isDisable value: 0 (the default) enabled, 1 disabled.
        return isDisable;
    }


}
