/*
 * Binds the views of the second video-capture activity's layout to that activity's fields and
 * routes their clicks to it, and undoes both on unbind. The constructor looks up each required id
 * under the source view, casts it where a field type is declared, and attaches a debouncing click
 * listener that forwards to the activity's single onClick. unbind must be called at most once,
 * after which the activity's view fields are null.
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
import com.telrevex.cloud.widget.CameraPreviewView;

public class TakeVideoActivity2_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and nulled first in unbind, so it doubles as the marker that bindings
     * were already cleared.
     */
    private TakeVideoActivity2 target;

    /**
     * Clickable views are kept here so unbind can remove their listeners after the activity fields
     * are nulled; the back view has no activity field at all.
     */
    private View viewCameraLight;
    private View viewCameraSwitch;
    private View viewBtnRecord;
    private View viewBack;

    @UiThread
    public TakeVideoActivity2_ViewBinding(TakeVideoActivity2 target) {
        // Searches from the window's decor view, so the activity's content must already be set
        // before binding.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public TakeVideoActivity2_ViewBinding(final TakeVideoActivity2 target, View source) {
        this.target = target;

        View view;
        // Throws with this description if the id is missing, so a layout without it fails at bind
        // time rather than on first use.
        view = Utils.findRequiredView(source, R.id.iv_carema_light, "field 'mCameraLight' and method 'onClick'");
        target.mCameraLight = Utils.castView(view, R.id.iv_carema_light, "field 'mCameraLight'", ImageView.class);
        viewCameraLight = view;
        // All four listeners call the same target.onClick, which must tell the views apart by v's
        // id; debouncing drops a click arriving while an earlier one is still pending.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_carema_switch, "field 'mCameraSwitch' and method 'onClick'");
        target.mCameraSwitch = Utils.castView(view, R.id.iv_carema_switch, "field 'mCameraSwitch'", ImageView.class);
        viewCameraSwitch = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.mCameraPreviewView = Utils.findRequiredViewAsType(source, R.id.camera_view, "field 'mCameraPreviewView'", CameraPreviewView.class);
        target.textViewTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'textViewTime'", TextView.class);
        // Kept as a plain View with no cast, so any widget type under this id binds.
        viewBtnRecord = Utils.findRequiredView(source, R.id.button_start_and_stop, "field 'mBtnRecord' and method 'onClick'");
        target.mBtnRecord = viewBtnRecord;
        viewBtnRecord.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.mTvRecord = Utils.findRequiredViewAsType(source, R.id.tv_video, "field 'mTvRecord'", TextView.class);
        target.mTvNoLocationTip = Utils.findRequiredView(source, R.id.tv_no_location, "field 'mTvNoLocationTip'");
        target.mTvTimeTip = Utils.findRequiredViewAsType(source, R.id.tip, "field 'mTvTimeTip'", TextView.class);
        // Bound only for its click, not stored on the activity.
        viewBack = Utils.findRequiredView(source, R.id.ivBack, "method 'onClick'");
        viewBack.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        TakeVideoActivity2 target = this.target;
        // A second unbind call lands here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mCameraLight = null;
        target.mCameraSwitch = null;
        target.mCameraPreviewView = null;
        target.textViewTime = null;
        target.mBtnRecord = null;
        target.mTvRecord = null;
        target.mTvNoLocationTip = null;
        target.mTvTimeTip = null;

        // Uses the references kept in this object, since the activity fields were just nulled.
        viewCameraLight.setOnClickListener(null);
        viewCameraLight = null;
        viewCameraSwitch.setOnClickListener(null);
        viewCameraSwitch = null;
        viewBtnRecord.setOnClickListener(null);
        viewBtnRecord = null;
        viewBack.setOnClickListener(null);
        viewBack = null;
    }
}
