/*
 * Runs one live-evidence session. initView starts the camera preview and location tracking.
 * requestPush checks the price and balance, then asks the server for a push address. onTick is a
 * once-a-second loop that counts down, starts the stream, then counts recorded seconds; stopPush
 * ends the stream locally and on the server. A non-null push marks a requested session and gates
 * the quality picker, the record button and the back key; tick is the single Runnable posted on
 * mRecordTime, so removing it stops the loop.
 */
package com.telrevex.cloud.ui.evid;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.google.gson.JsonObject;
import com.telrevex.cloud.LocationHelper;
import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.PushUrlBean;
import com.telrevex.cloud.http.ApiClient;
import com.telrevex.cloud.http.ApiObserver;
import com.telrevex.cloud.http.ApiService2;
import com.telrevex.cloud.ui.BaseActivity;
import com.telrevex.cloud.ui.EventCenter;
import com.tencent.rtmp.TXLivePusher;
import com.tencent.rtmp.ui.TXCloudVideoView;

import common.util.DateUtils;
import common.util.FileUtil;
import common.util.ToastUtils;

import java.util.Locale;

/**
 * Live video evidence: the camera is pushed as a stream to the URL the server hands out, in 360p or 720p,
 * after a three-second countdown. The pay gate hands over the balance, each quality's price per minute, the
 * post-pay flag and the certificate flag; the server caps the time by them and keeps the stream as evidence
 * when it ends.
 */
public class LivePushVideoActivity extends BaseActivity {
    @BindView(R.id.video_view)
    TXCloudVideoView mVideoView;
    @BindView(R.id.imageView_wifi)
    View mWifiView;
    @BindView(R.id.tv_net_tip)
    TextView mMobileView;
    @BindView(R.id.layout_bitrate_select)
    View mBitratePopupView;
    @BindView(R.id.tv_bitrate_360p)
    View mBitrateStandard;
    @BindView(R.id.tv_bitrate_720p)
    View mBitrateHigh;
    @BindView(R.id.tv_bitrate)
    TextView mTvBitrate;
    @BindView(R.id.text_view_time)
    TextView mRecordTime;
    @BindView(R.id.layout_count_down)
    View mLayoutCountDown;
    @BindView(R.id.text_view_count_down)
    TextView mTvCountDown;
    @BindView(R.id.count_down_tips)
    TextView mCountDownTips;
    @BindView(R.id.imageView_flash_light)
    ImageView mIvFlashLight;
    @BindView(R.id.imageview_carema_switch)
    View mIvSwitchCamera;
    @BindView(R.id.button_start_and_stop)
    View mBtnRecord;
    @BindView(R.id.tv_video)
    TextView mTvRecord;
    @BindView(R.id.iv_time_point)
    View mIvTimePoint;
    @BindView(R.id.tv_no_location)
    View mTvNoLocationTip;

    private TXLivePusher pusher;
    private LocationHelper locationHelper;
    private PushUrlBean push;
    /**
     * Decides both the pusher quality and which price extra price() reads; it is sent to the
     * server as "2" for high and "1" for standard.
     */
    private boolean highQuality;
    /**
     * Remaining countdown steps; onTick shows the value and then decrements it.
     */
    private int countDown;
    /**
     * Seconds pushed so far, compared with push.allowRecordTime to end the session.
     */
    private int seconds;
    private final Runnable tick = this::onTick;

    @Override
    protected int getLayoutId() {
        return R.layout.live_push_video_activity;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        pusher = new TXLivePusher(this);
        pusher.startCameraPreview(mVideoView);
        // A network type of 1 shows the wifi icon; any other value shows the mobile-data tip
        // instead.
        boolean wifi = FileUtil.getNetworkType(this) == 1;
        mWifiView.setVisibility(wifi ? View.VISIBLE : View.GONE);
        mMobileView.setVisibility(wifi ? View.GONE : View.VISIBLE);
        locationHelper = new LocationHelper();
        // The no-location tip stays visible until an update reports a latitude above zero.
        locationHelper.start(this, info -> mTvNoLocationTip.setVisibility(info.getLatitude() > 0 ? View.GONE : View.VISIBLE));
        setQuality(false);
    }

    /** The price per minute of the chosen quality, null when the office has none. */
    private Integer price() {
        // Read as a Serializable so that a missing key yields null rather than a default of 0.
        return (Integer) getIntent().getSerializableExtra(highQuality ? "superMoney" : "standardMoney");
    }

    private boolean payLater() {
        return getIntent().getBooleanExtra("payUnderline", false);
    }

    private void setQuality(boolean high) {
        highQuality = high;
        pusher.setVideoQuality(high ? TXLivePusher.VIDEO_QUALITY_HIGH_DEFINITION
                : TXLivePusher.VIDEO_QUALITY_STANDARD_DEFINITION, false, false);
        mTvBitrate.setText(high ? "720P" : "360P");
        mBitratePopupView.setVisibility(View.GONE);
        Integer price = price();
        int balance = getIntent().getIntExtra("balance", 0);
        // With a price of 10 and a balance of 25 the tip reads 2 minutes, because integer division
        // drops the remainder; a price of 0 shows 0 minutes instead of dividing by zero.
        mCountDownTips.setText(price == null ? "该公证处未配置收费项" : payLater()
                ? String.format(Locale.CHINA, "%d公证币/分钟，录像结束后结算", price)
                : String.format(Locale.CHINA, "%d公证币/分钟，余额可录制%d分钟", price, price == 0 ? 0 : balance / price));
    }

    void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_bitrate:
                // The quality popup opens only before a push address is requested, since the
                // server has already been given the quality code by then.
                if (push == null) {
                    mBitratePopupView.setVisibility(mBitratePopupView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                }
                break;
            case R.id.tv_bitrate_360p:
            case R.id.tv_bitrate_720p:
                setQuality(v.getId() == R.id.tv_bitrate_720p);
                break;
            case R.id.imageView_flash_light:
                boolean on = !mIvFlashLight.isSelected();
                // The selected state changes only when the pusher reports that the light switched,
                // so the icon matches the hardware.
                if (pusher.turnOnFlashLight(on)) {
                    mIvFlashLight.setSelected(on);
                } else {
                    ToastUtils.show("前置摄像头无法开启闪光灯");
                }
                break;
            case R.id.imageview_carema_switch:
                pusher.switchCamera();
                mIvFlashLight.setSelected(false);
                break;
            case R.id.button_start_and_stop:
                if (push == null) {
                    requestPush();
                } else if (pusher.isPushing() || seconds > 0) {
                    stopPush();
                }
                break;
            default:
                onBackPressed();
                break;
        }
    }

    private void requestPush() {
        Integer price = price();
        if (price == null) {
            ToastUtils.show("该公证处未配置收费项");
            return;
        }
        // Unless paying afterwards, the balance must cover at least one minute at the chosen
        // price.
        if (!payLater() && getIntent().getIntExtra("balance", 0) < price) {
            ToastUtils.show("余额不足，请先充值");
            return;
        }
        LocationHelper.LocationInfo location = locationHelper.getLocation();
        // Stays disabled until onFinish, so a second tap cannot request another push address.
        mBtnRecord.setEnabled(false);
        ApiClient.create(ApiService2.class).getPushUrl(highQuality ? "2" : "1", getIntent().getStringExtra("applyBlock"),
                location.getLatitude(), location.getLongitude(), location.getAddress())
                .compose(ApiClient.applySchedulers())
                .subscribe(new ApiObserver<PushUrlBean>() {
                    @Override
                    public void onSuccess(PushUrlBean data) {
                        push = data;
                        // Starting from 3, the ticks show 3, 2 and 1 a second apart, and the
                        // fourth tick starts the stream.
                        countDown = 3;
                        mBitratePopupView.setVisibility(View.GONE);
                        mLayoutCountDown.setVisibility(View.VISIBLE);
                        // Called directly so that 3 appears at once; every later tick comes from
                        // postDelayed.
                        onTick();
                    }

                    @Override
                    public void onFinish() {
                        mBtnRecord.setEnabled(true);
                    }
                });
    }

    /** Once a second: the countdown, then the start of the stream, then its time until the allowed end. */
    private void onTick() {
        if (countDown > 0) {
            mTvCountDown.setText(String.valueOf(countDown--));
        } else if (!pusher.isPushing()) {
            mLayoutCountDown.setVisibility(View.GONE);
            // A nonzero result clears push and returns without reposting, which ends the loop and
            // lets the button request a new address.
            if (pusher.startPusher(push.pushUrl) != 0) {
                ToastUtils.show("推流失败，请重试");
                push = null;
                return;
            }
            mTvRecord.setText("结束录像");
        } else {
            seconds++;
            mRecordTime.setText(DateUtils.formatDuration(seconds));
            mIvTimePoint.setVisibility(seconds % 2 == 0 ? View.VISIBLE : View.INVISIBLE);
            // With an allowRecordTime of 120, the session stops on the 120th counted tick, since
            // seconds grows by one per tick.
            if (seconds >= push.allowRecordTime) {
                ToastUtils.show("已达到可录制时长，录像结束");
                stopPush();
                return;
            }
        }
        mRecordTime.postDelayed(tick, 1000);
    }

    private void stopPush() {
        // The loop is removed first so no tick runs against a stopped pusher.
        mRecordTime.removeCallbacks(tick);
        pusher.stopPusher();
        showLoading(getString(R.string.loading));
        ApiClient.create(ApiService2.class).endPush(push.streamId)
                .compose(ApiClient.applySchedulers())
                .subscribe(new ApiObserver<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject data) {
                        ToastUtils.show("直播录像已保存");
                        EventCenter.getInstance().post(12, 14);
                        // push is cleared only after the server confirms the end, so the back key
                        // stays blocked until then.
                        push = null;
                        finish();
                    }

                    @Override
                    public void onFinish() {
                        hideLoading();
                    }
                });
    }

    @Override
    public void onBackPressed() {
        if (push != null) {
            ToastUtils.show("请先结束录像");
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The tick is removed before the pusher and preview are released, so no queued tick
        // touches them after destruction.
        mRecordTime.removeCallbacks(tick);
        pusher.stopPusher();
        pusher.stopCameraPreview(true);
        locationHelper.stop();
        mVideoView.onDestroy();
        super.onDestroy();
    }
}
