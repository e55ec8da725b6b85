/*
 * Builds the end-of-recording payload from an EvidBean. The ids are copied to the top level, the
 * file facts go into one Record, and each screenshot becomes a Screenshots entry. The outer class
 * and both nested types are serializable.
 */
package com.telrevex.cloud.bean;

import com.zenvatro.table.Unproguard;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ScreenEndBean implements Serializable, Unproguard {

    public String userId;

    public String evidId;

    public Record recording;
    public List<Screenshots> screenshots;

    /**
     * Values are copied into new objects rather than sharing the source's, so later changes to the
     * EvidBean do not reach this payload. The file name comes from getScreenName rather than a
     * field.
     */
    public static ScreenEndBean fromEvidBean(EvidBean endBean) {
        ScreenEndBean endBeanTemp = new ScreenEndBean();
        endBeanTemp.userId = endBean.userId;
        endBeanTemp.evidId = endBean.evidId;

        // A Record is always created, even when the source carries no file data.
        endBeanTemp.recording = new Record();
        endBeanTemp.recording.fileMd5 = endBean.fileMd5;
        endBeanTemp.recording.fileSize = endBean.fileSize;
        endBeanTemp.recording.fileName = endBean.getScreenName();
        endBeanTemp.recording.startTime = endBean.startTime;
        endBeanTemp.recording.finishTime = endBean.finishTime;
        endBeanTemp.recording.micStatus = endBean.micStatus;

        // A null or empty source list leaves screenshots null rather than an empty list.
        if (endBean.screenshots != null && endBean.screenshots.size() > 0) {
            endBeanTemp.screenshots = new ArrayList<>();
            for (EvidShotBean shotBean : endBean.screenshots) {
                Screenshots screen = new Screenshots();
                screen.fileMd5 = shotBean.md5;
                screen.fileName = shotBean.fileName;
                screen.fileSize = shotBean.fileSize;
                screen.time = shotBean.time;
                endBeanTemp.screenshots.add(screen);
            }
        }
        return endBeanTemp;
    }

    public static class Record implements Serializable, Unproguard {
        //            fileMd5	文件校验码
//            fileName	文件名
//            fileSize	文件大小
//            startTime	开始录制时间 值
//            finishTime	结束录制时间 值
        public long fileSize;
        public String fileName;
        public String fileMd5;
        public long startTime;
        public long finishTime;
        public int micStatus;
    }


    public static class Screenshots implements Serializable, Unproguard {
        public String fileName;
        public long fileSize;
        public long time;
        public String fileMd5;
    }
}
