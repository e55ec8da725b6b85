/*
 * Runs the live audio recording screen on top of a bound RecordService that does the actual
 * recording. Binding in onCreate either restores the recording look, when the service is already
 * recording, or starts location tracking. The first tap checks the location, then fetchSecretKey
 * sends the coordinates to the server and onSecretKeyReceived names the file, starts the service
 * and builds the EvidBean. A second tap, or updateTimer at its limit, goes through stopRecording,
 * which fills in the file's duration and MD5 and submits them through uploadEvid. An accepted
 * submission is saved locally as online, a failed one as an offline copy.
 */
package com.telrevex.cloud.ui.evid;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.cloud.App;
import com.telrevex.cloud.LocationHelper;
import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.EvidBean;
import com.telrevex.cloud.bean.SecretKeyBean;
import com.telrevex.cloud.bean.UserBean;
import com.telrevex.cloud.dialog.MessageDialog;
import com.telrevex.cloud.http.ApiClient;
import com.telrevex.cloud.http.ApiObserver;
import com.telrevex.cloud.http.ApiService2;
import com.telrevex.cloud.ui.BaseActivity;
import com.telrevex.cloud.ui.EventCenter;
import com.telrevex.cloud.ui.EvidActions;
import com.telrevex.cloud.ui.evid.detail.EvidDetailHelper;
import com.zenvatro.log.Logger;
import com.zenvatro.util.HashUtil;

import common.util.DateUtils;
import common.util.FileUtil;
import common.util.FileUtils;
import common.util.PrefUtils;
import common.util.ToastUtils;

import java.io.File;

public class LiveRecordingActivity extends BaseActivity {
    private EvidBean evidBean;
    @BindView(R.id.tvTimeCount)
    TextView tvTimeCount;
    @BindView(R.id.tvRecord)
    TextView tvRecord;
    @BindView(R.id.layoutRecord)
    View layoutRecord;
    @BindView(R.id.tvRecordTips)
    View layoutRecordTips;
    @BindView(R.id.ivMicro)
    ImageView ivMicro;
    @BindView(R.id.tip)
    TextView tvTimeTip;
    @BindView(R.id.tv_no_location)
    View mTvNoLocationTip;
    private RecordService recordService;
    private ServiceConnection serviceConnection;
    private LocationHelper locationHelper;
    private MessageDialog recordRequest;
    /**
     * Read from preferences in initView, passed to EvidActions.checkLocation, and used in onClick
     * to decide how locationFound is judged.
     */
    private boolean showNoLocationDialog = true;

    /**
     * Without a reported location it falls back to the helper's current one; both coordinates must
     * be above zero, e.g. 31.2, 121.5 hides the tip while a latitude of 0 shows it.
     */
    private void onLocationChanged(LocationHelper.LocationInfo location) {
        if (location == null && locationHelper == null) {
            //无定位结果也无定位工具
        } else if (location == null) {
            location = locationHelper.getLocation();
        }
        boolean sucess = location != null
                && location.getLongitude() > 0
                && location.getLatitude() > 0;
        updateLocationTip(sucess);
    }

    private void updateLocationTip(boolean hasLocation) {
        // When the tip view is absent, a missing location is reported as a toast instead, and only
        // while the activity is still alive.
        if (mTvNoLocationTip == null && !hasLocation) {//未定位过
            if (!isFinishing() && !isDestroyed()) {
                ToastUtils.show("当前取证无定位信息");
            }
        } else if (mTvNoLocationTip != null) {
            mTvNoLocationTip.setVisibility(hasLocation ? View.INVISIBLE : View.VISIBLE);
        }
    }

    private void fetchSecretKey() {
        // With no helper there is no location to send, so the button is only re-enabled and no
        // request is made.
        if (locationHelper == null) {
            layoutRecord.setEnabled(true);
            return;
        }
        // The location is read before the helper stops, and the field is cleared so startLocating
        // can build a new helper if the request fails.
        LocationHelper.LocationInfo location = locationHelper.getLocation();
        locationHelper.stop();
        locationHelper = null;
        showLoading(getString(R.string.loading));
        // Disabled until onComplete or an unhandled error, so a second tap cannot send a second
        // request.
        layoutRecord.setEnabled(false);
        ApiClient.create(ApiService2.class).getSecretKey(location.getLatitude(),
                location.getLongitude(), location.getAccuracy())
                .compose(ApiClient.applySchedulers())
                .subscribe(new ApiObserver<SecretKeyBean>() {
                    @Override
                    public void onComplete() {
                        hideLoading();
                        layoutRecord.setEnabled(true);
                    }

                    @Override
                    public void onError(int responseCode, String description) {
                        // For code 8004 EvidActions.handleError takes over and nothing else runs
                        // here; other errors get the default handling, re-enable the button and
                        // resume locating for the next try.
                        if (!EvidActions.handleError(getActivity(), responseCode, 8004)) {
                            super.onError(responseCode, description);
                            hideLoading();
                            layoutRecord.setEnabled(true);
                            startLocating();
                        }
                    }

                    @Override
                    public void onNext(SecretKeyBean secretKeyBean) {
                        onSecretKeyReceived(secretKeyBean);
                    }
                });
    }

    /**
     * The file path and name come from the secret key, so fileName must already be set by
     * onSecretKeyReceived.
     */
    private EvidBean createEvidBean(SecretKeyBean secretKeyBean) {
        EvidBean evidBean = new EvidBean();
        File file = new File(FileUtils.getRecordDir(), secretKeyBean.fileName);
        evidBean.evidType = 8; //录音证据类型
        evidBean.startTime = secretKeyBean.time; //录音开始时间，时间戳。
        evidBean.localPath = file.getPath();
        evidBean.evidId = secretKeyBean.fileId;
        evidBean.evidName = secretKeyBean.fileName;
        // Stays true until the server accepts the submission, so a bean saved after a failed
        // upload is marked offline.
        evidBean.isOfflineEvid = true;
        UserBean user = App.getAccount();
        if (user != null) {
            evidBean.userId = user.userId;
            evidBean.orgId = user.orgId;
        }
        return evidBean;
    }

    /**
     * The null check prevents a second helper; one second later onLocationTimeout rechecks the
     * helper's location, so the tip is updated even if no callback came.
     */
    private void startLocating() {
        if (getActivity() != null
                && !getActivity().isFinishing()
                && locationHelper == null) {

            locationHelper = new LocationHelper();
            locationHelper.start(getActivity(), this::onLocationChanged);
            //检查定位结果
            mTvNoLocationTip.postDelayed(this::onLocationTimeout, 1000L);
        }
    }

    private void onLocationTimeout(){
        onLocationChanged(null);
    }

    /**
     * Runs through doOnError, ahead of the observer, and stores the bean with isOfflineEvid still
     * true.
     */
    private void onUploadError(EvidBean evidBean, Throwable throwable) throws Exception {
        saveEvidToDb(evidBean);
    }


    private void stopRecording() {
        // The secret key is read after stop but before stopService, while the bound service still
        // holds it.
        recordService.stop();
        SecretKeyBean secretKeyBean = recordService.getSecretKey();
        stopService(new Intent(LiveRecordingActivity.this, RecordService.class));//停止录音。
        EvidBean recordEvid = evidBean;
        // evidBean is only set by onSecretKeyReceived, so when the service was already recording
        // at bind time the bean is rebuilt from the service's secret key.
        if (recordEvid == null) {
            recordEvid = createEvidBean(secretKeyBean);
        }
        File evidFile = new File(recordEvid.localPath);
        // The file's duration is in milliseconds: 125,400 ms is shown as formatDuration(125), and
        // finishTime becomes startTime plus 125,400.
        int duration = FileUtil.getMediaDuration(evidFile);
        recordEvid.duration = DateUtils.formatDuration(duration / 1000);
        recordEvid.finishTime = recordEvid.startTime + duration;
        recordEvid.fileMd5 = HashUtil.Md5.getFileMd5(evidFile);
        uploadEvid(recordEvid);
    }

    private void uploadEvid(final EvidBean evidBean) {
        showLoading(getString(R.string.loading));
        ApiClient.create(ApiService2.class).submitEvid(
                evidBean.evidId, evidBean.fileMd5, evidBean.evidName)
                .doOnError(throwable -> this.onUploadError(evidBean, throwable))
                .compose(ApiClient.applySchedulers()).subscribe(new ApiObserver<Object>() {

            @Override
            public void onComplete() {
                super.onComplete();
                hideLoading();
                layoutRecord.setEnabled(true);
                // The screen closes only here, after the submission stream completes.
                finish();
            }

            @Override
            public void onError(int responseCode, String description) {
                if (EvidActions.handleError(App.getContext(), responseCode, 8004)) {
                    // The function is closed: the offline copy kept on the error can never be saved.
                    EvidDetailHelper.of(evidBean).delete("live record submit refused, function closed");
                } else {
                    super.onError(responseCode, description);
                }
            }

            @Override
            public void onNext(Object o) {
                ToastUtils.show("录音取证成功");
                // Cleared before saving so the stored bean is recorded as accepted by the server.
                evidBean.isOfflineEvid = false;
                saveEvidToDb(evidBean);
                // The list that opened this screen shows its not yet saved recordings again.
                setResult(RESULT_OK);
            }
        });
    }

    /**
     * 把证据保存至本地数据库
     * [本地保存证据的逻辑]
     */
    private void saveEvidToDb(EvidBean evidBean) {
        //指定存放的具体路径
        String localPath = evidBean.localPath;
        //判断指定路径是否存在
        if (!TextUtils.isEmpty(localPath) && new File(localPath).exists()) {
            // Stored only when the recording file exists; otherwise the path is logged and
            // reported, so no row points at a missing file, and event 12 is posted only after a
            // save.
            EvidBean.saveEvidBeanToDB(evidBean);
            EventCenter.getInstance().post(12);
        } else {
            String errorInfo = "save liveRecord evid to db,but localPath is " +
                    "empty or no exist,path" + localPath;
            Logger.debug(errorInfo);
            EvidBean.mobReport(errorInfo);
        }
    }

    private void onSecretKeyReceived(SecretKeyBean secretKeyBean) {
        //生成文件名
        secretKeyBean.fileName = String.format("xcly%s.mp3", DateUtils.format("yyyyMMddHHmmss", secretKeyBean.getStartTime()));
        // fileName is set above before anything else because both recordService.start and
        // createEvidBean use it; it is xcly, fourteen digits of start time, then .mp3.
        showRecordingState();
        // Started as well as bound, so the service keeps running after this activity unbinds until
        // stopRecording calls stopService.
        startService(new Intent(this, RecordService.class));
        recordService.start(secretKeyBean);
        evidBean = createEvidBean(secretKeyBean);
    }

    private void showRecordingState() {
        layoutRecord.setBackgroundResource(R.drawable.bg_pink_recording_btn_round);
        tvRecord.setText("结束录音");
        Drawable drawable = ContextCompat.getDrawable(this, R.mipmap.microphone_white);
        // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set from
        // its size first.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getMinimumHeight());
        tvRecord.setCompoundDrawables(drawable, null, null, null);
        layoutRecordTips.setVisibility(View.VISIBLE);
        ivMicro.setVisibility(View.GONE);
        tvTimeTip.setVisibility(View.GONE);
    }

    /**
     * limit counts remaining seconds and second the elapsed ones: at 300 the time turns red, and
     * at 0 or below recording stops; the tag keeps the last second shown.
     */
    public void updateTimer(int limit, int second) {
        if (limit == 300) { //剩余5分钟
            tvTimeCount.setTextColor(Color.RED);
        }
        tvTimeCount.setText(DateUtils.formatDuration(second));
        tvTimeCount.setTag(second);
        if (limit <= 0) {
            ToastUtils.show("已达到最大录制时长1小时，录制结束");
            stopRecording();
        }
    }

    @Override
    protected int getLayoutId() {
        // Set while the layout is chosen, so the screen stays on for as long as this window is
        // visible.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        return R.layout.live_recording_activity;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (locationHelper != null) {
            // Results reach the helper only while locating, since it is nulled once a key is
            // requested.
            locationHelper.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // While recording, back only hides the task so the service keeps recording; otherwise it
        // closes the screen.
        if (recordService != null && recordService.isRecording()) {
            moveTaskToBack(true);
        } else {
            finish();
        }
    }

    @OnClick({R.id.layoutRecord})
    void onClick(View view) {
        // Disabled first against repeat taps; every path that does not start a request or an
        // upload re-enables it.
        layoutRecord.setEnabled(false);
        if (recordService == null) {
            layoutRecord.setEnabled(true);
            return;
        }
        if (recordService.isRecording()) {
            // The check compares the shown text, so it depends on formatDuration producing exactly
            // this form.
            if (tvTimeCount.getText().toString().equals("00:00:00") || tvTimeCount.getText().toString().equals("00:00:01")) {
                ToastUtils.show("不足一秒，无法结束录音");
                layoutRecord.setEnabled(true);
            } else {
                stopRecording();
            }
        } else {
            // A non-null return is a dialog waiting on the user, which gets fetchSecretKey as its
            // callback; null lets the request go ahead at once.
            recordRequest = EvidActions.checkLocation(locationHelper,
                    showNoLocationDialog, recordRequest, null, this::fetchSecretKey);
            // With the dialog option on, no dialog means a location was found; with it off, the
            // helper must exist and its longitude be above zero.
            boolean locationFound = showNoLocationDialog ? recordRequest == null
                    : locationHelper != null && locationHelper.getLocation().getLongitude() > 0;
            updateLocationTip(locationFound);
            if (recordRequest != null) {
                layoutRecord.setEnabled(true);
            } else {
                fetchSecretKey();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // bindActivity hands this activity to the service and returns it; a service that
                // is already recording gets the recording look instead of new location tracking.
                recordService = ((RecordService.RecordBinder) service).bindActivity(LiveRecordingActivity.this);
                if (recordService != null && recordService.isRecording()) {
                    showRecordingState();
                } else {
                    startLocating();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // With recordService null, onClick only re-enables the button and returns.
                recordService = null;
                serviceConnection = null;
            }
        };
        bindService(new Intent(this, RecordService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinding leaves a started service running; only stopRecording stops it with
        // stopService.
        unbindService(serviceConnection);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Defaults to true when the preference is missing.
        showNoLocationDialog = PrefUtils.getBoolean("file_user", "showNoLocationDialog", true);
    }
}
