/*
 * Records a local video as evidence, with the length limited by free storage and by a
 * server-granted limit, then hashes, stores and uploads it. initView estimates the longest
 * possible recording from free space and starts location tracking. A record click checks location
 * and a pre-start hook, asks the server to start, then configures MediaRecorder and a one-second
 * timer. Stopping, whether by the user, onPause, a recorder info or error callback, or the hook,
 * tears down the recorder and runs uploadEvidence. That method hashes the file, saves an offline
 * record under a temporary ID, uploads the metadata and swaps in the server ID.
 */
package com.telrevex.cloud.ui.evid;

import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.cloud.App;
import com.telrevex.cloud.LocationHelper;
import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.EvidBean;
import com.telrevex.cloud.bean.EvidRecordBean;
import com.telrevex.cloud.bean.UserBean;
import com.telrevex.cloud.dialog.EvidDialogs;
import com.telrevex.cloud.dialog.MessageDialog;
import com.telrevex.cloud.http.ApiClient;
import com.telrevex.cloud.http.ApiObserver;
import com.telrevex.cloud.http.ApiResponse;
import com.telrevex.cloud.http.ApiService2;
import com.telrevex.cloud.ui.BaseActivity;
import com.telrevex.cloud.ui.EventCenter;
import com.telrevex.cloud.ui.EvidActions;
import com.telrevex.cloud.ui.evid.upload.OfflineUploader;
import com.telrevex.cloud.ui.web.MediaVideoActivity;
import com.telrevex.cloud.widget.CameraPreviewView;

import com.zenvatro.log.Logger;

import common.util.ActivityUtils;
import common.util.DateUtils;
import common.util.FileUtil;
import common.util.FileUtils;
import common.util.LogUtils;
import common.util.OfflineDumpWorker;
import common.util.PrefUtils;
import common.util.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * 说明：采集视频
 */
public class TakeVideoActivity2 extends BaseActivity {
    /**
     * Output size passed to setVideoSize in startRecorder, together with the fixed bit rate set
     * there.
     */
    private static final int VIDEO_WIDTH = 1280;
    private static final int VIDEO_HEIGHT = 720;

    private MediaRecorder recorder;
    @BindView(R.id.tv_no_location)
    View mTvNoLocationTip;
    @BindView(R.id.button_start_and_stop)
    View mBtnRecord;
    @BindView(R.id.tv_video)
    TextView mTvRecord;
    @BindView(R.id.tv_time)
    TextView textViewTime;
    @BindView(R.id.iv_carema_light)
    ImageView mCameraLight;
    @BindView(R.id.iv_carema_switch)
    ImageView mCameraSwitch;
    @BindView(R.id.tip)
    TextView mTvTimeTip;
    @BindView(R.id.camera_view)
    CameraPreviewView mCameraPreviewView;
    //当前状态距离存储空间最高可拍时间
    private int maxDuration = Integer.MAX_VALUE;
    /**
     * Set to maxDuration - 300 when recording starts, so the colour changes five minutes before
     * the limit; if maxDuration is under 300 it is negative and no tick ever matches it.
     */
    private int warnTime;//计时到达这个时间时改变计时文字颜色
    private String fileName;
    /**
     * Non-null only from startTimer until stopRecorder or onDestroy disposes it; stopRecorder
     * treats a non-null value as the sign that a recording really started, so uploadEvidence runs
     * at most once per recording.
     */
    private volatile Disposable timerDisposable;
    private OfflineDumpWorker adHelper;
    /**
     * Static so isRecording() reports across instances; it is reset in onCreate, set just before
     * recorder.start, and cleared in stopRecorder, on start failure and in onDestroy.
     */
    private static volatile boolean isRecording;
    //视频保存地址
    private String videoPath;
    private MessageDialog alertDialog;
    private LocationHelper locator;
    /**
     * Loaded from preferences in initView; it is passed to EvidActions.checkLocation and also
     * decides how onRecordClick toggles the location tip.
     */
    private boolean showNoLocationDialog = true;

    /**
     * Created lazily by initEvidence on the first digest and then reused, so a retry after an MD5
     * failure keeps the same temporary ID and name.
     */
    private EvidBean evidence;
    private String address;
    /**
     * Server timestamp converted at start; it forms the file name and is sent as the start time in
     * the upload.
     */
    private long startTime;
    private double latitude;
    private double longitude;

    /**
     * Called only from saveRemoteEvidId, after the server ID has replaced the temporary one; event
     * 10 is posted after the row is written and synced.
     */
    private void saveEvidToDb() {
        if (evidence == null) return;
        EvidBean.saveEvidBeanToDB(evidence);
        FileUtils.syncEvid(evidence);
        EventCenter.getInstance().post(10);
    }

    private void updateRecordButton(boolean start) {
        mTvRecord.setSelected(start);
        mBtnRecord.setSelected(start);
        mTvRecord.setText(start ? "结束录像" : "开始录像");
    }

    /**
     * The dialog cannot be cancelled, so its button is the only way out and always finishes;
     * exitMode true first sets result -1 (RESULT_OK), while false, used for the low-storage
     * warning, finishes with no result.
     */
    private void showAlert(CharSequence title, CharSequence msg, boolean exitMode) {
        new MessageDialog().setTitle(title)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("我知道了", (d, i) -> {
                    if (exitMode) setResult(-1);
                    finish();
                }).show(this);
    }

    /**
     * intervalRange emits 0, 1, …, maxDuration, the first value immediately and then one per
     * second; e.g. maxDuration 1020 gives 1021 ticks, the last showing 1020 seconds elapsed.
     */
    private void startTimer() {
        timerDisposable = Observable.intervalRange(0, maxDuration + 1, 0, 1, TimeUnit.SECONDS)
                .compose(ApiClient.applySchedulers())
                .subscribe(this::updateTimer);
    }

    private void startRecording() {
        if (mCameraPreviewView.getCamera() == null) {
            ToastUtils.show("相机不可用");
            return;
        }
        // Location is read once and the locator stopped here, so the evidence keeps the
        // coordinates and address from the moment of start.
        LocationHelper.LocationInfo locate = locator.getLocation();
        longitude = locate.getLongitude();
        latitude = locate.getLatitude();
        address = locate.getAddress();
        locator.stop();
        // The recorder starts only after the server confirms; the button stays disabled from
        // onStart to onFinish, so a second click cannot send a second request.
        ApiClient.create(ApiService2.class).startRecord().compose(ApiClient.applySchedulers()).subscribe(new ApiObserver<com.google.gson.JsonObject>() {

            private void onStartConfirmed(long timestamp) {
                warnTime = maxDuration - 300;
                updateRecordButton(true);
                startTime = DateUtils.toTimestamp(timestamp);
                // Both startRecorder and initEvidence rebuild the .mp4 path from fileName, so it
                // must be set before startRecorder runs.
                fileName = "xjlx" + common.util.DateUtils.format("yyyyMMddHHmmss", startTime);
                startRecorder();
            }

            @Override
            public void onStart() {
                mBtnRecord.setEnabled(false);
                showLoading("请稍后...");
            }

            @Override
            public void onFinish() {
                hideLoading();
                mBtnRecord.setEnabled(true);
            }

            @Override
            public void onError(int i, String s) {
                if (!EvidActions.handleError(getActivity(), i, 8011))
                    super.onError(i, s);
            }

            @Override
            public void onSuccess(com.google.gson.JsonObject json) {
                int maxTime = (int) getNumber(json, "maxRecordingTime");
                long timestamp = (long) getNumber(json, "timestamp");
                Logger.debug("", maxDuration, maxTime);
                // The smaller limit always wins. E.g. a local estimate of 6120 s with a server
                // limit of 3600 s caps maxDuration to 3600 and starts at once; a local 1020 s with
                // a server 3600 s warns with 1020 s, and choosing to continue keeps 1020.
                if (maxDuration >= maxTime) {
                    maxDuration = maxTime;
                    onStartConfirmed(timestamp);
                } else {
                    new MessageDialog().setTitle("温馨提示").setMessage(String.format
                            ("当前剩余存储空间预计可拍摄%s的时长，可能会导致证据文件丢失，您是否继续操作？", DateUtils.formatDuration(maxDuration)))
                            .setPositiveButton("继续", (d, i) -> onStartConfirmed(timestamp))
                            .setNegativeButton("退出", (d, i) -> finish())
                            .show(getActivity());
                }
            }
        });
    }

    private void stopRecording() {
        stopRecorder(true);
    }

    private void stopRecorder(boolean upload) {
        // While the timer text still reads 00:00:00, i.e. within about the first second, a stop
        // request is ignored and recording continues.
        if (!isRecording) return;
        Logger.debug("stop video...");
        if (textViewTime != null && TextUtils.equals(textViewTime.getText
                (), "00:00:00")) return;
        // Cleared before teardown, so re-entrant calls from recorder callbacks or onPause return
        // at the first guard.
        isRecording = false;
        if (mBtnRecord != null) mBtnRecord.setEnabled(false);
        if (recorder != null) {
            try {
                // Listeners are removed before stop so nothing raised during teardown re-enters
                // handleRecorderError; stop can throw, which is only logged, and the finally block
                // drops the recorder either way.
                recorder.setPreviewDisplay(null);
                recorder.setOnInfoListener(null);
                recorder.setOnErrorListener(null);
                recorder.stop();
                recorder.reset();
                recorder.release();
            } catch (Throwable throwable) {
                FileUtil.appendLog(this, Logger.getStackTrace(throwable));
            } finally {
                recorder = null;
            }
        }

        // The flag does not skip the upload; it only decides whether the saved dialog appears
        // after a successful upload.
        if (timerDisposable != null) {
            timerDisposable = EventCenter.dispose(timerDisposable);
            uploadEvidence(upload);
        }
    }

    /**
     * Returns finish time and size read from evidence after OfflineUploader.save, or null on an
     * empty MD5; UI work is posted with runOnUiThread because this runs inside the Observable
     * body.
     */
    @WorkerThread
    private long[] digestRecordedFile() {
        File file = new File(videoPath);
        String md5 = com.zenvatro.util.HashUtil.Md5.getFileMd5(file);
        if (TextUtils.isEmpty(md5)) {
            FileUtil.appendLog(this, file.getName() + " digest md5 failure...");
            runOnUiThread(() -> showUploadError("文件MD5计算失败，证据不可用"));
            // A null result makes the emitter complete without a value, so no upload request is
            // made; the retry dialog reruns uploadEvidence.
            return null;
        }
        initEvidence();
        evidence.fileMd5 = md5;
        evidence.isOfflineEvid = true;
        OfflineUploader.save(evidence);
        return new long[]{evidence.finishTime, evidence.fileSize};
    }

    private void updateLocation(@Nullable LocationHelper.LocationInfo info) {
        // A null argument comes from refreshLocation, so the locator's last reading is used;
        // location counts as found only when both latitude and longitude are above 0.
        if (info == null && locator != null) info = locator.getLocation();
        toggleNoLocationTip(info != null && info.getLatitude() > 0 && info.getLongitude() > 0);
    }

    private void toggleNoLocationTip(boolean found) {
        // Without the tip view, a missing location falls back to a toast, which is skipped while
        // the activity is finishing or destroyed.
        if (mTvNoLocationTip == null) {
            if (!found) {
                if (!isFinishing() && !isDestroyed()) ToastUtils.show(R.string.no_location);
            }
        } else mTvNoLocationTip.setVisibility(found ? View.INVISIBLE : View
                .VISIBLE);
    }

    private void onRecordClick(boolean back) {
        if (!mBtnRecord.isEnabled()) return;
        // While recording, both the back button and the record button ask for confirmation;
        // closing that dialog by any button re-enters full screen.
        if (isRecording) {
            new MessageDialog().setTitle("本地录像").setMessage("是否结束录像？")
                    .setOnDismissListener(d -> enterFullScreen())
                    .setPositiveButton(null, (d, i) -> stopRecording())
                    .show(this);
        } else if (back) finish();
        else {
            // A non-null dialog from checkLocation ends this click; startRecording is handed to it
            // as the callback.
            alertDialog = EvidActions.checkLocation(locator, showNoLocationDialog, alertDialog, null,
                    this::startRecording);
            // When dialogs are allowed, the tip hides if no dialog was needed; otherwise it
            // follows the current latitude.
            toggleNoLocationTip(showNoLocationDialog ? alertDialog == null : locator != null &&
                    locator.getLocation().getLatitude() > 0);
            if (alertDialog != null) return;
            // From an idle click, recording starts only through the callback of adHelper's
            // pre-start check.
            if (adHelper != null) adHelper.checkBeforeStart(this, this::startRecording);
        }
    }

    /**
     * The pipeline runs in this order: digest and offline save, then the server upload, then the
     * ID swap in saveRemoteEvidId, then the observer. back is true after a user stop, an unknown
     * recorder error or a retry.
     */
    private void uploadEvidence(boolean back) {
        showLoading("数据处理中。。。");
        Observable.create((ObservableEmitter<long[]> e) -> {
            final long[] info = digestRecordedFile();
            if (info != null) {
                EvidActions.onEvidDigested();
                e.onNext(info);
            }
            e.onComplete();
        }).flatMap(t -> {
            // t[0] is the finish time and t[1] the file size from digestRecordedFile.
            return ApiClient.create(ApiService2.class).uploadOfflineVideo(startTime,
                    t[0], t[1], evidence.evidName,
                    evidence.fileMd5, evidence.getLongitude(),
                    evidence.getLatitude(), evidence.address);
        }).map(this::saveRemoteEvidId)
                .doOnError(e -> {
                })
                .compose(ApiClient.applySchedulers())
                .subscribe(new ApiObserver<Object>() {
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        hideLoading();
                    }

                    @Override
                    public void onError(int errno, String msg) {
                        // Any upload failure ends the activity with RESULT_OK through the
                        // exit-mode alert; the offline record was already saved by the digest
                        // step.
                        showAlert("证据存储出错", msg, true);
                    }

                    @Override
                    public void onSuccess(Object evid) {
                        hideLoading();
                        EventCenter.getInstance().post(12, 6);
                        // The result is set before the file checks, so the caller sees RESULT_OK
                        // on every success branch.
                        setResult(-1);
                        boolean videoExist = FileUtil.exists(evidence.localPath);
                        // When the checks pass and back is false, the activity stays open here;
                        // after an auto-finish, the delayed alert from handleRecorderError
                        // finishes it.
                        if (videoExist && evidence.checkDurationWithLength()) {
                            if (back) {
                                Dialog dialog = new EvidDialogs.SavedDialog(getActivity());
                                dialog.setOnDismissListener(d -> finish());
                                dialog.show();
                            }
                        } else {
                            new MessageDialog().setMessage(videoExist ? "为确保您录制的视频文件无异常，请先预览证据" :
                                    "经检测您录制的视频文件异常，请先预览证据")
                                    .setPositiveButton("去预览", null)
                                    .setOnDismissListener(di -> {
                                        MediaVideoActivity.startForResult(getActivity(),
                                                evidence.localPath, 1);
                                        finish();
                                    }).show(getActivity());
                        }
                    }
                });
    }

    private void startRecorder() {
        // Android's MediaRecorder state machine requires this call order: camera unlock, sources,
        // output format, size and encoders, prepare, then start; reordering makes the calls throw
        // IllegalStateException.
        final Camera camera = mCameraPreviewView.getCamera();
        if (camera == null) {
            ToastUtils.show("相机启动失败，请确认是否开启了相机权限");
            return;
        }
        int rate = mCameraPreviewView.getFrameRate();
        camera.setDisplayOrientation(90);//视频旋转90
        camera.unlock();
        // Any leftover recorder is released before a new one takes the camera.
        if (recorder != null) {
            recorder.stop();
            recorder.reset();
            recorder.release();
        }
        recorder = new MediaRecorder();
        recorder.setCamera(camera);
        videoPath = new File(FileUtils.getVideoDir(), fileName + ".mp4").getAbsolutePath();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            // The limit is in milliseconds, e.g. 1020 s becomes 1,020,000 ms; reaching it raises
            // info 800, handled in handleRecorderError.
            recorder.setMaxDuration(maxDuration * 1000);
            recorder.setOutputFile(videoPath);
            recorder.setVideoSize(VIDEO_WIDTH, VIDEO_HEIGHT);//设置视频大小
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);//音频编码
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);//视频编码
            // 4,608,000 bit/s is 576,000 bytes per second, about 33 MiB of video per minute, below
            // the 60 MiB per minute budget used in initView.
            recorder.setVideoEncodingBitRate(4608000);
            recorder.setPreviewDisplay(mCameraPreviewView.getSurfaceHolder().getSurface());

            // The back camera gets a 90° hint and any other camera gets 270°.
            recorder.setOrientationHint(mCameraPreviewView.isBackCamera() ? 90 : 270);

            recorder.setVideoFrameRate(rate);
            recorder.prepare();
        } catch (IOException e) {
            LogUtils.record("init Video P: " + e.getMessage());
            handleRecorderError(0);
            return;
        }
        recorder.setOnInfoListener(this::onRecorderInfo);
        recorder.setOnErrorListener(this::onRecorderError);
        // Set before start so callbacks fired during start see an active recording; it is reset if
        // start throws.
        isRecording = true;
        try {
            recorder.start();
        } catch (Exception e) {
            isRecording = false;
            LogUtils.record("take video account:" + App.getAccount().userAccount + ",max duration:" +
                    maxDuration + ",rate:" + rate);
            LogUtils.record("init Video S: " + e.getMessage());
            handleRecorderError(0);
            return;
        }
        // Camera switching is hidden for the rest of the recording, since the recorder holds the
        // current camera.
        mCameraSwitch.setVisibility(View.GONE);
        mTvTimeTip.setVisibility(View.GONE);
        startTimer();
    }

    public static boolean isRecording() {
        return isRecording;
    }

    private void showUploadError(String msg) {
        new MessageDialog().setMessage(msg).setCancelable(false)
                .setPositiveButton("重试", (d, i) -> uploadEvidence(true)).show(getActivity());
    }

    private void handleRecorderError(int what) {
        // 0 is the local code for a prepare or start failure; both recorder listeners feed this
        // switch, so an info code of 1 also takes the unknown-error branch, and any other code is
        // ignored.
        switch (what) {
            case 0://录像启动失败
                ToastUtils.show("手机录像启动失败。。。");
                finish();
                break;

            case MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN://1
                stopRecording();
                ToastUtils.show("手机录像失败。。。");
                break;
            case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED://800
            case MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED://801
                // The recording is still uploaded, without the saved dialog; the alert posted 500
                // ms later finishes with RESULT_OK.
                stopRecorder(false);
                String sx;
                if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED)
                    sx = "已达到最大录制时间,自动完成录制";
                else
                    sx = "已达到最大录制空间,自动结束录制";
                mBtnRecord.postDelayed(() -> showAutoFinish(sx), 500L);
                break;
        }
    }

    private void showAutoFinish(String msg) {
        showAlert("自动完成", msg, true);
    }

    private void onRecorderInfo(MediaRecorder mr, int what, int extra) {
        Logger.info("mMediaRecorder info", what, extra);
        LogUtils.record("init Video I: " + what + "," + extra + "," + videoPath);
        handleRecorderError(what);
    }

    private void onRecorderError(MediaRecorder mr, int what, int extra) {
        Logger.error("mMediaRecorder err", what, extra);
        LogUtils.record("init Video E: " + what + "," + extra + "," + videoPath);
        handleRecorderError(what);
    }

    private void initEvidence() {
        // Runs once per activity; the temporary ID is "tmp" plus the file name without .mp4, and
        // type 6 marks a video evidence.
        if (evidence != null) return;
        evidence = new EvidBean();
        File file = new File(FileUtils.getVideoDir(), fileName + ".mp4");
        evidence.evidName = file.getName().replace(".mp4", "");
        evidence.evidId = "tmp"+evidence.evidName;
        evidence.evidType = 6;
        evidence.localPath = file.getPath();
        evidence.startTime = startTime;
        evidence.lon = String.valueOf(longitude);
        evidence.lat = String.valueOf(latitude);
        evidence.address = address;
        UserBean loginInfo = App.getAccount();
        if (loginInfo != null) {
            evidence.userId = loginInfo.userId;
            evidence.orgId = loginInfo.orgId;
            evidence.setOrgName(loginInfo.getOrgName());
        }
    }

    @Override
    public boolean hasTitleBar() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.take_video_activity2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enterFullScreen();
        // Reset because the static flag outlives any earlier instance.
        isRecording = false;
        adHelper = new OfflineDumpWorker(this);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        showNoLocationDialog = PrefUtils.getBoolean("file_common", "showNoLocationDialog", true);
        long size = FileUtils.getAvailableSize();
        Logger.debug("available size:", Formatter.formatFileSize(this, size));
        // Below 1 GiB free the warning finishes the activity, and no locator is created.
        if (size < 1024L * 1024L * 1024L) {
            showAlert("温馨提示", "当前剩余存储空间严重不足，不能使用本地录像功能", false);
        } else {
            //按每分钟约60MB估算可录制的秒数
            size = size / (30 * 1024L * 2048L) * 60L;
            // The divisor 30*1024*2048 is 62,914,560 bytes (60 MiB), giving 60 s per 60 MiB.
            // Truncation comes first, so 6 GiB gives 102 × 60 = 6120 s, and exactly 1 GiB gives 17
            // × 60 = 1020 s.
            maxDuration = size > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) size;
            // The tip shows only under 24 hours: minutes below an hour, otherwise whole hours
            // capped at 2 in the label only. E.g. 1020 s shows 17 minutes and 6120 s shows 1 hour.
            if (maxDuration != Integer.MAX_VALUE && size < 24 * 3600) {
                String sx;
                if (size < 3600) sx = size / 60 + "分钟";
                else sx = (size / 3600 > 2 ? 2 : size / 3600) + "小时";
                mTvTimeTip.setText("最长录制" + sx);
                mTvTimeTip.setVisibility(View.VISIBLE);
            }
            locator = new LocationHelper();
            locator.start(this, this::updateLocation);
            // Re-checks the location a second later in case the first callback has not arrived.
            mTvNoLocationTip.postDelayed(this::refreshLocation, 1000);
        }

        mCameraPreviewView.setCameraRate(3);
    }

    private void stopRecordingSilently() {
        stopRecorder(false);
    }

    private void refreshLocation() {
        updateLocation(null);
    }

    private void updateTimer(Long aLong) throws Exception {
        // The tick value is the number of seconds elapsed, and it is compared to warnTime after
        // unboxing.
        textViewTime.setText(DateUtils.formatDuration(aLong.intValue()));
        if (aLong == warnTime) {
            textViewTime.setTextColor(0xffdc143c);
        }
        if (adHelper != null) {
            // On each tick the hook may end the recording, which still uploads but shows no saved
            // dialog.
            adHelper.checkDuringRecord(getActivity(), this::stopRecordingSilently);
        }
    }

    @OnClick({R.id.iv_carema_light, R.id.button_start_and_stop, R.id.iv_carema_switch, R.id
            .ivBack})
    void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_carema_light:
                mCameraLight.setImageResource(mCameraPreviewView.toggleFlash() ? R.mipmap
                        .img_flash_light_turn_on : R.mipmap.img_flash_light_turn_up);
                break;
            case R.id.button_start_and_stop:
                onRecordClick(false);
                break;
            case R.id.iv_carema_switch:
                mCameraPreviewView.switchCamera();
                break;
            case R.id.ivBack:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        onRecordClick(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the foreground ends and uploads the recording, apart from the first-second case
        // handled in onDestroy.
        stopRecording();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adHelper = ActivityUtils.recycle(this, adHelper);
        if (locator != null) locator.stop();
        // A recording left within its first second is not stopped in onPause; its recorder still
        // holds the camera and microphone, so it is released here, without an upload.
        if (recorder != null) {
            isRecording = false;
            timerDisposable = EventCenter.dispose(timerDisposable);
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                FileUtil.appendLog(this, Logger.getStackTrace(e));
            }
            recorder.release();
            recorder = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // After mapping, 202 triggers autofocus and 203 acts like a tap on the record button; back
        // is swallowed while the preview reports the screen locked.
        keyCode = EvidActions.mapKeyCode(keyCode);
        if (keyCode == 202) {
            mCameraPreviewView.autoFocus(null);
            return true;
        } else if (keyCode == 203) {
            onClick(mBtnRecord);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK && mCameraPreviewView.isScreenLocked()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private ApiResponse saveRemoteEvidId(ApiResponse response) throws Exception {
        //服务器保存成功. 替换本地ID为服务器ID
        if (ApiObserver.isSuccess(response.code)) {
            String localEvidId =  evidence.evidId;
            App.getDb().delete(EvidBean.class, localEvidId);
            App.getDb().delete(EvidRecordBean.class, localEvidId);
            evidence.evidId = ApiObserver.getString((com.google.gson.JsonObject) response.data, "evidId");
            //标记非离线证据
            evidence.isOfflineEvid = false;
            saveEvidToDb();
        }
        return response;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to the locator only when one was created in initView.
        if (locator != null) locator.onActivityResult(this, requestCode, resultCode, data);
    }
}
