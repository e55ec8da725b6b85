/*
 * Upload worker for photos, which need no register: an offline record and a saved evidence both go
 * through upload and save.
 */
package com.telrevex.cloud.ui.evid.upload;

import com.telrevex.cloud.App;
import com.telrevex.cloud.bean.EvidBean;
import com.telrevex.cloud.bean.EvidRecordBean;

import java.io.File;

/** A photo evidence: the picture goes to object storage, then the evidence is saved. */
class PhotoUploadWorker extends UploadWorker {

    PhotoUploadWorker(UploadFileService service, int slot, EvidRecordBean record) {
        super(service, slot, record);
    }

    PhotoUploadWorker(UploadFileService service, int slot, EvidBean bean) {
        super(service, slot, bean, null);
    }

    /** A photo is recorded on the server only by its save: its offline record is uploaded and saved. */
    @Override
    boolean dump() {
        // The record is deleted only after a successful save, so a failed photo keeps its record
        // for another try; the dumping mark is cleared either way.
        boolean saved = uploadAndSave(new File(currentBean.localPath));
        if (saved) App.getDb().delete(EvidRecordBean.class, record.dumpId);
        service.postToMain(() -> service.clearDumping(record.dumpId));
        return saved;
    }
}
