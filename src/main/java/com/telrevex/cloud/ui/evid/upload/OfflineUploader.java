/*
 * Completes a finished phone recording from its file on disk, stores it and passes it to
 * FileUtils.syncEvid.
 */
package com.telrevex.cloud.ui.evid.upload;

import com.telrevex.cloud.bean.EvidBean;

import java.io.File;

import common.util.FileUtils;

/**
 * Keeps a finished phone recording as offline evidence: its end time and size are noted, the encrypted
 * offline record and the evidence are stored, and its file is queued for the upload service, which sends
 * it once the evidence is registered on the server (by the recording screen, or later by its dump).
 */
public class OfflineUploader {

    public static void save(EvidBean evidence) {
        File file = new File(evidence.localPath);
        // A missing file gives 0 for both the time and the size, as java.io.File returns for a
        // file that does not exist.
        evidence.finishTime = file.lastModified();
        evidence.fileSize = file.length();
        EvidBean.saveEvidBeanToDB(evidence);
        FileUtils.syncEvid(evidence);
    }
}
