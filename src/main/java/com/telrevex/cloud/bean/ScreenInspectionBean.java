/*
 * Builds a passing inspection result for an evidence id, adding the file's size, name and MD5 when
 * the file exists.
 */
package com.telrevex.cloud.bean;

import com.zenvatro.table.Unproguard;
import com.zenvatro.util.HashUtil;

import java.io.File;
import java.io.Serializable;

/**
 * @describe 截屏录屏检查通知 bean
 */
public class ScreenInspectionBean implements Serializable, Unproguard {

    public String checkResult;

    public String evidId;

    public static ScreenInspectionBean getPassBean(String evidId, long timestamp, File file) {
        ScreenInspectionBean checkBean = new ScreenInspectionBean();
        checkBean.evidId = evidId;
        // This factory always sets checkResult to "1".
        checkBean.checkResult = "1";
        checkBean.inspection = new Inspection();
        checkBean.inspection.time = timestamp;
        // A missing file still gives a passing result with only the timestamp: the size stays 0
        // and the name and MD5 stay null.
        if (!file.exists()) {
            return checkBean;
        }
        checkBean.inspection.fileSize = file.length();
        checkBean.inspection.fileName = file.getName();
        checkBean.inspection.fileMd5 = HashUtil.Md5.getFileMd5(file);
        return checkBean;
    }

    public ScreenInspectionBean.Inspection inspection;


    public static class Inspection implements Serializable, Unproguard {

        public long fileSize;
        public String fileName;
        public String fileMd5;
        public long time;

    }
}
