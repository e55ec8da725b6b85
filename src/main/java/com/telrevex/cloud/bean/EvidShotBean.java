/*
 * Describes one screenshot of a screen recording, with its upload state and file location.
 * getShotFile returns a file that was set explicitly, or else builds the path from the recording's
 * directory name and fileName.
 */
package com.telrevex.cloud.bean;

import com.zenvatro.table.Unproguard;

import common.util.FileUtils;

import java.io.File;
import java.io.Serializable;

public class EvidShotBean implements Unproguard,Serializable {
    public int id;
    public String evidId;
    public String fileName;
    public int progress=-1;
    public long time;
    public long startTime;
    public long finishTime;
    public String md5;
    public long fileSize;
    private String uploadStatus;
    /**
     * "success" and "processing" both count as uploaded.
     */
    public boolean isUploadOk() {
        if ("success".equals(uploadStatus)||"processing".equals(uploadStatus)){
            return true;
        }
        return false;
    }
    public boolean isReupload(){
        return "waitReupload".equals(uploadStatus);
    }

    File _shotFile;
    public void setShotFile(File shotFile){
        _shotFile = shotFile;
    }
    public File getShotFile(long createTime) {
        if (_shotFile!=null){
            return _shotFile;
        }
        // A createTime of 0 gives the "--" directory from getEvidDirName.
        String dirName = EvidBean.getEvidDirName(createTime);
        File dir = new File(FileUtils.getScreenDir(), dirName);
        return new File(dir,fileName);
    }

    public String filePath;
}
