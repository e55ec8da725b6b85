/*
 * Wires SystemSettingActivity to its layout. Seven views are looked up by id into the activity's
 * fields. Every id in CLICK_IDS gets one shared debouncing listener that forwards the tapped view
 * to target.onClick. unbind undoes both and may run only once per binding.
 */
package com.telrevex.cloud.ui.center;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.cloud.R;

/**
 * Binds the switches and labels of SystemSettingActivity and sends every row's click to
 * target.onClick.
 */
public class SystemSettingActivity_ViewBinding implements Unbinder {
  /**
   * The order matters only for indexing clickViews; a new clickable row needs its id here, and
   * target.onClick must then handle that id.
   */
  private static final int[] CLICK_IDS = {R.id.iv_message, R.id.layout_message, R.id.layout_jpeg_deal, R.id.iv_jpeg,
      R.id.iv_location, R.id.layout_location_deal, R.id.layout_change_psw, R.id.layout_about_us, R.id.layout_cancel,
      R.id.iv_auto_login, R.id.layout_auto_login, R.id.btn_exit_login, R.id.layout_switch_notary, R.id.layout_clear_cache,
      R.id.layout_cert_set, R.id.mobile_upload, R.id.layout_evid_restore, R.id.layout_evid_clear};

  private SystemSettingActivity target;

  /**
   * Holds each view at the same index as its id, so unbind detaches exactly the listeners set in
   * the constructor.
   */
  private final View[] clickViews = new View[CLICK_IDS.length];

  @UiThread
  public SystemSettingActivity_ViewBinding(SystemSettingActivity target) {
    // Everything is looked up in the window's decor view, so the activity's content view must
    // already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SystemSettingActivity_ViewBinding(final SystemSettingActivity target, View source) {
    this.target = target;

    // Each lookup is required: an absent id or a view of another type throws here, naming the
    // field, rather than leaving a null for later.
    target.ivMessage = Utils.findRequiredViewAsType(source, R.id.iv_message, "field 'ivMessage'", ImageView.class);
    target.ivJpeg = Utils.findRequiredViewAsType(source, R.id.iv_jpeg, "field 'ivJpeg'", ImageView.class);
    target.ivLocation = Utils.findRequiredViewAsType(source, R.id.iv_location, "field 'ivLocation'", ImageView.class);
    target.ivAutoLogin = Utils.findRequiredViewAsType(source, R.id.iv_auto_login, "field 'ivAutoLogin'", ImageView.class);
    target.tvCacheSize = Utils.findRequiredViewAsType(source, R.id.tv_cache_size, "field 'tvCacheSize'", TextView.class);
    target.mobileUploadStatus = Utils.findRequiredViewAsType(source, R.id.mobile_upload_status, "field 'mobileUploadStatus'", ImageView.class);
    target.tvNotary = Utils.findRequiredViewAsType(source, R.id.tv_notary, "field 'tvNotary'", TextView.class);
    // One listener instance serves all rows; it debounces rapid taps before passing the tapped
    // view on.
    DebouncingOnClickListener listener = new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    };
    for (int i = 0; i < CLICK_IDS.length; i++) {
      clickViews[i] = Utils.findRequiredView(source, CLICK_IDS[i], "method 'onClick'");
      clickViews[i].setOnClickListener(listener);
    }
  }

  @Override
  @CallSuper
  public void unbind() {
    SystemSettingActivity target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references to these views once the binding is
    // cleared.
    target.ivMessage = null;
    target.ivJpeg = null;
    target.ivLocation = null;
    target.ivAutoLogin = null;
    target.tvCacheSize = null;
    target.mobileUploadStatus = null;
    target.tvNotary = null;

    for (int i = 0; i < clickViews.length; i++) {
      clickViews[i].setOnClickListener(null);
      clickViews[i] = null;
    }
  }
}
