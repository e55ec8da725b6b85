/*
 * Connects LiveRecordPlayActivity's annotated fields and click handler to views in its layout. The
 * constructor looks up each required id in source and casts it into the activity's field. For the
 * five clickable ids it sets a DebouncingOnClickListener that forwards to the activity's onClick.
 * Those five views are also kept here, so unbind can clear every bound field on the target and
 * then detach their listeners.
 */
package com.telrevex.cloud.ui.evid;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.cloud.R;
import com.telrevex.cloud.widget.AutoScrollTextView;

public class LiveRecordPlayActivity_ViewBinding implements Unbinder {
  private LiveRecordPlayActivity target;

  private View viewBack;

  private View viewRename;

  private View viewVolumeReduce;

  private View viewPlayPause;

  private View viewVolumeAdd;

  @UiThread
  public LiveRecordPlayActivity_ViewBinding(LiveRecordPlayActivity target) {
    // Uses the window's decor view as the search root, so it must run after the activity's content
    // view is set or the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LiveRecordPlayActivity_ViewBinding(final LiveRecordPlayActivity target, View source) {
    this.target = target;

    View view;
    target.autoScrollTv = Utils.findRequiredViewAsType(source, R.id.autoScrollTv, "field 'autoScrollTv'", AutoScrollTextView.class);
    // The description strings name the field and method in the error that Utils raises when the id
    // is missing or has the wrong type.
    view = Utils.findRequiredView(source, R.id.btn_rename, "field 'btnRename' and method 'onClick'");
    target.btnRename = Utils.castView(view, R.id.btn_rename, "field 'btnRename'", Button.class);
    viewRename = view;
    // The debouncing wrapper collapses rapid repeat clicks into one call to onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.seekBarVolume = Utils.findRequiredViewAsType(source, R.id.seekBarVolume, "field 'seekBarVolume'", SeekBar.class);
    target.ivPlayDisk = Utils.findRequiredViewAsType(source, R.id.iv_play_disk, "field 'ivPlayDisk'", ImageView.class);
    target.tvPlayState = Utils.findRequiredViewAsType(source, R.id.text_view_state, "field 'tvPlayState'", TextView.class);
    target.tvProgressTime = Utils.findRequiredViewAsType(source, R.id.text_view_time, "field 'tvProgressTime'", TextView.class);
    target.seekBarSchedule = Utils.findRequiredViewAsType(source, R.id.seek_bar_schedule, "field 'seekBarSchedule'", SeekBar.class);
    target.tvDuration = Utils.findRequiredViewAsType(source, R.id.text_view_duration, "field 'tvDuration'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_play_pause, "field 'ivPlayPause' and method 'onClick'");
    target.ivPlayPause = Utils.castView(view, R.id.iv_play_pause, "field 'ivPlayPause'", ImageView.class);
    viewPlayPause = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // btn_back and the two volume ids have no fields; their views are kept only so unbind can
    // remove their listeners.
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onClick'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.im_volume_reduce, "method 'onClick'");
    viewVolumeReduce = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_volume_add, "method 'onClick'");
    viewVolumeAdd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LiveRecordPlayActivity target = this.target;
    // target is nulled on the first call, so a second unbind throws instead of clearing again.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.autoScrollTv = null;
    target.btnRename = null;
    target.seekBarVolume = null;
    target.ivPlayDisk = null;
    target.tvPlayState = null;
    target.tvProgressTime = null;
    target.seekBarSchedule = null;
    target.tvDuration = null;
    target.ivPlayPause = null;

    // Listeners are removed from the views themselves so the views no longer hold on to the
    // activity.
    viewRename.setOnClickListener(null);
    viewRename = null;
    viewPlayPause.setOnClickListener(null);
    viewPlayPause = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewVolumeReduce.setOnClickListener(null);
    viewVolumeReduce = null;
    viewVolumeAdd.setOnClickListener(null);
    viewVolumeAdd = null;
  }
}
