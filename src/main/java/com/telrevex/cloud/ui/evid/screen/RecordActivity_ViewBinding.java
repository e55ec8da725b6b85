/*
 * Connects RecordActivity's fields to its layout and routes clicks on the start button, the
 * microphone switch and the end button to the activity's onCick method. Each click goes through
 * ButterKnife's debouncing listener, which drops extra clicks that arrive before it re-enables
 * itself on the next main-thread pass. The three clickable views are also kept in this binding's
 * own fields, because the end button has no field on the activity and unbind must detach every
 * listener. Must be created on the UI thread after the content view exists; unbind may run only
 * once.
 */
package com.telrevex.cloud.ui.evid.screen;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.cloud.R;

public class RecordActivity_ViewBinding implements Unbinder {
  private RecordActivity target;

  private View btnStartView;
  private View micStateView;
  private View endShotView;

  @UiThread
  public RecordActivity_ViewBinding(RecordActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RecordActivity_ViewBinding(final RecordActivity target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    View view;
    // The lookup text names both the field and the method, so a missing view's error points at
    // both.
    view = Utils.findRequiredView(source, R.id.btn_startShot, "field 'btnStart' and method 'onCick'");
    target.btnStart = view;
    this.btnStartView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCick(v);
      }
    });
    target.mTvNum = Utils.findRequiredViewAsType(source, R.id.shot_num, "field 'mTvNum'", TextView.class);
    target.mTvTime = Utils.findRequiredViewAsType(source, R.id.time, "field 'mTvTime'", TextView.class);
    target.mTvOrg = Utils.findRequiredViewAsType(source, R.id.tv_org, "field 'mTvOrg'", TextView.class);
    target.mFlRecording = Utils.findRequiredView(source, R.id.fl_record_recording, "field 'mFlRecording'");
    target.mRlRecording = Utils.findRequiredView(source, R.id.rl_record_start, "field 'mRlRecording'");
    view = Utils.findRequiredView(source, R.id.sw_btn_record_mic_state, "field 'mSwBtnMicState' and method 'onCick'");
    // castView checks that the already-found view is an ImageView and throws with the field name
    // if not.
    target.mSwBtnMicState = Utils.castView(view, R.id.sw_btn_record_mic_state, "field 'mSwBtnMicState'", ImageView.class);
    this.micStateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCick(v);
      }
    });
    target.mTvTimeTip = Utils.findRequiredViewAsType(source, R.id.tip, "field 'mTvTimeTip'", TextView.class);
    target.mTvNoLocationTip = Utils.findRequiredView(source, R.id.tv_no_location, "field 'mTvNoLocationTip'");
    // Only the listener needs this view, so it is kept here and not on the activity.
    view = Utils.findRequiredView(source, R.id.btn_endShot, "method 'onCick'");
    this.endShotView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RecordActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.btnStart = null;
    target.mTvNum = null;
    target.mTvTime = null;
    target.mTvOrg = null;
    target.mFlRecording = null;
    target.mRlRecording = null;
    target.mSwBtnMicState = null;
    target.mTvTimeTip = null;
    target.mTvNoLocationTip = null;

    // Detaching the listeners drops their captured reference to the activity from the views.
    btnStartView.setOnClickListener(null);
    btnStartView = null;
    micStateView.setOnClickListener(null);
    micStateView = null;
    endShotView.setOnClickListener(null);
    endShotView = null;
  }
}
