/*
 * Describes a sub-account with its balance, state and audit fields, plus a comparator that orders
 * accounts by state. isDisable drives isActivated, getAccountState and the sort rank, all using
 * the same codes 0 to 3.
 */
package com.telrevex.cloud.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.zenvatro.table.Unproguard;

import java.io.Serializable;
import java.util.Comparator;

public class SubAccountBean implements Serializable, Unproguard {

    public static class SubAccountComparator implements Comparator<SubAccountBean>, Serializable {
        @Override
        public int compare(SubAccountBean sab1, SubAccountBean sab2) {
            // Sorts ascending by rank, so states outside 0 to 3 come first, followed by 2, 0, 1
            // and 3. For example, accounts with states 3, 0 and 2 sort as 2, 0, 3.
            return Integer.compare(getRank(sab1.isDisable), getRank(sab2.isDisable));
        }

        private int getRank(int a) {
            switch (a) {
                case 0:
                    return 2;
                case 1:
                    return 3;
                case 2:
                    return 1;
                case 3:
                    return 4;
                default:
                    return 0;
            }
        }

        @Override
        public boolean equals(Object obj) {
            // Equality is identity, so two separate comparator instances are never equal.
            return this == obj;
        }
    }

    /**
     * Gson reads the id from either sonUserId or userId in the JSON.
     */
    @SerializedName(value = "sonUserId", alternate = {"userId"})
    public String sonUserId;
    public String userAccount;
    public String accountName;
    public String realName;
    public String contact;
    public String contactPhone;
    /*可用积分*/
    public long points;
    /*预分配*/
    public int obtainNum;
    public String delEvid;
    public int isDisable;//账号状态
    public String auditState;

    public SubAccountBean(String sonUserId, String userAccount, String realName, int obtainNum) {
        this.sonUserId = sonUserId;
        this.userAccount = userAccount;
        this.realName = realName;
        this.obtainNum = obtainNum;
    }

    public SubAccountBean() {
    }

    public boolean isNameLocked() {
        // The name is locked while the real-name audit is pending ("0") or passed ("9").
        return "9".equals(auditState) || "0".equals(auditState);
    }

    public boolean canDeleteEvid() {
        return !"1".equals(delEvid);
    }

    public boolean isActivated() {
        return isDisable == 0;
    }

    /**
     * Codes 0 to 3 map to fixed labels, and any other value gives the fallback label.
     */
    public String getAccountState() {
        switch (isDisable) {
            case 0:
                return "启用";
            case 1:
                return "冻结";
            case 2:
                return "未激活";
            case 3:
                return "禁用";
            default:
                return "未知";
        }
    }

    public String getRealName() {
        // A null or empty name comes back as an empty string, so this getter never returns null.
        return TextUtils.isEmpty(realName) ? "" : realName;
    }

}
