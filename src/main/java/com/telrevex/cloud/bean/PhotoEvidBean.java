package com.telrevex.cloud.bean;

import com.zenvatro.table.Column;
import com.zenvatro.table.Table;
import com.zenvatro.table.Unproguard;

import java.io.Serializable;

/**
 * @describe 图片 bean
 */
@Table("picture_info")
@Deprecated
public class PhotoEvidBean implements Serializable, Unproguard {

    public static final String IS_OFFLINE = "isOfflineEvid";
    /**
     * This column name must stay as it is to match the rows already stored.
     */
    public static final String USER_ID = "evid_nnsnas";
    public static final String ORG_ID = "org_id";
    public static final String NAME = "name";
    public static final String EVID_ID = "identId";
    public static final String PATH = "path";
    public static final String TIME = "time";

    @Column(USER_ID)
    public String userId;
    @Column(ORG_ID)
    public String orgId;
    @Column(NAME)
    private String evidName;
    /**
     * 证据编号 evidId 是主键
     */
    @Column(value = EVID_ID, isPrimary = true)
    public String evidId;
    /*存证状态*/
    public int status;
    public int evidType;
    /*文件 md5*/
    @Column("md5")
    public String fileMd5;
    public String remarkName;//留言
    /*创建时间*/
    @Column(TIME)
    private String createTime;

    @Column(PATH)
    public String localPath;
    /**
     * 当前存储空间剩余
     */
    public int storageRemain;
    public String daysRemain;
    public String storageNo;
    /*下载URL*/
    public String downloadUrl;
    /*删除URL*/
    public String deleteUrl;
    public String detailUrl;
    public String comments;
    public String calledNumber;
    /*离线存证*/
    @Column(IS_OFFLINE)
    public boolean isOfflineEvid;

    private String delEvid;
    private String time;
    private String showRemain;
    private boolean isSaveToServer;

    public void initSomething(String delEvid, boolean isSaveToServer) {
        this.delEvid = delEvid;
        this.isSaveToServer = isSaveToServer;
        // Only ".jpg" is removed. It is four characters, so the dot goes with it.
        if (evidName != null && evidName.endsWith(".jpg")) {
            evidName = evidName.substring(0, evidName.length() - 4);
        }
        // Unlike LiveRecordingBean, createTime is not checked for null here, so a null createTime
        // throws.
        if (time == null) {
            int len = createTime.length();
            // Drops the seconds and turns "_" into a space, as in LiveRecordingBean. A string
            // shorter than 19 characters leaves time null.
            if (len >= 19) time = createTime.substring(0, len - 3).replaceAll("_", " ");
        }
    }

    public boolean isStorageEnd() {
        return storageRemain < 0;
    }

    public boolean isSaveToServer() {
        return isSaveToServer;
    }

    public boolean canDeleteEvid() {
        return !"1".equals(delEvid);
    }

    public boolean isShowRemain() {
        return "1".equals(showRemain);
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getEvidName() {
        return evidName;
    }

    public void setEvidName(String evidName) {
        // A null argument throws. Only ".jpg" is stripped.
        if (evidName.endsWith(".jpg")) {
            this.evidName = evidName.substring(0, evidName.length() - 4);
        } else {
            this.evidName = evidName;
        }
    }

    public String getShortTime() {
        return time;
    }

}
