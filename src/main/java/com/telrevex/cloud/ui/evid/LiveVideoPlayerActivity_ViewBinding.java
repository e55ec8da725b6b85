/*
 * Puts LiveVideoPlayerActivity's player view, seek bar, time labels, spinner, play button and tip
 * view into its fields. It also sends clicks on the play button, the tip and the back button to
 * the activity's single onClick. The back button gets only a listener and no field. The play
 * button is found as a plain view and then cast to ImageView. The three click sources are kept in
 * private fields so that unbind can remove their listeners after it clears the activity's fields,
 * and a second unbind throws.
 */
package com.telrevex.cloud.ui.evid;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.cloud.R;
import com.tencent.rtmp.ui.TXCloudVideoView;

public class LiveVideoPlayerActivity_ViewBinding implements Unbinder {
  private LiveVideoPlayerActivity target;

  private View viewBtnPlay;

  private View viewTip;

  private View viewBtnBack;

  @UiThread
  public LiveVideoPlayerActivity_ViewBinding(LiveVideoPlayerActivity target) {
    // The lookup covers the whole window, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LiveVideoPlayerActivity_ViewBinding(final LiveVideoPlayerActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btnPlay, "field 'mBtnPlay' and method 'onClick'");
    // The view is looked up first so it can serve as a click source, and castView throws if it is
    // not an ImageView.
    target.mBtnPlay = Utils.castView(view, R.id.btnPlay, "field 'mBtnPlay'", ImageView.class);
    viewBtnPlay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mPlayerView = Utils.findRequiredViewAsType(source, R.id.video_view, "field 'mPlayerView'", TXCloudVideoView.class);
    target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.seekbar, "field 'mSeekBar'", SeekBar.class);
    target.mTextStart = Utils.findRequiredViewAsType(source, R.id.play_start, "field 'mTextStart'", TextView.class);
    target.mTextDuration = Utils.findRequiredViewAsType(source, R.id.duration, "field 'mTextDuration'", TextView.class);
    target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.loadingImageView, "field 'mLoadingView'", ProgressBar.class);
    // The tip view stays a plain View field, so any view type under this id works.
    view = Utils.findRequiredView(source, R.id.tv_tip, "field 'tips' and method 'onClick'");
    target.tips = view;
    viewTip = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The back button is needed only for its click, so no activity field is set for it.
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onClick'");
    viewBtnBack = view;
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
    LiveVideoPlayerActivity target = this.target;
    // target is cleared first, so any later call fails here without clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtnPlay = null;
    target.mPlayerView = null;
    target.mSeekBar = null;
    target.mTextStart = null;
    target.mTextDuration = null;
    target.mLoadingView = null;
    target.tips = null;

    // Removing all three listeners releases their references to the activity.
    viewBtnPlay.setOnClickListener(null);
    viewBtnPlay = null;
    viewTip.setOnClickListener(null);
    viewTip = null;
    viewBtnBack.setOnClickListener(null);
    viewBtnBack = null;
  }
}
