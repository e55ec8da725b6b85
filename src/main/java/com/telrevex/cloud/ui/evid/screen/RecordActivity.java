/*
 * Runs one screen-recording evidence session from start to finish. It shows a numbered instruction
 * list and estimates the longest recording from free storage. It checks overlay permission and the
 * system location switch, then asks the server to open a session and drives a ScreenRecorder
 * subclass bound to ScreenRecordService. When the recorder reports the end, its result map is
 * turned into the shared evid record, sent to the server and saved locally, then the user previews
 * the video. The preview length is reported before the detail screen opens. The evid field links
 * these steps: it is created by the start request, filled at the end, read by preview, and kept
 * across recreation through the saved-state bundle.
 */
package com.telrevex.cloud.ui.evid.screen;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.cloud.App;
import com.telrevex.cloud.LocationHelper;
import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.EvidBean;
import com.telrevex.cloud.bean.EvidShotBean;
import com.telrevex.cloud.bean.ScreenEndBean;
import com.telrevex.cloud.bean.UserBean;
import com.telrevex.cloud.dialog.MessageDialog;
import com.telrevex.cloud.http.ApiClient;
import com.telrevex.cloud.http.ApiObserver;
import com.telrevex.cloud.http.ApiResponse;
import com.telrevex.cloud.http.ApiService2;
import com.telrevex.cloud.ui.BaseActivity;
import com.telrevex.cloud.ui.EventCenter;
import com.telrevex.cloud.ui.EvidActions;
import com.telrevex.cloud.ui.RootActivity;
import com.telrevex.cloud.ui.evid.detail.EvidDetailHelper;
import com.telrevex.cloud.ui.web.MediaVideoActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.zenvatro.log.Logger;
import com.zenvatro.widget.BaseRecyclerAdapter;
import com.zenvatro.widget.LinearLayoutManager;
import com.zenvatro.widget.RecyclerHolder;

import recorder.screen.sdk.core.ScreenRecorder;

import common.util.ActivityUtils;
import common.util.DateUtils;
import common.util.FileUtil;
import common.util.FileUtils;
import common.util.PrefUtils;
import common.util.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class RecordActivity extends BaseActivity {

    /**
     * Bundle keys written in onSaveInstanceState and read back in onRestoreInstanceState.
     */
    private static final String KEY_MIC_OPEN = "mIsMicOpen";
    private static final String KEY_EVID_BEAN = "evidBean";
    /**
     * Request codes that let onActivityResult tell apart the location-settings, overlay-settings
     * and video-preview returns.
     */
    private static final int REQUEST_LOCATION_SETTINGS = 1122;
    private static final int REQUEST_OVERLAY_PERMISSION = 1123;
    private static final int REQUEST_PREVIEW = 100;
    private static final boolean DEBUG = false;

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    @BindView(R.id.shot_num)      /** 已录张数 */
    TextView mTvNum;

    @BindView(R.id.time)     /** 已录时长 */
    TextView mTvTime; 

    @BindView(R.id.tv_org)    /** 组织名称 */
    TextView mTvOrg;

    @BindView(R.id.fl_record_recording)   /** 查看正在录制中状态的布局 */
    View mFlRecording;

    @BindView(R.id.rl_record_start)  /** 查看准备开始录制状态的布局 */
    View mRlRecording;

    @BindView(R.id.btn_startShot)
    View btnStart;

    /**
     * Shown while no usable location is known; setLocationTipVisible toggles it.
     */
    @BindView(R.id.tv_no_location)
    View mTvNoLocationTip;

    @BindView(R.id.sw_btn_record_mic_state)
    ImageView mSwBtnMicState;

    @BindView(R.id.tip)
    TextView mTvTimeTip;

    /**
     * Created once by startLocationTracking, stopped when the start request is sent, and stopped
     * and cleared in onDestroy.
     */
    private LocationHelper locationHelper;
    private boolean micOpen = false;   /** 麦克风声音是否开启的状态标识 */
    /**
     * Read from preferences (default true); decides how checkStartConditions judges whether a
     * location is present, and is passed on to EvidActions.checkLocation.
     */
    private boolean showNoLocationTip = true;
    /**
     * Storage-based estimate from initView, compared with the server's maxRecordingTime before
     * recording starts.
     */
    private int remainingRecordSeconds;
    /**
     * Null until the start request succeeds, unless restored from the bundle; the end, abort and
     * preview paths all read it.
     */
    private EvidBean evid;  /** 存储返回的信息对象 */
    /**
     * Bound to ScreenRecordService in onCreate and replaced by a fresh instance in
     * startRecordingRequest when the service is not running; its callbacks drive this screen's UI.
     */
    private RecordCallback recorder;
    /**
     * Holds the dialog returned by EvidActions.checkLocation; null means nothing is pending and
     * the start request may go ahead at once.
     */
    private MessageDialog permissionDialog;   /** 判断权限是否符合条件的有关对象 */

    /**
     * Both actions registered in onCreate arrive here, but only the manager action leads to work;
     * it opens the folder holding the current recording's files.
     */
    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null
                    && intent.getAction() != null
                    && "com.telrevex.cloud.screen_manager.action".equals(intent.getAction())) {
                // The folder is the parent of the screen video file; with no evid yet there is
                // nothing to open.
                File photoDir = evid == null ? null : evid.getScreenAbsolutePath().getParentFile();
                if (photoDir != null && photoDir.exists()) {
                    ShotManagerActivity.start(getActivity(), photoDir.getPath());
                }
            }
        }
    };

    @Override
    public void onCreate(@io.reactivex.annotations.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding early lets the recorder's callbacks reach this screen, including onRecordResume
        // when a recording is already running.
        recorder = new RecordCallback();
        recorder.bind(this, ScreenRecordService.class);
        setMicOpen(true);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.telrevex.cloud.screen_end.action");
        filter.addAction("com.telrevex.cloud.screen_manager.action");
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(screenReceiver, filter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.record_activity;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The evid field is replaced only when the bundle holds a non-null bean, so a missing
        // saved value keeps whatever is already set.
        setMicOpen(savedInstanceState.getBoolean(KEY_MIC_OPEN));
        EvidBean savedEvid = (EvidBean) savedInstanceState.getSerializable(KEY_EVID_BEAN);
        if (savedEvid != null) {
            evid = savedEvid;
        }
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

        // The screen starts in the ready-to-start layout; showRecordingPanel switches it when
        // recording begins.
        showIdleState();

        mTvOrg.setText(getString(R.string.cur_org, App.getAccount().orgInfo.orgName));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(new RecordAdapter());

        showNoLocationTip = PrefUtils.getBoolean("file_user", "showNoLocationDialog", true);

        // 1073741824 bytes is 1 GiB; below that the alert finishes the screen when dismissed,
        // without RESULT_OK because showAlert gets false.
        long availableBytes = FileUtils.getAvailableSize();
        Logger.debug("available size:", Formatter.formatFileSize(this, availableBytes));
        if (availableBytes < 1073741824L) {
            showAlert("温馨提示", "当前剩余存储空间严重不足，不能使用录屏功能", false);
        } else {
            // 按每分钟约30MB估算可录制的秒数
            long maxRecordSeconds = (availableBytes / (30 * 1024 * 1024)) * 60;
            // Clamped so the estimate fits the int field.
            remainingRecordSeconds = maxRecordSeconds > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) maxRecordSeconds;
            // The tip only appears when the estimate is under 24 hours; the hour figure shown is
            // never more than 2.
            if (remainingRecordSeconds != Integer.MAX_VALUE && maxRecordSeconds < 24 * 3600) {
                String maxRecordStr = maxRecordSeconds < 3600 ? (maxRecordSeconds / 60) +
                        "分钟" : (maxRecordSeconds / 3600 > 2 ? 2 : maxRecordSeconds / 3600) +
                        "小时";
                mTvTimeTip.setText("最长录制" + maxRecordStr);
                mTvTimeTip.setVisibility(View.VISIBLE);
            }
        }
        startLocationTracking();
    }

    /**
     * @return 是否跳转开启系统的定位开关
     */
    private boolean showLocationPromptIfNeeded() {
        if (!FileUtil.isLocationEnabled(this)) {
            new MessageDialog()
                    .setTitle("提示")
                    .setMessage("是否开启位置信息?")
                    .setPositiveButton("去开启", this::openLocationSettings)
                    .show(this);
            return true;
        }
        return false;
    }

    /**
     * 跳转开启定位的系统设置
     *
     * @param dialog 弹框
     * @param which  哪一个选项
     */
    private void openLocationSettings(DialogInterface dialog, int which) {
        // onActivityResult does not look at the result code; it re-reads the location switch
        // instead.
        startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_LOCATION_SETTINGS);
    }

    private void startLocationTracking() {
        // Only one helper is ever started; a finishing or missing activity skips tracking.
        if (getActivity() == null || getActivity().isFinishing() || locationHelper != null) return;

        locationHelper = new LocationHelper();
        locationHelper.start(getActivity(), this::onLocationReceived);
        // A one-second delayed re-read updates the tip from the helper's stored location even if
        // no callback has arrived yet.
        mTvNoLocationTip.postDelayed(this::refreshLocation, 1000);
    }

    private void refreshLocation() {
        // Passing null makes onLocationReceived read the helper's last known location.
        onLocationReceived(null);
    }

    /**
     * A location counts as valid only when both latitude and longitude are strictly above zero, so
     * zero or negative coordinates show the no-location tip.
     */
    private void onLocationReceived(LocationHelper.LocationInfo locationInfo) {
        if (locationInfo == null && locationHelper != null) {
            locationInfo = locationHelper.getLocation();
        }
        final boolean valid = locationInfo != null && locationInfo.getLatitude() > 0 && locationInfo.getLongitude() > 0;
        setLocationTipVisible(valid);
    }

    /**
     * 处理录屏结束后回调的信息
     *
     * @param infoMap 传递过来的回调函数里的参数
     */
    private void handleRecorderError(Map<String, Object> infoMap) {
        Double value = (Double) ScreenRecorder.getValue(infoMap, "code");   /** 从回调参数中获取到对应的code对象 */
        int code = value == null ? 0 : value.intValue();   /** 获取code对象的整型变量值 */

        // Codes 14 and 15 abort the session: the user sees why, the local record and the whole
        // folder around the video are deleted, and a report is sent. Any other code takes the
        // upload path below.
        if (code == 14 || code == 15) { //wifi 14 , vpn  15
            Boolean param = code == 14;
            new MessageDialog()
                    .setTitle("录屏终止")
                    .setMessage(param ? "系统检测到您在录屏过程中开启了WiFi，系统已终止录屏。" : "系统检测到您在录屏过程中开启了VPN，系统已终止录屏。")
                    .setOnDismissListener(dialog -> finishOnDismiss(dialog))
                    .show(getActivity());

            FileUtil.onRecordAborted(getActivity());

            // Depends on evid being set by startRecordingRequest or restored from the bundle
            // before the recording ended.
            evid.isOfflineEvid = false;
            EvidDetailHelper.of(evid).delete(false);
            String videoPath = (String) ScreenRecorder.getValue(infoMap, "file");
            File videoFile = new File(videoPath);
            File parentFile = videoFile.getParentFile();
            // Deleting the parent folder removes every file stored beside the video for this
            // recording, not just the video.
            FileUtils.deleteDir(parentFile, true);
            FileUtil.report(getActivity(), String.format(Locale.CHINA, "account:%s, file:%s, length: %d, 终止录屏, 原因录制中开启了%s, evidName:%s, evidId:%s", App.getAccount().userAccount, videoFile.getName(), videoFile.length(), code == 14 ? "wifi" : "vpn", evid.evidName, evid.evidId));
        } else {
            // Upload path: on subscription the map is copied into evid, the end request is sent,
            // and a success code saves the record locally. ApiObserver then routes the response to
            // onSuccess or onError. An exception thrown while building evid ends the stream with
            // an error instead of crashing.
            Observable
                    .<EvidBean>create(emitter -> buildEvidFromFile(infoMap, emitter))
                    .flatMap(evidBean -> ApiClient.create(ApiService2.class).endScreenEvid(ScreenEndBean.fromEvidBean(evidBean)))
                    .map(o -> {
                        return handleUploadResponse(o);
                    })
                    .compose(ApiClient.applySchedulers())
                    .subscribe(new ApiObserver<Object>() {
                        // Keeps the recording by saving it locally, clears auto-login and the
                        // stored password, and offers only a relaunch of RootActivity.
                        @Override
                        protected void onLoginConflict() {
                            //存储到数据库
                            saveAndNotify();
                            //弹窗提示
                            Activity activity = App.getTopActivity();
                            PrefUtils.putBoolean("file_user", "isAutomaticLogin", false);
                            PrefUtils.putString("file_user", "loginPassword", "");
                            new MessageDialog()
                                    .setTitle("取证失败")
                                    .setMessage("失败原因：您的账号正在另一台设备登录，本次取证不产生费用")
                                    .setCancelable(false)
                                    .setPositiveButton(null, (dialog, which) -> RootActivity.launch(activity, 3))
                                    .show(activity);
                        }

                        @Override
                        public void onError(int code, String msg) {
                            // Only this exact server message closes the screen. Any other error
                            // offers a retry that reruns handleRecorderError with the same map.
                            // Because fileMd5 is already set, the retry skips hashing the video
                            // again.
                            if ("参数不完整".equals(msg)) {
                                new MessageDialog()
                                        .setTitle("取证失败")
                                        .setMessage("失败原因：" + msg)
                                        .setOnDismissListener(dialog -> closeActivity(dialog))
                                        .show(RecordActivity.this.getActivity());
                            } else {
                                new MessageDialog()
                                        .setTitle("证据存储失败")
                                        .setMessage("失败原因：" + msg)
                                        .setCancelable(false)
                                        .setPositiveButton("重试", (dialog, which) -> retryStore(infoMap, dialog, which))
                                        .setNegativeButton("取消", (dialog, which) -> cancelStore(dialog, which))
                                        .show(RecordActivity.this.getActivity());
                            }
                        }

                        @Override
                        public void onFinish() {
                            RecordActivity.this.hideLoading();
                        }

                        @Override
                        public void onStart() {
                            RecordActivity.this.showLoading("数据上报中...");
                        }

                        @Override
                        public void onSuccess(Object bean) {
                            // Also posted by saveAndNotify, so listeners hear the same event
                            // whether the upload succeeded or the record was only stored locally.
                            EventCenter.getInstance().post(12, 15);

                            setResult(RESULT_OK);
                            showIdleState();

                            // Both branches end in MediaVideoActivity under REQUEST_PREVIEW. When
                            // the file is missing or fails the duration check, the user is first
                            // warned, and the preview opens when the dialog is dismissed.
                            if (FileUtil.exists(evid.localPath) && evid.checkDurationWithLength()) {
                                MediaVideoActivity.startForResult(RecordActivity.this.getActivity(), evid.getScreenAbsolutePath().getPath(), REQUEST_PREVIEW);
                            } else {
                                new MessageDialog()
                                        .setMessage("经检测您录制的视频文件异常，请先预览证据")
                                        .setSingleButton("去预览", null)
                                        .setOnDismissListener(dialog -> openPreview(dialog))
                                        .show(RecordActivity.this.getActivity());
                            }
                        }

                        private void closeActivity(DialogInterface dialog) {
                            RecordActivity.this.finish();
                        }

                        private void openPreview(DialogInterface dialogInterface) {
                            MediaVideoActivity.startForResult(RecordActivity.this.getActivity(), evid.getScreenAbsolutePath().getPath(), REQUEST_PREVIEW);
                        }


                        private void retryStore(Map<String, Object> infoMap, DialogInterface dialog, int which) {
                            handleRecorderError(infoMap);
                        }

                        // Cancelling saves the record with isOfflineEvid still true, because only
                        // a successful end response clears it in handleUploadResponse.
                        private void cancelStore(DialogInterface dialog, int which) {
                            saveAndNotify();
                            RecordActivity.this.finish();
                        }

                        private void saveAndNotify() {
                            saveEvidence(evid); //存储数据
                            EventCenter.getInstance().post(12, 15);
                        }
                    });
        }
    }

    /**
     * Copies the recorder's result map (keys startTime, endTime, file, array, report) into evid
     * and emits it once. Example: startTime 1000000 and endTime 1125500 ms give 125 seconds for
     * formatDuration, because the division truncates.
     */
    private void buildEvidFromFile(Map<String, Object> infoMap, ObservableEmitter<EvidBean> emitter) throws Exception {
        UserBean user = App.getAccount();
        evid.evidType = 15;
        evid.startTime = ScreenRecorder.getLong(infoMap, "startTime");
        evid.finishTime = ScreenRecorder.getLong(infoMap, "endTime");
        // Hashing and sizing the video happen only the first time, so a retry reuses the earlier
        // values.
        if (TextUtils.isEmpty(evid.fileMd5)) {
            String videoPath = (String) ScreenRecorder.getValue(infoMap, "file");
            File videoFile = new File(videoPath);
            evid.fileMd5 = com.zenvatro.util.HashUtil.Md5.getFileMd5(videoFile);
            evid.fileSize = videoFile.length();
            evid.localPath = videoPath;
            if (videoFile.length() != evid.fileSize) {
                FileUtil.report(getActivity(), String.format("file:%s, length: %s, oldSize:%s", videoFile.getName(), videoFile.length(), evid.fileSize));
            }
        }
        if (user != null) {
            evid.orgId = user.orgId;
            evid.userId = user.userId;
            evid.orgName = user.orgInfo.orgName;
        }
        Gson genius = new Gson();
        // The screenshot list comes from JSON as plain maps; a Gson round-trip converts it into
        // typed EvidShotBean objects.
        evid.screenshots = (List) genius.fromJson(genius.toJson((List) ScreenRecorder.getValue(infoMap, "array")),
                new TypeToken<List<EvidShotBean>>() {}.getType());
        evid.inspection = (Map) ScreenRecorder.getValue(infoMap, "report");
        evid.dirName = EvidBean.getEvidDirName(evid.startTime);
        evid.duration = DateUtils.formatDuration((int) ((evid.finishTime - evid.startTime) / 1000L));
        emitter.onNext(evid);
        emitter.onComplete();
    }

    /**
     * Runs inside the map step. A success code marks the record online and saves it. The response
     * is returned unchanged so ApiObserver can still choose between success and error.
     */
    private Object handleUploadResponse(Object o) throws Exception {
        ApiResponse response = (ApiResponse) o;
        if (ApiObserver.isSuccess(response.code)) {
            evid.isOfflineEvid = false;
            saveEvidence(evid);
        }
        return response;
    }

    /**
     * Static so the end flow and other callers can share it. A null bean is only reported;
     * otherwise the record goes to the database and its info is also written to file.
     */
    public static void saveEvidence(EvidBean bean) {
        if (bean == null) {
            FileUtil.report(App.getContext(), "saveSomethingToDB but evid bean is null");
            return;
        }
        EvidBean.saveEvidBeanToDB(bean);
        FileUtils.saveEvidInfo(bean);
    }

    /**
     * 显示正在进行录制的状态
     */
    private void showRecordingPanel() {
        mFlRecording.setVisibility(View.VISIBLE);
        mRlRecording.setVisibility(View.GONE);
        btnStart.setClickable(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_LOCATION_SETTINGS) {
            if (FileUtil.isLocationEnabled(this)) {
                checkStartConditions();
            } else {
                ToastUtils.show("定位功能未开启");
            }
        } else if (requestCode == REQUEST_OVERLAY_PERMISSION) {
            if (FileUtil.canDrawOverlays(this)) {
                // After overlay permission is granted, the location switch still gates the start,
                // as on the button path.
                if (showLocationPromptIfNeeded()) return;
                checkStartConditions();
            } else {
                ToastUtils.show("悬浮弹窗权限未开启");
            }
        } else if (requestCode == REQUEST_PREVIEW) {
            // The played duration comes from the "text" extra and is at least 1. A missing intent,
            // missing extra or value 0 are all reported as 1.
            openPreviewResult(Math.max(data != null ? data.getIntExtra("text", 1) : 1, 1));
        }
    }

    @OnClick({R.id.sw_btn_record_mic_state, R.id.btn_startShot, R.id.btn_endShot})
    void onCick(View view) {
        switch (view.getId()) {
            case R.id.sw_btn_record_mic_state:
                micOpen = setMicOpen(!micOpen);
                String msg = micOpen ? "您允许录屏中录制麦克风声音" : "您已禁止录屏中录制麦克风声音";
                ToastUtils.show(msg);
                break;
            case R.id.btn_startShot:
                if (!FileUtil.canDrawOverlays(this)) {
                    new MessageDialog()
                            .setTitle("提示")
                            .setMessage("是否开启悬浮框功能?")
                            .setPositiveButton("去开启", this::openOverlaySettings)
                            .show(this);
                    return;
                }
                if (showLocationPromptIfNeeded()) return;
                checkStartConditions();
                break;
            case R.id.btn_endShot:
                // Disabled so repeated taps don't send several stop requests; the end result
                // arrives through onRecordEnd.
                view.setClickable(false);
                stopRecording();
                break;
        }
    }

    private void openOverlaySettings(DialogInterface dialog, int which) {
        // Opens the overlay permission page for this app's package; the answer is re-read with
        // FileUtil.canDrawOverlays on return.
        startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:com.telrevex.cloud")), REQUEST_OVERLAY_PERMISSION);
    }

    /**
     * Returns the new state so callers can assign it; the null check covers calls made before the
     * views are bound.
     */
    private boolean setMicOpen(boolean openMic) {
        micOpen = openMic;
        if (mSwBtnMicState != null) {
            mSwBtnMicState.setImageResource(openMic ? R.mipmap.ic_switch_on_blue : R.mipmap.ic_switch_off);
        }
        return openMic;
    }

    private void stopRecording() {
        recorder.stopRecord();
    }

    /**
     * checkLocation gets startRecordingRequest as a callback so a dialog it shows can start
     * recording later. When it returns no dialog, recording is requested right away.
     */
    private void checkStartConditions() {
        permissionDialog = EvidActions.checkLocation(
                locationHelper, showNoLocationTip, permissionDialog,
                null, this::startRecordingRequest);
        final boolean hasLocation;
        if (showNoLocationTip) {
            hasLocation = permissionDialog == null;
        } else {
            hasLocation = locationHelper != null && locationHelper.getLocation().getLatitude() > 0;
        }
        setLocationTipVisible(hasLocation);
        if (permissionDialog == null) startRecordingRequest();
    }

    /**
     * The argument means a location is present: true hides the tip (INVISIBLE), false shows it.
     * Without the view, a missing location is reported with a toast instead, unless the screen is
     * closing.
     */
    private void setLocationTipVisible(boolean visible) {
        if (mTvNoLocationTip == null && !visible) {
            if (!isFinishing() && !isDestroyed()) {
                ToastUtils.show("当前取证无定位信息");
            }
            return;
        }
        if (mTvNoLocationTip != null) {
            mTvNoLocationTip.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
        }
    }


    /**
     * Rebinding with a new RecordCallback when the service is not running makes sure callbacks
     * reach this activity. Tracking stops here, so the coordinates sent are the ones kept in evid.
     */
    private void startRecordingRequest() {
        if (!ScreenRecordService.isRunning()) {
            recorder.unbind();
            recorder = new RecordCallback();
            recorder.bind(this, ScreenRecordService.class);
        }

        // Uses the helper created by startLocationTracking; its last location is frozen for this
        // session.
        LocationHelper.LocationInfo locationInfo = locationHelper.getLocation();
        locationHelper.stop();
        final String longitude = String.valueOf(locationInfo.getLongitude());

        final String latitude = String.valueOf(locationInfo.getLatitude());
        showLoading("录屏初始化...");
        JsonObject params = new JsonObject();
        params.addProperty("userId", App.getAccount().userId);
        params.addProperty("orgId", App.getAccount().orgId);
        params.addProperty("appType", "30");
        params.addProperty("deviceType", "8");
        params.addProperty("longitude", longitude);
        params.addProperty("latitude", latitude);
        params.addProperty("address", locationInfo.getAddress());
        params.addProperty("hem", FileUtil.describe(this));
        ApiClient.create(ApiService2.class)
                .startScreenEvid(params)
                .compose(ApiClient.applySchedulers())
                .subscribe(new ApiObserver<JsonObject>() {
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        RecordActivity.this.hideLoading();
                    }

                    @Override
                    public void onSuccess(JsonObject response) {
                        RecordActivity.this.hideLoading();
                        int maxRecordingTime = (int) ApiObserver.getNumber(response, "maxRecordingTime");
                        long timestamp = (long) ApiObserver.getNumber(response, "timestamp");

                        String evidId = ApiObserver.getString(response, "evidId");
                        evid = new EvidBean();
                        evid.evidType = 15;
                        evid.evidId = evidId;
                        evid.evidName = ApiObserver.getString(response, "evidName");
                        evid.lat = latitude;
                        evid.lon = longitude;
                        evid.address = locationInfo.getAddress();
                        final UserBean user = App.getAccount();
                        if (user != null) {
                            evid.orgId = user.orgId;
                            evid.userId = user.userId;
                            evid.orgName = user.orgInfo.orgName;
                        }
                        // The session id is kept in preferences; onDestroy clears it only when no
                        // recording is running.
                        PrefUtils.putString("file_common", "screen_evid_id", evidId);

                        Logger.debug("", remainingRecordSeconds, maxRecordingTime, evidId);
                        //提示剩余时长
                        if (remainingRecordSeconds >= maxRecordingTime) {
                            startRecording(maxRecordingTime, timestamp);
                        } else {
                            new MessageDialog()
                                    .setTitle("温馨提示")
                                    .setMessage(String.format("当前剩余存储空间预计可拍摄%s的时长，可能会导致证据文件丢失，您是否继续操作？",
                                            DateUtils.formatDuration(remainingRecordSeconds)))
                                    .setPositiveButton("继续", (dialog, which) -> onContinueConfirmed(timestamp, dialog, which))
                                    .setNegativeButton("退出", (dialog1, which) -> onExitConfirmed(dialog1, which))
                                    .setCancelable(false)
                                    .show(RecordActivity.this.getActivity());
                        }
                    }

                    // Mic state is passed as 1 or 0. The record stays marked offline until the end
                    // upload succeeds, and its start time is the server's timestamp, not the
                    // device clock.
                    private void startRecording(int maxRecordingTime, long timestamp) {
                        String path = FileUtils.getScreenDir().getAbsolutePath();
                        int micOpt = micOpen ? 1 : 0;

                        recorder.startRecord(path, maxRecordingTime, timestamp, false, false, micOpt, null);

                        evid.startTime = timestamp;  /** 获取证据开始录制时记录添加时间戳 */
                        evid.localPath = evid.getScreenAbsolutePath().getPath();
                        evid.isOfflineEvid = true;
                        evid.micStatus = micOpt;
                    }

                    private void onContinueConfirmed(long timestamp, DialogInterface dialog, int which) {
                        startRecording(remainingRecordSeconds, timestamp);
                    }

                    private void onExitConfirmed(DialogInterface dialog1, int which) {
                        RecordActivity.this.finish();
                    }
                });
    }

    /**
     * result decides whether RESULT_OK is set before the screen finishes.
     */
    private void showAlert(CharSequence title, CharSequence message, boolean result) {
        new MessageDialog()
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setSingleButton("我知道了", (dialog, which) -> finishWithResult(result, dialog, which))
                .show(this);
    }

    private void finishWithResult(boolean result, DialogInterface dialog, int which) {
        if (result) {
            setResult(RESULT_OK);
        }
        finish();
    }

    private void finishOnDismiss(DialogInterface dialog) {
        this.finish();
    }

    /**
     * Reports the preview length for the current evidence. onFinish always hides loading and
     * finishes this screen, whether or not the call succeeded. Success also marks the local row as
     * previewed and opens the detail screen.
     */
    private void openPreviewResult(int duration) {
        if (evid == null) {
            Logger.error("screen preview back, bean is null");
            finish();
            return;
        } // 从预览视频 预览 返回
        ToastUtils.show("视频预览结束");

        showLoading(getString(R.string.loading));
        final String evidId = evid.evidId;
        JsonObject params = new JsonObject();
        params.addProperty("evidId", evidId);
        params.addProperty("fileName", evid.getScreenName());
        params.addProperty("duration", duration);
        ApiClient.create(ApiService2.class)
                .previewScreenEvid(params)
                .compose(ApiClient.applySchedulers())
                .subscribe(new ApiObserver<JsonObject>() {
                    @Override
                    public void onFinish() {
                        RecordActivity.this.hideLoading();
                        RecordActivity.this.finish();
                        super.onFinish();
                    }

                    @Override
                    public void onSuccess(JsonObject response) {
                        if (App.getDb() != null) {
                            ContentValues value = new ContentValues();
                            value.put("preview", "1");
                            App.getDb().update(EvidBean.class, value, "evid_id=?", new String[]{evidId});  /** 更新该证据Bean的预览属性 */
                        }
                        ScreenEvidDetailActivity.start(RecordActivity.this.getActivity(), evidId, -1);
                    }
                });
    }

    @Override
    public void onBackPressed() {
        if (ScreenRecordService.isRecording()) {
            new MessageDialog()
                    .setTitle("屏幕录制")
                    .setMessage("是否结束录屏操作？")
                    .setNegativeButton("继续录屏", (dialog, which) -> keepRecording(dialog, which))
                    .setPositiveButton("结束录屏", (dialog, which) -> confirmStopRecording(dialog, which))
                    .show(this);
        } else {
            finish();
        }
    }

    private void showIdleState() {
        mFlRecording.setVisibility(View.GONE);
        mRlRecording.setVisibility(View.VISIBLE);
    }

    private void keepRecording(DialogInterface d, int i) {
        moveTaskToBack(true);
    }

    private void confirmStopRecording(DialogInterface d, int i) {
        stopRecording();
    }

    @Override
    public void onRightClick(View v) {
        ActivityUtils.start(this, RecordUseActivity.class);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(KEY_MIC_OPEN, micOpen);
        // evid may be null here; onRestoreInstanceState then keeps the current value.
        outState.putSerializable(KEY_EVID_BEAN, evid);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // The saved session id is cleared only when nothing is recording, so a session still
        // running keeps its id after this screen goes away.
        super.onDestroy();
        unregisterReceiver(screenReceiver);

        if (!ScreenRecordService.isRecording())
            PrefUtils.putString("file_common", "screen_evid_id", null);
        if (recorder != null) recorder.unbind();
        if (locationHelper != null) {
            locationHelper.stop();
            locationHelper = null;
        }
    }

    /**
     * Forwards ScreenRecorder events to this screen: time and shot count to the labels, start and
     * resume to the recording layout, and the end result to handleRecorderError.
     */
    private class RecordCallback extends ScreenRecorder {

        @Override
        public void onCallback(int errCode) {
            super.onCallback(errCode);
            // Every code is reported, and any loading dialog is hidden.
            FileUtil.report(RecordActivity.this.getActivity(), "callback code: " + errCode);
            RecordActivity.this.hideLoading();
        }

        @Override
        public void onTimeUpdate(int secondCount, String stringTime) {
            if (mTvTime != null) mTvTime.setText(stringTime);            // 已录时间 Duration
        };


        @Override
        public void onRecordStart(String filePath) {
            RecordActivity.this.hideLoading();
            showRecordingPanel(); // 正在录制中
        }

        @Override
        public void onRecordEnd(String name) {
            // The end result arrives as a JSON string; Gson turns JSON numbers into Double in a
            // plain map, which is why handleRecorderError reads the code as Double.
            Map<String, Object> map = new Gson().fromJson(name, HashMap.class);
            handleRecorderError(map);
        }

        @Override
        public void onShotCountChange(int count) {
            if (mTvNum != null) {
                mTvNum.setText(String.format(Locale.CHINA, "%d张", count));
            }
        }

        @Override
        public void onRecordResume(int count, int capture, String stringTime) {
            onShotCountChange(count);
            showRecordingPanel(); // 正在录制中
        }
    }


    /**
     * Binds by position only: titles gives the item count, and contents must be at least as long.
     * Entries are numbered from 1, and the last entry hides its spacer and divider.
     */
    private class RecordAdapter extends BaseRecyclerAdapter<Object> {
        LayoutInflater inflater = getLayoutInflater();
        String[] titles = getResources().getStringArray(R.array.record_title);
        String[] contents = getResources().getStringArray(R.array.record_content);

        @Override
        public View onCreateItemView(ViewGroup parent, int viewType) {
            return inflater.inflate(R.layout.record_item, parent, false);
        }

        @Override
        public void onBindItem(RecyclerHolder holder, Object item, int pos) {
            holder.getTextView(R.id.tv_title).setText(titles[pos]);
            // Content strings are parsed as HTML so their markup shows as formatted text.
            holder.getTextView(R.id.tv_content).setText(Html.fromHtml(contents[pos]));

            holder.getTextView(R.id.tv_order).setText(String.valueOf(pos + 1));
            View space = holder.getView(R.id.view_space);
            View line = holder.getView(R.id.view_line);
            // 最后一项不显示间隔和分割线
            final int visibility = pos == titles.length - 1 ? View.GONE : View.VISIBLE;
            space.setVisibility(visibility);
            line.setVisibility(visibility);
        }

        @Override
        public int getItemCount() {
            return titles.length;
        }

    }
}
