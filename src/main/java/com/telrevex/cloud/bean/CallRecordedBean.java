/*
 * Represents one call-log contact with a display name, pinyin, starting letter and optional time.
 * Two records are equal when their phone strings are equal.
 */
package com.telrevex.cloud.bean;

import com.zenvatro.table.Unproguard;

/**
 * @Description: 通话记录
 */
public class CallRecordedBean implements Unproguard {
    public CallRecordedBean(String phone, String phoneName, String pinYin, String startL) {
        this.pinYin = pinYin;
        this.phone = phone;

        this.phoneName = phoneName;
        this.startLetter = startL;
    }

    public String phoneName;
    public String startLetter;
    public String pinYin;
    public String phone;
    public String time;

    /**
     * Compares only phone, so records with different names but the same number count as one. The
     * compared object's phone must not be null.
     */
    @Override
    public boolean equals(Object obj) {
        return obj != null && (obj instanceof CallRecordedBean) &&
                ((CallRecordedBean) obj).phone.equals(phone);
    }

    /**
     * 设置名字
     */
    public void setName(String name, String pinyin, String startL) {
        this.pinYin = pinyin;
        this.phoneName = name;
        this.startLetter = startL;
    }

}
