/*
 * Upload worker for live audio recordings: the constructors choose between dumping an offline
 * record and uploading a saved evidence, and register supplies the server call dump makes.
 */
package com.telrevex.cloud.ui.evid.upload;

import com.telrevex.cloud.bean.EvidBean;
import com.telrevex.cloud.bean.EvidRecordBean;

import io.reactivex.Observable;

/**
 * A live audio recording: the recording goes to object storage, then the evidence is saved. Its
 * offline record is submitted the way LiveRecordingActivity submits a finished recording.
 */
class LiveRecordUploadWorker extends UploadWorker {

    LiveRecordUploadWorker(UploadFileService service, int slot, EvidRecordBean record) {
        super(service, slot, record);
    }

    LiveRecordUploadWorker(UploadFileService service, int slot, EvidBean bean) {
        super(service, slot, bean, null);
    }

    @Override
    Observable<?> register(EvidBean bean) {
        // Only the id, file hash and name are sent; dump takes the new id from the answer's data
        // when it has one.
        return api().submitEvid(bean.evidId, bean.fileMd5, bean.evidName);
    }
}
