/*
 * Holds a server check result for one evidence item, with a list of per-part entries. Each entry
 * is classed by checkType as video, screenshot or inspection and is flagged for another upload by
 * its uploadStatus.
 */
package com.telrevex.cloud.bean;

import com.google.gson.annotations.SerializedName;
import com.zenvatro.table.Unproguard;

import java.util.List;

public class EvidCheckBean implements Unproguard {
    public String evidId;
    public int evidStatus;
    @SerializedName("mobileScreencapCheckValueDtoList")
    public List<SubEvidCheck>subEvidChecks;

    public static class SubEvidCheck{
        public String checkType;
        public String checkId;
        public String uploadStatus;


        public boolean isVideo(){
            return "video".equals(checkType);
        }
        public boolean isScreenshot(){
            return "screenshot".equals(checkType);
        }
        public boolean isInspection(){
            return "inspection".equals(checkType);
        }
        /**
         * Three statuses call for another upload: never uploaded, waiting to re-upload, or failed.
         */
        public boolean needsReupload(){
            return "neverUpload".equals(uploadStatus)||"waitReupload".equals(uploadStatus)||"failed".equals(uploadStatus);
        }
    }
}
