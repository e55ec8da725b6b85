/*
 * Upload worker for phone videos: register sends the recording's times, size, name, hash and
 * place, and a successful dump also queues the evidence for its file upload.
 */
package com.telrevex.cloud.ui.evid.upload;

import com.telrevex.cloud.bean.EvidBean;
import com.telrevex.cloud.bean.EvidRecordBean;
import com.telrevex.cloud.bean.FileInfoBean;

import common.util.FileUtils;
import io.reactivex.Observable;

/**
 * The video file of a phone-video evidence. Its offline record is sent the way TakeVideoActivity2
 * sends a finished recording, and comes back under the server's id.
 */
class PhoneVideoUploadWorker extends UploadWorker {

    PhoneVideoUploadWorker(UploadFileService service, int slot, EvidRecordBean record) {
        super(service, slot, record);
    }

    PhoneVideoUploadWorker(UploadFileService service, int slot, EvidBean bean, FileInfoBean fileInfo) {
        super(service, slot, bean, fileInfo);
    }

    /** Once recorded, the video is handed to the upload as TakeVideoActivity2 hands it. */
    @Override
    boolean dump() {
        boolean dumped = super.dump();
        // Queued after super.dump, so currentBean already carries the server's id and its file
        // rows have moved; a failed dump queues nothing.
        if (dumped) FileUtils.queueEvid(currentBean);
        return dumped;
    }

    @Override
    Observable<?> register(EvidBean bean) {
        return api().uploadOfflineVideo(bean.startTime, bean.finishTime, bean.fileSize, bean.evidName,
                bean.fileMd5, bean.getLongitude(), bean.getLatitude(), bean.address);
    }
}
