/*
 * Runs one download off the calling thread: the map step asks the server for the evidence detail
 * and a temporary storage credential and copies the object into the evidence's folder; the result
 * posts event 10 or shows the error's message.
 */
package com.telrevex.cloud.ui.evid.upload;

import android.app.Activity;

import com.obs.services.ObsClient;
import com.telrevex.cloud.bean.EvidBean;
import com.telrevex.cloud.bean.ObsInfoBean;
import com.telrevex.cloud.http.ApiClient;
import com.telrevex.cloud.ui.EventCenter;

import java.io.File;
import java.io.InputStream;

import common.util.FileUtils;
import common.util.ToastUtils;
import io.reactivex.Observable;

/**
 * Fetches a file of a saved evidence that is missing on this phone back from object storage into
 * the evidence's folder, then asks the evidence screens to reload (event 10).
 */
public class UploadLauncher {

    public static void start(Activity activity, String fileName, String evidId, String shotId) {
        ToastUtils.show("文件下载中...");
        // The blocking calls inside download run on the thread ApiClient.applySchedulers gives the
        // work, and the result is handled where it delivers it.
        Observable.just(evidId)
                .map(id -> download(id, fileName))
                .compose(ApiClient.applySchedulers())
                .subscribe(file -> EventCenter.getInstance().post(10),
                        e -> ToastUtils.show("文件下载失败：" + e.getMessage()));
    }

    private static File download(String evidId, String fileName) throws Exception {
        EvidBean bean = UploadWorker.api().getEvidDetail("evid/detail?evidId=" + evidId).blockingFirst();
        ObsInfoBean obs = UploadWorker.api().getObsInfo(evidId, fileName).blockingFirst();
        // The folder is the screen directory plus the name getEvidDirName makes from the
        // evidence's start time; it is created if missing.
        File file = new File(new File(FileUtils.getScreenDir(), EvidBean.getEvidDirName(bean.startTime)), fileName);
        file.getParentFile().mkdirs();
        ObsClient client = new ObsClient(obs.accessKey, obs.accessSecret, obs.securityToken, obs.endpoint);
        try (InputStream in = client.getObject(obs.bucketName, obs.objectName).getObjectContent()) {
            FileUtils.copy(in, file);
        } finally {
            // The client is closed even when the copy fails, and that failure reaches the error
            // toast.
            client.close();
        }
        return file;
    }
}
