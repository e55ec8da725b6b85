package app.navigator;

import com.telrevex.cloud.App;
import com.obs.services.ObsClient;
import com.obs.services.exception.ObsException;
import com.obs.services.model.CompleteMultipartUploadResult;
import com.obs.services.model.ProgressListener;
import com.obs.services.model.ProgressStatus;
import com.obs.services.model.UploadFileRequest;

import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ObsUploader {

    public HashMap<String, Object> params;
    public ObsClient obsClient;
    public ScheduledExecutorService scheduler;
    public boolean cancelled;

    /**
     * Creates a fresh uploader per upload; the returned instance can be released to close its
     * client.
     */
    public static ObsUploader startUpload(HashMap<String, Object> params, UploadCallback callback) {
        ObsUploader uploader = new ObsUploader();
        uploader.submit(params, callback);
        return uploader;
    }

    public String getEvidId() {
       return params == null ? null : (String) params.get("evidId");
    }

    public void release() {
        FileUtils.log("obs cancel，client is null " + (obsClient == null));
        App.closeQuietly(obsClient);
        obsClient = null;
        params = null;
    }

    /**
     * Stops the upload for good: the client closes, the running attempt is interrupted and no
     * retry follows.
     */
    public void cancel() {
        cancelled = true;
        release();
        if (scheduler != null)
            scheduler.shutdownNow();
    }

    /**
     * On the main thread the upload moves to a single background thread, since the network call
     * blocks. On any other thread it runs synchronously on the caller.
     */
    public final void submit(HashMap<String, Object> params, UploadCallback callback) {
        if (FileUtils.isMainThread()) {
            if (scheduler == null)
                scheduler = Executors.newSingleThreadScheduledExecutor();
            scheduler.execute(() -> runUpload(params, callback));
        } else {
            doUpload(params, callback, 0);
        }
    }

    private void runUpload(HashMap params, UploadCallback callback) {
        doUpload(params, callback, 0);
    }

    private void retryUpload(HashMap params, UploadCallback callback, int retryTimes) {
        doUpload(params, callback, retryTimes + 1);
    }

    public boolean isReleased(){
        return obsClient == null && params == null;
    }

    /**
     * Status codes sent to callback: 1 for progress, 2 for finished, 3 for final failure. Every
     * map is a copy of params tagged with type "obs".
     */
    public final void doUpload(HashMap<String, Object> params, UploadCallback callback, int retryTimes) {
        boolean toRetry = false;
        this.params = params;
        String requestId = "";
        try {
            String endpoint = (String) params.get("endpoint");
            String accessKey = (String) params.get("accessKey");
            String accessSecret = (String) params.get("accessSecret");
            String securityToken = (String) params.get("securityToken");
            String bucketName = (String) params.get("bucketName");
            String objectKey = (String) params.get("objectKey");
            String filePath = (String) params.get("filePath");

            if(endpoint != null && !endpoint.startsWith("http"))
                endpoint = "https://" + endpoint;

            // A new client is built on every attempt, because the finally block releases the
            // previous one.
            obsClient = new ObsClient(accessKey, accessSecret, securityToken, endpoint);
            UploadFileRequest request = new UploadFileRequest(bucketName, objectKey, filePath);
            // The file is split into 5 MiB parts sent by 5 parallel tasks. The checkpoint lets a
            // retry continue from completed parts instead of starting over.
            request.setTaskNum(5);
            request.setPartSize(5 * 1024 * 1024L);
            request.setEnableCheckpoint(true);
            request.setProgressListener(new ProgressListener() {
                public long lastReportTime = 0L;

                @Override
                public void progressChanged(ProgressStatus progressStatus) {
                    long currentTime = System.currentTimeMillis();
                    long total = progressStatus.getTotalBytes();
                    long transferred = progressStatus.getTransferredBytes();
                    // Progress is throttled to one report per 600 ms, except that completion
                    // (transferred equal to total) is always reported.
                    if (total == transferred || currentTime - lastReportTime > 600L) {
                        // Progress is a percentage with two decimals. For example, 2.5 MiB of 10
                        // MiB gives 2500, then 25.0.
                        int progress = (int) (transferred * 10000 / total);
                        float fgPerSent = progress * 1.0F / 100.0F;
                        lastReportTime = currentTime;
                        HashMap uploadingParams = new HashMap<>(params);
                        uploadingParams.put("progress", fgPerSent);
                        uploadingParams.put("status", 1);
                        uploadingParams.put("#@type@#", "obs");
                        uploadingParams.put("total", total);
                        uploadingParams.put("transferred", transferred);

                        callback.onResult(uploadingParams);
                    }
                }
            });
            CompleteMultipartUploadResult result = obsClient.uploadFile(request);
            requestId = result.getRequestId();
            if (200 == result.getStatusCode()) {
                FileUtils.log("obs upload file finish, " + objectKey + "，" + filePath + "，result" + result);
                HashMap uploadedParams = new HashMap<>(params);
                uploadedParams.put("status", 2);
                uploadedParams.put("#@type@#", "obs");
                uploadedParams.put("requestId", requestId);
                callback.onResult(uploadedParams);
            } else {
                // Attempts numbered 0 to 9 retry; the attempt numbered 10 reports the error
                // instead.
                if (retryTimes <= 9) {
                    toRetry = true;
                } else {
                    HashMap obsParams = new HashMap<>(params);
                    obsParams.put("#@type@#", "obs");
                    obsParams.put("status", 3);
                    obsParams.put("requestId", result.getRequestId());
                    obsParams.put("errorCode", result.getStatusCode());
                    obsParams.put("errorMessage", result.toString());
                    callback.onResult(obsParams);
                }
            }
        } catch (Exception e) {

            FileUtils.log("obs retry: " + retryTimes + ", Error: " + e);

            if (retryTimes <= 9) {
                toRetry = true;
            } else {
                HashMap obsParams = new HashMap<>(params);
                obsParams.put("#@type@#", "obs");
                obsParams.put("status", 3);
                obsParams.put("requestId", requestId);
                if (e instanceof ObsException) {
                    obsParams.put("errorCode", ((ObsException) e).getErrorCode());
                    obsParams.put("errorMessage", ((ObsException) e).getErrorMessage());
                } else {
                    // Non-OBS exceptions have no service error code, so a fixed code is reported
                    // with the exception message.
                    obsParams.put("errorCode", "11119");
                    obsParams.put("errorMessage", e.getMessage());
                }
                obsParams.put("error", e.toString());

                callback.onResult(obsParams);
            }
        } finally {
            // Runs after success, failure or retry decision, so the client is never left open
            // between attempts; the params stay while a retry is due, so the task can be cancelled.
            if (toRetry) {
                App.closeQuietly(obsClient);
                obsClient = null;
            } else {
                release();
                if (scheduler != null)
                    scheduler.shutdown();
            }
        }

        // failed attempts are retried one second later, up to ten times
        if(toRetry && !cancelled){
            if (scheduler == null)
                scheduler = Executors.newSingleThreadScheduledExecutor();
            // The retry reuses the original params argument.
            scheduler.schedule(() -> retryUpload(params, callback, retryTimes), 1000, TimeUnit.MILLISECONDS);
        }
    }

    public interface UploadCallback {
        void onResult(HashMap<String, Object> obsVo);
    }
}
