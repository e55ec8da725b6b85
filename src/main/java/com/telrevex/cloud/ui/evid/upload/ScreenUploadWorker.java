/*
 * Upload worker for the files of a screen recording; register ends the recording on the server
 * with a ScreenEndBean built from the evidence.
 */
package com.telrevex.cloud.ui.evid.upload;

import com.telrevex.cloud.bean.EvidBean;
import com.telrevex.cloud.bean.EvidRecordBean;
import com.telrevex.cloud.bean.FileInfoBean;
import com.telrevex.cloud.bean.ScreenEndBean;

import io.reactivex.Observable;

/**
 * One file (the video or a screenshot) of a screen-recording evidence. Its offline record is ended
 * on the server the way RecordActivity ends a recording.
 */
class ScreenUploadWorker extends UploadWorker {

    ScreenUploadWorker(UploadFileService service, int slot, EvidRecordBean record) {
        super(service, slot, record);
    }

    ScreenUploadWorker(UploadFileService service, int slot, EvidBean bean, FileInfoBean fileInfo) {
        super(service, slot, bean, fileInfo);
    }

    @Override
    Observable<?> register(EvidBean bean) {
        // dump reads the new id from this answer's data and keeps the old one if none is given.
        return api().endScreenEvid(ScreenEndBean.fromEvidBean(bean));
    }
}
