/*
 * Holds one message or notice and formats its millisecond timestamp for display.
 */
package com.telrevex.cloud.bean;

import com.zenvatro.table.Unproguard;

import common.util.FileUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MessageBean implements Unproguard {

    public String msgId;
    public String msgTitle;
    public String msgContent;
    public String createTimeL;
    public String logoUrl;
    public String detailUrl;
    public String hasLogo;
    public String msgType;

    private String mTime;

    /**
     * createTimeL is parsed as epoch milliseconds and formatted with the pattern. If its first ten
     * characters, the date, match today's, only characters 11 to 15 (hours and minutes) are kept.
     * The result is cached, so the same-day check runs only on the first call.
     */
    public String getCreateTime() {//"yyyy-MM-dd HH:mm:ss"
        if (mTime == null) {
            DateFormat format = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String now = format.format(new Date());
            String desc = format.format(new Date((long) FileUtil.parseDouble(createTimeL)));
            if (desc.substring(0, 10).equals(now.substring(0, 10))) {//同一天
                mTime = desc.substring(11, 16);
            } else mTime = desc;
        }
        return mTime;
    }


    public boolean hasLogo() {
        return "YES".equals(hasLogo);
    }

    public boolean isMsg() {
        return "ARTICLE".equals(msgType)||"NOTICE".equals(msgType);
    }
    public boolean isArticle() {
        return "ARTICLE".equals(msgType);
    }
}
