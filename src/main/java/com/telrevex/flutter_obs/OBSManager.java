/*
 * Uploads one local file to an OBS bucket and retries failed attempts. Every stage is reported as
 * a copy of the request map with a status added: 1 for progress, 5 when a response arrives, 2 for
 * success and 3 for failure. getInstance starts the first attempt at once, on a single-thread
 * executor when called from the main thread and inline otherwise. Each attempt builds its own
 * ObsClient, which cancel closes when the attempt ends. The data field marks the upload as in
 * flight for isCancel and for the scheduled retry, so an explicit cancel stops any pending retry.
 */
package com.telrevex.flutter_obs;

import app.navigator.FileUtils;
import com.telrevex.cloud.App;
import com.obs.services.ObsClient;
import com.obs.services.exception.ObsException;
import com.obs.services.model.HeaderResponse;
import com.obs.services.model.ProgressListener;
import com.obs.services.model.ProgressStatus;
import com.obs.services.model.PutObjectRequest;
import com.obs.services.model.UploadFileRequest;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class OBSManager {
    private ObsClient obsClient;
    private HashMap<String, Object> data;
    private String filePathCheckPoint;
    /**
     * Runs the first attempt when started from the main thread, and runs every delayed retry.
     */
    private ScheduledExecutorService service;

    /**
     * Off the main thread this returns only after the first attempt has finished.
     */
    public static OBSManager getInstance(HashMap<String, Object> data, String filePathCheckPoint, EventCallback callback) {
        OBSManager manager = new OBSManager();
        manager.setFilePathCheckPoint(filePathCheckPoint);
        manager.init(data, callback);
        return manager;
    }

    private void init(HashMap<String, Object> data, EventCallback callback) {
        if (FileUtils.isMainThread()) {
            if (service == null) {
                service = Executors.newSingleThreadScheduledExecutor();
            }
            service.execute(() -> uploadObs(data, callback, 0));
        } else {
            uploadObs(data, callback, 0);
        }
    }

    /**
     * 大文件分段上传
     *
     * @param bucketName       桶名称
     * @param objFullName      对象名
     * @param filePath         文件路径
     * @param progressListener 进度监听
     */
    private HeaderResponse uploadLargeFile(String bucketName, String objFullName, String filePath, ProgressListener progressListener) {
        UploadFileRequest uploadFileRequest = new UploadFileRequest(bucketName, objFullName, filePath);
        // Up to five 2 MiB parts are in flight at once, so a 25 MiB file becomes 12 full parts and
        // one 1 MiB part. Checkpointing records which parts have finished.
        uploadFileRequest.setTaskNum(5);
        uploadFileRequest.setPartSize(2 * 1024 * 1024L);
        uploadFileRequest.setEnableCheckpoint(true);
        uploadFileRequest.setProgressListener(progressListener);
        return obsClient.uploadFile(uploadFileRequest);
    }

    //request 为已重试次数，失败时最多重试到第10次
    private void uploadObs(HashMap<String, Object> data, EventCallback callback, int request) {
        // Stored so that the catch block and the scheduled retry can tell whether cancel ran
        // during this attempt.
        this.data = data;
        boolean retry = false;
        String requestId = "";
        try {
            final String endPoint = (String) data.get("endpoint");
            final String accessKey = (String) data.get("accessKey");
            final String accessSecret = (String) data.get("accessSecret");
            final String securityToken = (String) data.get("securityToken");
            String bucketName = (String) data.get("bucketName");
            String objectKey = (String) data.get("objectKey");
            final String filePath = (String) data.get("filePath");

            //缺少协议头时补全 https
            final String newEndPoint;
            if (endPoint != null && !endPoint.startsWith("http")) {
                newEndPoint = "https://" + endPoint;
            } else {
                newEndPoint = endPoint;
            }
            // endPoint与鉴权信息（AK/SK）
            obsClient = new ObsClient(accessKey, accessSecret, securityToken, newEndPoint);
            //文件不存在
            final File file = new File(filePath);
            // A missing file is reported once with status 3 and is never retried. The finally
            // block still closes the client.
            if (!file.exists()) {
                final HashMap<String, Object> result = new HashMap<>(data);
                result.put("status", 3);
                result.put("errorCode", "11119");
                result.put("errorMessage", "File not found." + filePath);
                callback.callback(result);
                return;
            }
            final ProgressListener progressListener = new ProgressListener() {
                // Starts at zero, so the first progress event is always reported.
                long lastTime = 0L;

                @Override
                public void progressChanged(ProgressStatus status) {
                    long now = System.currentTimeMillis();
                    long total = status.getTotalBytes();
                    long transferred = status.getTransferredBytes();
                    //100%
                    if (total == transferred || (now - lastTime) > 600) {
                        // Keeps two decimals of the percentage: 1,000,000 of 3,000,000 bytes gives
                        // 10,000,000,000 / 3,000,000 = 3333, and then 33.33.
                        float progress = ((int) (transferred * 10000 / total)) * 1.0f / 100;
                        lastTime = now;
                        final HashMap<String, Object> result = new HashMap<>(data);
                        result.put("progress", progress);
                        result.put("status", 1);
                        result.put("total", total);
                        result.put("transferred", transferred);
                        callback.callback(result);
                    }
                }
            };
            HeaderResponse response;
            // Files of 10,485,760 bytes or more take the multipart path; smaller ones are sent as
            // a single put.
            if (file.length() >= 10 * 1024 * 1024L) {
                response = uploadLargeFile(bucketName, objectKey, filePath, progressListener);
            } else {
                response = uploadSmallFile(bucketName, objectKey, filePath, progressListener);
            }
            requestId = response.getRequestId();
            final HashMap<String, Object> result = new HashMap<>(data);
            // Sent for every response before the status code is checked, so listeners get the
            // request id even for failures.
            result.put("status", 5);
            result.put("requestId", requestId);
            callback.callback(result);
            int statusCode = response.getStatusCode();
            if (200 == statusCode || 404 == statusCode) {
                FileUtils.log("obs upload file finish, " + objectKey + "，" + filePath + "，result" + response);
                final HashMap<String, Object> map = new HashMap<>(data);
                map.put("status", 2);
                map.put("errorMessage", "Success.Code:" + statusCode);
                map.put("requestId", requestId);
                callback.callback(map);
            } else {
                // The first call passes 0 and each retry adds one, so failures at counts 0 to 9
                // are retried. That allows up to 11 attempts before status 3 is sent.
                if (request <= 9) {
                    retry = true;
                } else {
                    final HashMap<String, Object> map = new HashMap<>(data);
                    map.put("status", 3);
                    map.put("requestId", response.getRequestId());
                    map.put("errorCode", response.getStatusCode());
                    map.put("errorMessage", response.toString());
                    callback.callback(map);
                    retry = false;
                }
            }
        } catch (Exception error) {
            FileUtils.log("obs retry: " + request + ", Error: " + error);
            if (this.data == null) {
                // cancel ran during this attempt, so the upload is neither retried nor reported.
                retry = false;
            } else if (request <= 9) {
                retry = true;
            } else {
                final HashMap<String, Object> map = new HashMap<>(data);
                map.put("status", 3);
                map.put("requestId", requestId);
                // SDK exceptions carry the service's own code and message. Any other exception is
                // reported under code 11119 with its message.
                if (error instanceof ObsException) {
                    map.put("errorCode", ((ObsException) error).getErrorCode());
                    map.put("errorMessage", ((ObsException) error).getErrorMessage());
                } else {
                    map.put("errorCode", "11119");
                    map.put("errorMessage", error.getMessage());
                }

                map.put("error", error.toString());
                callback.callback(map);
            }
        } finally {
            // Runs after every attempt, including the early return for a missing file. It closes
            // that attempt's client and clears data, and the retry branch below sets data again.
            cancel();
        }
        if (retry) {
            // Waits one second before the next attempt; the executor is created here when init ran
            // off the main thread.
            if (service == null) {
                service = Executors.newSingleThreadScheduledExecutor();
            }
            // Until then the upload is still in flight (isCancel is false); a cancel meanwhile ends it.
            this.data = data;
            service.schedule(() -> {
                // Checked when the delay ends. A cancel during the wait has cleared data, so the
                // executor shuts down and no further attempt starts.
                if (this.data != null) uploadObs(data, callback, request + 1);
                else service.shutdown();
            }, 1000, TimeUnit.MILLISECONDS);
        } else if (service != null) {
            service.shutdown();
        }
    }

    /**
     * Uploads a file under 10 MiB in one request, using the same progress listener as the
     * multipart path.
     */
    private HeaderResponse uploadSmallFile(String bucketName, String objFullName, String filePath, ProgressListener progressListener) {
        final PutObjectRequest request = new PutObjectRequest();
        request.setBucketName(bucketName);
        request.setObjectKey(objFullName);
        request.setFile(new File(filePath));
        request.setProgressListener(progressListener);
        return obsClient.putObject(request);
    }

    /**
     * 取消上传，关闭客户端并释放连接
     */
    public void cancel() {
        FileUtils.log("obs cancel，client is null " + (obsClient == null));
        // Also called from the finally block after every attempt, so the client may already be
        // null here.
        App.closeQuietly(obsClient);
        obsClient = null;
        // Clearing data marks the manager as cancelled for isCancel and getCancelKey, and it also
        // stops a pending retry.
        data = null;
    }

    public String getCancelKey() {
        // Returns null once cancel has run, even though the upload began with a path.
        return data == null ? null : (String) data.get("filePath");
    }

    public boolean isCancel() {
        // True only after cancel has run, whether from the last attempt or an explicit cancel.
        return obsClient == null && data == null;
    }

    public void setFilePathCheckPoint(String filePath) {
        this.filePathCheckPoint = filePath;
    }

    /**
     * Called on whichever thread runs the attempt; nothing here switches to the main thread.
     */
    public interface EventCallback {
        void callback(HashMap<String, Object> arguments);
    }
}
