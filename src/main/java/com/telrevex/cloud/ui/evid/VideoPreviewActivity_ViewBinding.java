/*
 * Binds the activity's annotated view fields to views found in its layout and routes clicks on the
 * play and back views to the activity's onClick through debouncing listeners. The binder keeps the
 * target and the two clickable views so that unbind can null every field, detach both listeners
 * and refuse a second call.
 */
package com.telrevex.cloud.ui.evid;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.cloud.R;

public class VideoPreviewActivity_ViewBinding implements Unbinder {
  private VideoPreviewActivity target;

  private View viewBtnPlay;

  private View viewBack;

  @UiThread
  public VideoPreviewActivity_ViewBinding(VideoPreviewActivity target) {
    // Uses the window's decor view as the root to search for every bound id.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VideoPreviewActivity_ViewBinding(final VideoPreviewActivity target, View source) {
    this.target = target;

    View view;
    target.mVideoView = Utils.findRequiredViewAsType(source, R.id.video_view, "field 'mVideoView'", VideoView.class);
    target.mIvPreview = Utils.findRequiredViewAsType(source, R.id.preview, "field 'mIvPreview'", ImageView.class);
    // One lookup serves both the play-button field and its click handler, so the view is fetched
    // plainly and cast separately.
    view = Utils.findRequiredView(source, R.id.btn_play, "field 'mIvPlayBtn' and method 'onClick'");
    target.mIvPlayBtn = Utils.castView(view, R.id.btn_play, "field 'mIvPlayBtn'", ImageView.class);
    viewBtnPlay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.mTvPlayTime = Utils.findRequiredViewAsType(source, R.id.play_time, "field 'mTvPlayTime'", TextView.class);
    target.mTvDuration = Utils.findRequiredViewAsType(source, R.id.finish_time, "field 'mTvDuration'", TextView.class);
    target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.play_progress, "field 'mSeekBar'", SeekBar.class);
    // The back view has a click handler but no field, so it is stored only for unbinding.
    view = Utils.findRequiredView(source, R.id.back, "method 'onClick'");
    viewBack = view;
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
    VideoPreviewActivity target = this.target;
    // A second unbind, or one after the target was cleared, throws instead of failing quietly.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mVideoView = null;
    target.mIvPreview = null;
    target.mIvPlayBtn = null;
    target.mTvPlayTime = null;
    target.mTvDuration = null;
    target.mSeekBar = null;

    // Removing the listeners drops the views' references to the activity through the anonymous
    // classes.
    viewBtnPlay.setOnClickListener(null);
    viewBtnPlay = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
  }
}
