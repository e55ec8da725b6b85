/*
 * Maps one local recording row of the LocalRecord table and keeps server URLs and storage state in
 * fields that are not stored. initSomething fills delEvid, isSaveToServer and the cached short
 * time, so getShortTime, canDeleteEvid and isSaveToServer only give meaningful values after it has
 * run. The name constants match the column strings used in the annotations.
 */
package com.telrevex.cloud.bean;

import com.zenvatro.table.Column;
import com.zenvatro.table.Table;
import com.zenvatro.table.Unproguard;

import java.io.Serializable;

@Table("LocalRecord")
public class LiveRecordingBean implements Serializable, Unproguard {

    public static final String FILE_NAME = "filename";
    public static final String TIME = "createtime";
    public static final String USER_ID = "userid";
    public static final String ORG_ID = "orgid";

    @Column("starttime")

    public String startTime;//开始时间
    @Column("comments")
    public String comments;   //留言
    @Column("createtime")
    public String createTime; //创建时间
    @Column("userid")
    public String userId; //用户id
    @Column("orgid")
    public String orgId; //orgId
    @Column(isPrimary = true, value = "fileid")
    public String evidId;     //录像存证id
    @Column("filename")
    public String evidName;//存证名字
    @Column("filepath")
    public String filePath;//存证文件绝对路径
    @Column("duration")
    public String duration;  //时长
    @Column("md5")
    public String md5;  //md5

    public String detailUrl;
    /*下载URL*/
    public String downloadUrl;
    /*删除URL*/
    public String deleteUrl;

    /*是否正在上传*/
    @Column("isuploading")
    public boolean isUploading;
    /**
     * 当前存储空间剩余
     */
    public int storageRemain;

    private String delEvid;
    private String time;
    private String showRemain;
    private boolean isSaveToServer;

    /**
     * Removes a four-character .mp3 or .wav ending so the name shows without an extension. It then
     * derives the short time once: when createTime has at least 19 characters, the last three are
     * dropped and underscores become spaces, so 19 characters become 16. A shorter value leaves
     * time null.
     */
    public void initSomething(String delEvid, boolean isSaveToServer) {
        this.delEvid = delEvid;
        this.isSaveToServer = isSaveToServer;
        if (evidName != null && (evidName.endsWith(".mp3") || evidName.endsWith(".wav"))) {
            evidName = evidName.substring(0, evidName.length() - 4);
        }
        if (time == null&&createTime!=null) {
            int len = createTime.length();
            if (len >= 19) time = createTime.substring(0, len - 3).replaceAll("_", " ");
        }
    }

    /**
     * Only a negative remainder means storage is used up; zero still counts as available.
     */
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

    /**
     * Only a trailing .mp3 is removed here; a .wav ending is kept.
     */
    public void setEvidName(String evidName) {
        if (evidName.endsWith(".mp3")) {
            this.evidName = evidName.substring(0, evidName.length() - 4);
        } else {
            this.evidName = evidName;
        }
    }

    public String getShortTime() {
        return time;
    }

}
