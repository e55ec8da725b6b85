/*
 * Carries a user's balance and block-storage prices as strings and turns them into numbers on
 * demand. The int getters cut the parsed value down to a whole number, while enoughMoney compares
 * the full values.
 */
package com.telrevex.cloud.bean;

import com.zenvatro.table.Unproguard;
import com.zenvatro.util.NumberUtil;

import java.io.Serializable;
import java.util.List;

/**
 * @describe 公证处信息
 */
public class NotaryCertificate implements Unproguard, Serializable {

    public String realName;
    public String token;
    public String present;
    public String defaultOpenBlock;
    public String orgOpenBlock;
    public String blockPrice;
    public String blockAfterPrice;
    public String rememberCheck;
    public List<OpenBlockOrg> openBlockOrgList;

    public boolean defaultOpenBlock() {
        return "1".equals(defaultOpenBlock);
    }

    public boolean orgOpenBlock() {
        return "1".equals(orgOpenBlock);
    }

    /**
     * The cast truncates, so a token of "7.9" reads as 7.
     */
    public int getToken() {
        return (int) NumberUtil.toDouble(token);
    }


    public int getBlockPrice() {
        return (int) NumberUtil.toDouble(blockPrice);
    }

    public int getBlockAfterPrice() {
        return (int) NumberUtil.toDouble(blockAfterPrice);
    }

    public int getPresent() {
        return (int) NumberUtil.toDouble(present);
    }


    /**
     * 是否有足够的豆子存证
     *
     * @param afterTwo 为 true 时按 blockAfterPrice 判断，否则按 blockPrice
     * @return true OR false
     */
    public boolean enoughMoney(boolean afterTwo) {
        // The price is affordable when it is at most token plus present: blockPrice "10" with
        // token "6" and present "4" gives 10 <= 10, so the result is true.
        return NumberUtil.toDouble(afterTwo ? blockAfterPrice : blockPrice) <= NumberUtil.toDouble(token) + NumberUtil.toDouble(present);
    }

    public static class OpenBlockOrg {
        public String orgId;
        public String orgName;
    }

}
