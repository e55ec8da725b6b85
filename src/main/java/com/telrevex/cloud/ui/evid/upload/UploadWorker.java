package com.telrevex.cloud.ui.evid.upload;

import android.content.ContentValues;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.obs.services.ObsClient;
import com.obs.services.model.UploadFileRequest;
import com.telrevex.cloud.App;
import com.telrevex.cloud.bean.EvidBean;
import com.telrevex.cloud.bean.EvidRecordBean;
import com.telrevex.cloud.bean.FileInfoBean;
import com.telrevex.cloud.bean.ObsInfoBean;
import com.telrevex.cloud.bean.PhotoEvidBean;
import com.telrevex.cloud.http.ApiClient;
import com.telrevex.cloud.http.ApiObserver;
import com.telrevex.cloud.http.ApiResponse;
import com.telrevex.cloud.http.ApiService2;
import com.zenvatro.log.Logger;
import com.zenvatro.table.TableDao;

import java.io.File;

import io.reactivex.Observable;

/**
 * One upload slot of UploadFileService. The job runs on the worker's own thread; results go back to
 * the service on the main thread, and the slot is always handed back through onWorkerDone.
 */
abstract class UploadWorker implements Runnable {
    /** FileInfoBean.uploaded of a file whose upload the server has confirmed. */
    static final long FILE_DONE = 9223372036854775806L;

    final UploadFileService service;
    final int slot;
    /** The offline record to dump, or null for an evidence to save. */
    final EvidRecordBean record;
    /** The one file of the evidence to upload, or null for the whole evidence. */
    final FileInfoBean fileInfo;
    EvidBean currentBean;
    private Thread thread;
    volatile boolean cancelled;
    /** Set when cancelAll, which stops the service first, freed the slot itself. */
    private volatile boolean slotFreed;

    UploadWorker(UploadFileService service, int slot, EvidBean bean, FileInfoBean fileInfo) {
        this.service = service;
        this.slot = slot;
        this.record = null;
        this.fileInfo = fileInfo;
        this.currentBean = bean;
    }

    /** The evidence of an offline record is the record's content, decrypted with the app's key. */
    UploadWorker(UploadFileService service, int slot, EvidRecordBean record) {
        this.service = service;
        this.slot = slot;
        this.record = record;
        this.fileInfo = null;
        this.currentBean = new Gson().fromJson(
                com.zenvatro.util.CryptUtils.Cipher.decrypt(record.content, App.getSecretKey()), EvidBean.class);
    }

    /** The service calls start on every busy slot whenever it dispatches, so only the first call counts. */
    void start() {
        if (thread != null) return;
        thread = new Thread(this, "upload-" + slot);
        thread.start();
    }

    void cancel() {
        slotFreed = service.isIdle();
        cancelled = true;
        if (thread != null) thread.interrupt();
    }

    @Override
    public final void run() {
        boolean hasNewTask = false;
        try {
            if (!cancelled) hasNewTask = record != null ? dump() : work();
        } catch (Exception e) {
            Logger.error(e);
        }
        final boolean changed = hasNewTask;
        if (!slotFreed) service.postToMain(() -> service.onWorkerDone(slot, currentBean, changed));
    }

    /**
     * Uploads the one file given, or the evidence's file and then saves it; answers whether an
     * evidence was saved.
     */
    boolean work() {
        return fileInfo != null ? uploadFile(fileInfo) : uploadAndSave(new File(currentBean.localPath));
    }

    /** Records the offline evidence on the server: the call made when such evidence is captured. */
    Observable<?> register(EvidBean bean) {
        throw new UnsupportedOperationException();
    }

    static ApiService2 api() {
        return ApiClient.create(ApiService2.class);
    }

    /** The data of an answer as JSON; a refused call throws the server's answer. */
    static JsonObject data(Object answer) {
        if (answer instanceof ApiResponse) {
            ApiResponse response = (ApiResponse) answer;
            if (!ApiObserver.isSuccess(response.code)) throw response;
            answer = response.data;
        }
        return answer instanceof JsonObject ? (JsonObject) answer : new JsonObject();
    }

    /**
     * Sends a file to object storage with the temporary credential that the server hands out for
     * it, reporting progress on the way.
     */
    void upload(File file, FileInfoBean info) throws Exception {
        ObsInfoBean obs = api().getObsInfo(currentBean.evidId, file.getName()).blockingFirst();
        if (cancelled) return;
        ObsClient client = new ObsClient(obs.accessKey, obs.accessSecret, obs.securityToken, obs.endpoint);
        try {
            UploadFileRequest request = new UploadFileRequest(obs.bucketName, obs.objectName, file.getPath());
            request.setPartSize(5 * 1024 * 1024L);
            request.setProgressListener(status -> {
                if (info != null) info.uploaded = status.getTransferredBytes();
                service.putProgress(currentBean.evidId, status.getTransferPercentage());
            });
            client.uploadFile(request);
        } finally {
            client.close();
        }
    }

    /** The whole evidence in one go: its file (if it has one), then the save. */
    boolean uploadAndSave(File file) {
        try {
            if (file != null) upload(file, null);
            if (cancelled) return false;
            return save();
        } catch (Exception e) {
            if (cancelled) return false;
            fail(null, e);
            String evidId = currentBean.evidId;
            service.postToMain(() -> service.onSaveFinished(evidId, false));
            return false;
        }
    }

    /**
     * One file of the evidence: its bytes, then the report that tells the server the file is
     * complete. A failed file waits three scans before it is handed out again.
     */
    boolean uploadFile(FileInfoBean info) {
        File file = new File(info.path);
        try {
            if (info.uploaded != info.total) upload(file, info);
            if (cancelled) return false;
            info.uploaded = info.total;
            api().reportFile(currentBean.evidId, file.getName(), info.total).blockingFirst();
            info.uploaded = FILE_DONE;
        } catch (Exception e) {
            if (cancelled) return false;
            info.uploaded = -3;
            fail(info, e);
        } finally {
            ContentValues values = new ContentValues();
            values.put("upload", info.uploaded);
            App.getDb().update(FileInfoBean.class, values, "evid_id=? and path=?", new String[]{info.evidId, info.path});
        }
        return false;
    }

    /**
     * Saves the uploaded evidence on the server; a local evidence comes back under the server's id,
     * which replaces the local one.
     */
    boolean save() {
        String oldId = currentBean.evidId;
        String newId = api().saveEvid(currentBean).blockingFirst().evidId;
        ContentValues values = new ContentValues();
        values.put(EvidBean.EVID_ID, newId);
        values.put(EvidBean.EVID_STATUS, EvidBean.EVID_SAVED);
        values.put(EvidBean.IS_OFFLINE, false);
        App.getDb().update(EvidBean.class, values, "evid_id=?", new String[]{oldId});
        // A saved photo leaves the photo list's rows of photos not yet saved.
        App.getDb().delete(PhotoEvidBean.class, oldId);
        currentBean.evidId = newId;
        currentBean.evidStatus = EvidBean.EVID_SAVED;
        currentBean.isOfflineEvid = false;
        service.postToMain(() -> {
            if (!oldId.equals(newId)) service.notifyEvidReplaced(oldId, newId);
            service.onSaveResult(oldId, newId, true);
        });
        return true;
    }

    /**
     * Dumps an offline record: the server records the evidence, the record goes, and the evidence
     * and its files move to the server's id.
     */
    boolean dump() {
        String oldId = record.dumpId;
        try {
            JsonObject data = data(register(currentBean).blockingFirst());
            String newId = data.has("evidId") ? data.get("evidId").getAsString() : oldId;
            TableDao db = App.getDb();
            db.beginTransaction();
            try {
                ContentValues values = new ContentValues();
                values.put(EvidBean.EVID_ID, newId);
                values.put(EvidBean.IS_OFFLINE, false);
                db.update(EvidBean.class, values, "evid_id=?", new String[]{oldId});
                ContentValues files = new ContentValues();
                files.put("evid_id", newId);
                db.update(FileInfoBean.class, files, "evid_id=?", new String[]{oldId});
                db.delete(EvidRecordBean.class, oldId);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            currentBean.evidId = newId;
            currentBean.isOfflineEvid = false;
            service.postToMain(() -> service.notifyEvidReplaced(oldId, newId));
            return true;
        } catch (Exception e) {
            fail(null, e);
            return false;
        } finally {
            service.postToMain(() -> service.clearDumping(oldId));
        }
    }

    private void fail(FileInfoBean info, Exception e) {
        Logger.error(e);
        String reason = e.getMessage() == null ? e.toString() : e.getMessage();
        String evidId = currentBean.evidId;
        service.postToMain(() -> service.recordFailReason(evidId, info, reason));
    }
}
