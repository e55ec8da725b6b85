/*
 * Holds one row of an evidence management list. initSomething must run after parsing to set the
 * delete and saved flags, strip media extensions from the name and derive the short time text.
 */
package com.telrevex.cloud.bean;

import com.zenvatro.table.Unproguard;

public class EvidManageBean implements Unproguard {
    public String evidId;
    public String createTime;
    public String evidName;
    public int evidType;
    public String calledNumber;
    public String duration;
    private String time;
    private boolean isSaveToServer;
    private String showRemain;
    public String deleteUrl;
    public String downloadUrl;
    public String detailUrl;

    private String delEvid;

    public boolean canDeleteEvid() {
        return !"1".equals(delEvid);
    }

    public String getEvidName() {
        return evidName;
    }

    public String getShortTime() {
        return time;
    }

    public  void initSomething(String delEvid, boolean isSaveToServer) {
        this.delEvid=delEvid;
        this.isSaveToServer = isSaveToServer;
        if (evidName!=null&&(evidName.endsWith(".mp3")||evidName.endsWith(".wav")||evidName.endsWith(".mp4"))){
            evidName=evidName.substring(0,evidName.length()-4);
        }
        // Drops the last three characters and turns '_' into spaces, so "yyyy-MM-dd_HH:mm:ss" (19
        // chars) gives "yyyy-MM-dd HH:mm". A shorter string leaves time null.
        if (time==null&&createTime!=null){
            int length = createTime.length();
            if (length>=19){
                time=createTime.substring(0, length - 3).replaceAll("_", " ");
            }
        }

    }


    public boolean isSaveToServer() {
        return isSaveToServer;
    }


    public boolean isShowRemain() {
        return "1".equals(showRemain);
    }
}
