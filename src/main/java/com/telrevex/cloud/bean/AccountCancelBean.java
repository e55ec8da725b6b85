/*
 * Holds the data returned for an account-cancellation check: lists of evidence records and valet
 * orders, plus an arrears value. Both item types implement NamedItem, so one list display can read
 * a name and a content string from either; each getter substitutes "--" when its field is null.
 */
package com.telrevex.cloud.bean;

import com.zenvatro.table.Unproguard;

import java.io.Serializable;
import java.util.List;

/**
 * @Description: 账号注销返回数据
 */
public class AccountCancelBean implements Unproguard, Serializable {

    public List<Evid> evidList;

    public String arrears;

    public List<Valet> valetList;

    /**
     * Common view of Evid and Valet items. Neither implementation returns null, because both fall
     * back to "--".
     */
    public static interface NamedItem {
        String getContent();
        String getName();
    }


    public static class Evid implements Unproguard, Serializable, NamedItem {

        public String evidId;
        //证据保管编号
        public String storageNo;
        // 证据名称
        public String evidName;

        @Override
        public String getContent() {
            return this.storageNo == null ? "--" : this.storageNo;
        }

        @Override
        public String getName() {
            return this.evidName == null ? "--" : this.evidName;
        }
    }

    public static class Valet implements Unproguard, Serializable, NamedItem {

        //订单号
        public String valetOrderNum;
        //名称
        public String valetOrderName;

        @Override
        public String getContent() {
            return this.valetOrderNum == null ? "--" : this.valetOrderNum;
        }

        @Override
        public String getName() {
            return this.valetOrderName == null ? "--" : this.valetOrderName;
        }
    }
}
