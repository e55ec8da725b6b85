/*
 * Binds LivePushVideoActivity's view fields to views in its layout and sends taps on seven views
 * to the activity's single onClick. Those seven are the two bitrate options, the bitrate toggle,
 * flash, camera switch, record button and back arrow. Each clickable view is kept in a field so
 * unbind can clear its listener. Most fields take a plain View; mVideoView, the text fields and
 * mIvFlashLight are checked against a specific type. The back arrow has a click handler but no
 * activity field.
 */
package com.telrevex.cloud.ui.evid;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.cloud.R;
import com.tencent.rtmp.ui.TXCloudVideoView;

public class LivePushVideoActivity_ViewBinding implements Unbinder {
    /**
     * Non-null until unbind; null means the bindings were already cleared.
     */
    private LivePushVideoActivity target;

    /**
     * The seven click targets, held so unbind can detach their listeners.
     */
    private View bitrate360View;
    private View bitrate720View;
    private View bitrateView;
    private View flashLightView;
    private View switchCameraView;
    private View recordView;
    private View backView;

    @UiThread
    public LivePushVideoActivity_ViewBinding(LivePushVideoActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public LivePushVideoActivity_ViewBinding(LivePushVideoActivity target, View source) {
        this.target = target;

        // Each required lookup throws if the id is missing from the layout, naming the field in
        // the message.
        target.mVideoView = Utils.findRequiredViewAsType(source, R.id.video_view, "field 'mVideoView'",
                TXCloudVideoView.class);
        target.mWifiView = Utils.findRequiredView(source, R.id.imageView_wifi, "field 'mWifiView'");
        target.mMobileView = Utils.findRequiredViewAsType(source, R.id.tv_net_tip, "field 'mMobileView'", TextView.class);
        target.mBitratePopupView = Utils.findRequiredView(source, R.id.layout_bitrate_select, "field " +
                "'mBitratePopupView'");
        // The 360p and 720p options are bound as plain views and both route to onClick.
        View view = Utils.findRequiredView(source, R.id.tv_bitrate_360p, "field 'mBitrateStandard' and method " +
                "'onClick'");
        target.mBitrateStandard = view;
        bitrate360View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_bitrate_720p, "field 'mBitrateHigh' and method " +
                "'onClick'");
        target.mBitrateHigh = view;
        bitrate720View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        // mTvBitrate is both a text field and a click target; castView checks that it is a
        // TextView.
        view = Utils.findRequiredView(source, R.id.tv_bitrate, "field 'mTvBitrate' and method " +
                "'onClick'");
        target.mTvBitrate = Utils.castView(view, R.id.tv_bitrate, "field 'mTvBitrate'", TextView.class);
        bitrateView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        target.mRecordTime = Utils.findRequiredViewAsType(source, R.id.text_view_time, "field 'mRecordTime'",
                TextView.class);
        target.mLayoutCountDown = Utils.findRequiredView(source, R.id.layout_count_down,
                "field 'mLayoutCountDown'");
        target.mTvCountDown = Utils.findRequiredViewAsType(source, R.id.text_view_count_down,
                "field 'mTvCountDown'", TextView.class);
        target.mCountDownTips = Utils.findRequiredViewAsType(source, R.id.count_down_tips,
                "field 'mCountDownTips'", TextView.class);
        // The flash button must be an ImageView, or castView throws.
        view = Utils.findRequiredView(source, R.id.imageView_flash_light, "field 'mIvFlashLight' "
                + "and method " +
                "'onClick'");
        target.mIvFlashLight = Utils.castView(view, R.id.imageView_flash_light, "field " +
                "'mIvFlashLight'", ImageView.class);
        flashLightView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.imageview_carema_switch, "field 'mIvSwitchCamera' "
                + "and method " +
                "'onClick'");
        target.mIvSwitchCamera = view;
        switchCameraView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.button_start_and_stop, "field 'mBtnRecord' and method " +
                "'onClick'");
        target.mBtnRecord = view;
        recordView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        target.mTvRecord = Utils.findRequiredViewAsType(source, R.id.tv_video, "field 'mTvRecord'", TextView.class);
        target.mIvTimePoint = Utils.findRequiredView(source, R.id.iv_time_point, "field 'mIvTimePoint'");
        target.mTvNoLocationTip = Utils.findRequiredView(source, R.id.tv_no_location, "field 'mTvNoLocationTip'");
        // The back arrow has no field; it is tracked only through backView, for unbinding.
        view = Utils.findRequiredView(source, R.id.ivBack, "method 'onClick'");
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // The target is copied to a local and the field nulled, so a second call fails at the
        // check.
        LivePushVideoActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Every bound field is nulled so the activity no longer holds its views once unbound.
        target.mVideoView = null;
        target.mWifiView = null;
        target.mMobileView = null;
        target.mBitratePopupView = null;
        target.mBitrateStandard = null;
        target.mBitrateHigh = null;
        target.mTvBitrate = null;
        target.mRecordTime = null;
        target.mLayoutCountDown = null;
        target.mTvCountDown = null;
        target.mCountDownTips = null;
        target.mIvFlashLight = null;
        target.mIvSwitchCamera = null;
        target.mBtnRecord = null;
        target.mTvRecord = null;
        target.mIvTimePoint = null;
        target.mTvNoLocationTip = null;
        // Each of the seven listeners is removed and its view reference dropped, which breaks the
        // link from the views back to the activity.
        bitrate360View.setOnClickListener(null);
        bitrate360View = null;
        bitrate720View.setOnClickListener(null);
        bitrate720View = null;
        bitrateView.setOnClickListener(null);
        bitrateView = null;
        flashLightView.setOnClickListener(null);
        flashLightView = null;
        switchCameraView.setOnClickListener(null);
        switchCameraView = null;
        recordView.setOnClickListener(null);
        recordView = null;
        backView.setOnClickListener(null);
        backView = null;
    }
}
