package com.telrevex.cloud.ui.evid.upload;

import com.telrevex.cloud.bean.EvidBean;
import com.telrevex.cloud.bean.EvidRecordBean;
import com.telrevex.cloud.bean.FileInfoBean;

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

    @Override
    Observable<?> register(EvidBean bean) {
        return api().uploadOfflineVideo(bean.startTime, bean.finishTime, bean.fileSize, bean.evidName,
                bean.fileMd5, bean.getLongitude(), bean.getLatitude(), bean.address);
    }
}
