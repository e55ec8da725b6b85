package com.telrevex.cloud.ui.evid.upload;

import com.telrevex.cloud.bean.EvidBean;
import com.telrevex.cloud.bean.EvidRecordBean;

/** A photo evidence: the picture goes to object storage, then the evidence is saved. */
class PhotoUploadWorker extends UploadWorker {

    PhotoUploadWorker(UploadFileService service, int slot, EvidRecordBean record) {
        super(service, slot, record);
    }

    PhotoUploadWorker(UploadFileService service, int slot, EvidBean bean) {
        super(service, slot, bean, null);
    }
}
