/*
 * Wraps a user's real-name verification data and turns its state codes into booleans and display
 * labels. Instance methods read the fields directly. The static methods depend on App.getAccount()
 * and OrgBean.isChildAccount(), and fall back to null or "" when no account is present.
 */
package com.telrevex.cloud.bean;

import android.text.TextUtils;

import com.telrevex.cloud.App;
import com.zenvatro.table.Unproguard;

/**
 * Real-name audit info for the current user. The static helpers read and write it through
 * App.getAccount().
 */
public class UserRealName implements Unproguard {

    //auditState: 0待审核 9已实名 8核验不通过 99未实名
    public String photoFront;
    public String photoReverse;
    public String auditState;
    public String parentAuditState;//父账号实名认证状态
    public String existSonUser;//是否存在子账号（3代表有子账号）
    public boolean sonSuccessRealName;

    /**
     * Both sides must be non-empty; either one null or "" gives false.
     */
    public boolean hasIdPhoto() {
        return !TextUtils.isEmpty(photoFront) && !TextUtils.isEmpty(photoReverse);
    }

    public boolean hasChildAccount(){
        return "3".equals(existSonUser);
    }

    public void setHasChildAccount(){
        this.existSonUser = "3";
    }

    public boolean hasChildRealName(){
        return sonSuccessRealName;
    }

    public boolean isRealName() {
        return "9".equals(auditState);
    }

    public static String getH5RealNameType() {
        UserBean user = App.getAccount();
        // A child account always gets "0", whatever userType holds, even with no account.
        // Otherwise userType 2 gives "2", and no account gives "".
        return OrgBean.isChildAccount() ?  "0"
                : user == null ? "" : String.valueOf(user.userType);
    }

    public static UserRealName getInstance() {
        UserBean user = App.getAccount();
        // Returns the object held by the account itself, so changes to it show through
        // App.getAccount().
        return user==null? null : user.realNameInfo;
    }

    public static void setRealName(UserRealName real) {
        UserBean user = App.getAccount();
        if (user != null) user.realNameInfo = real;
    }


    //获取实名状态
    public static String getStatus(String status){
        // Null or empty gives the same label as "99". Codes not listed, such as "3" or "7", fall
        // to the default label.
        if (status==null||status.length()==0){
            return "未实名";
        }
        switch (status) {
            case "1":
                return "回退需修改";
            case "11":
                return "快过期";
            case "10":
                return "已吊销";
            case "9":
                return "已实名";
            case "8":
                return "核验不通过";
            case "6":
                return "认证失败";
            case "5":
                return "打款失败";
            case "4":
                return "打款成功";
            case "2":
                return "打款中";
            case "0":
                return "待审核";
            case "99":
                return "未实名";
            default:
                return "未知";
        }
    }
    /**
     * 代理子帐号是否满足实名认证资格
     * @return True=满足 False=不满足
     */
    public boolean isOrgParentRealNamePass() {
        // Fails only for a child account whose parent state is not "9". Example: a child with
        // parent "0" gives false. A non-child account passes whatever parentAuditState is.
        return !(OrgBean.isChildAccount()
                && !"9".equals(parentAuditState));
    }

}
