/*
 * Binds a TakePhotoActivity to its layout. Each required view is found under a root view and
 * written into the activity's fields. Four views get debounced click listeners that all call the
 * activity's single onClick, so that method must tell them apart by the clicked view. unbind
 * reverses this and may run only once: it clears the activity's fields and detaches every
 * listener.
 */
package com.telrevex.cloud.ui.evid;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.cloud.R;
import com.telrevex.cloud.widget.CameraPreviewView;

public class TakePhotoActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which uses the null state to reject a second call.
   */
  private TakePhotoActivity target;

  /**
   * This field and the three below keep the click views only so unbind can remove their listeners.
   */
  private View viewIvCameraSwitch;

  private View viewBtnTakePicture;

  private View viewIvShowPicture;

  private View viewBack;

  @UiThread
  public TakePhotoActivity_ViewBinding(TakePhotoActivity target) {
    // Uses the window's decor view as the search root, so the activity's content view must already
    // be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TakePhotoActivity_ViewBinding(final TakePhotoActivity target, View source) {
    this.target = target;

    View view;
    // Each findRequired call throws an exception quoting the given description when the id is
    // missing or has the wrong type, so the layout must contain every one of these views.
    target.mCameraPreviewView = Utils.findRequiredViewAsType(source, R.id.camera_view, "field 'mCameraPreviewView'", CameraPreviewView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
    // The view is found once as a plain View and then cast, because it serves both as the
    // thumbnail field and as a click source.
    view = Utils.findRequiredView(source, R.id.iv_show_picture, "field 'mIvShowThumb' and method 'onClick'");
    target.mIvShowThumb = Utils.castView(view, R.id.iv_show_picture, "field 'mIvShowThumb'", ImageView.class);
    viewIvShowPicture = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mTvNoLocationTip = Utils.findRequiredView(source, R.id.tv_no_location, "field 'mTvNoLocationTip'");
    view = Utils.findRequiredView(source, R.id.back, "method 'onClick'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_take_picture, "method 'onClick'");
    viewBtnTakePicture = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_carema_switch, "method 'onClick'");
    viewIvCameraSwitch = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TakePhotoActivity target = this.target;
    // Clearing target first makes any later call throw here instead of nulling fields a second
    // time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCameraPreviewView = null;
    target.mProgressBar = null;
    target.mIvShowThumb = null;
    target.mTvNoLocationTip = null;

    viewIvShowPicture.setOnClickListener(null);
    viewIvShowPicture = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewBtnTakePicture.setOnClickListener(null);
    viewBtnTakePicture = null;
    viewIvCameraSwitch.setOnClickListener(null);
    viewIvCameraSwitch = null;
  }
}
