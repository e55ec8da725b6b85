/*
 * Describes one locally recorded video evidence item, mapped by the annotations to the localvideo
 * table with fileid as primary key. Fields without @Column carry no column mapping here. build
 * fills a row from the current account. initSomething and setEvidName strip a trailing ".mp4" from
 * the name, and getShortTime derives and caches a display time from the endTime value.
 */
package com.telrevex.cloud.bean;

import com.telrevex.cloud.App;
import com.zenvatro.table.Column;
import com.zenvatro.table.Table;
import com.zenvatro.table.Unproguard;

import java.io.Serializable;

@Table("localvideo")
public class VideoEvidBean implements Unproguard, Serializable {

    /**
     * Column names for queries; END_TIME names the column backing createTime, not a field called
     * endTime.
     */
    public static final String ORG_ID = "orgId";
    public static final String USER_ID = "userId";
    public static final String END_TIME = "endTime";

    @Column(value = "fileid", isPrimary = true)
    public String evidId;

    @Column(value = "endTime")
    private String createTime;

    @Column(value = "filename")
    private String evidName;
    @Column(value = "orgId")
    public String orgId;
    @Column(value = "userId")
    public String userId;

    @Column(value = "startTime")
    public String startTime;

    @Column(value = "duration")
    public String duration;

    @Column(value = "md5H264")
    public String md5H264;

    @Column(value = "md5AAC")
    public String md5AAC;


    public String remark;

    private String delEvid;

    private String showRemain;

    private int status;

    public int evidType;

    private int storageRemain;

    public String downloadUrl;

    public String detailUrl;

    public String deleteUrl;

    private String time;//缓存分割的时间

    private boolean isEvidSaveToServer;


    /**
     * Needs a logged-in user; App.getAccount() must not be null here or the orgId read fails. endTime
     * is stored as createTime in the endTime column.
     */
    public static VideoEvidBean build(String id, String name, String duration, String startTime, String endTime) {
        UserBean user = App.getAccount();
        VideoEvidBean bean = new VideoEvidBean();
        bean.evidId = id;
        bean.evidName = name;
        bean.duration = duration;
        bean.orgId = user.orgId;
        bean.userId = user.userId;
        bean.startTime = startTime;
        bean.createTime = endTime;
        return bean;
    }

    public boolean canDeleteEvid() {
        return !"1".equals(delEvid);
    }

    public boolean isShowRemain() {
        return "1".equals(showRemain);
    }

    public boolean isSaveToServer() {
        return isEvidSaveToServer;
    }

    public boolean isEvidSaving() {
        // Only exactly 42 counts; every other status, including the default 0, gives false.
        return status==42;
    }

    /**
     * Sets both flags, then drops a ".mp4" suffix from an already loaded name, so "clip.mp4"
     * becomes "clip". Only the lowercase suffix matches, and a null name is left alone.
     */
    public void initSomething(String canDeleteEvid, boolean isEvidSaveToserver) {
        delEvid = canDeleteEvid;
        isEvidSaveToServer = isEvidSaveToserver;
        if (evidName != null && evidName.endsWith(".mp4")) {
            evidName = evidName.substring(0, evidName.length() - 4);
        }
    }


    public String getShortTime() {
        // Computed once and cached in time, so a later setCreateTime does not refresh it. A value
        // of at least 19 chars loses its last 3 and has underscores turned into spaces, so 19
        // chars become 16. Shorter values leave time null.
        if (time == null && createTime != null) {
            int len = createTime.length();
            if (len >= 19) {
                time = createTime.substring(0, len - 3).replaceAll("_", " ");
            }
        }
        return time;
    }

    public boolean isStorageEnd() {
        // Only a negative remainder means exhausted; zero does not.
        return storageRemain < 0;
    }

    public String getEvidName() {
        return evidName;
    }

    public void setEvidName(String name) {
        // name must not be null, since endsWith is called on it.
        if (name.endsWith(".mp4")) {
            evidName = name.substring(0, name.length() - 4);
        } else {
            evidName = name;
        }
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
