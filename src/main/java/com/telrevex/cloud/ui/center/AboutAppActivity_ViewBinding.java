/*
 * Connects AboutAppActivity to its layout. It looks up the version and agreement text views by id
 * and stores them in the activity's fields. It also attaches a debounced click listener to the
 * update row that forwards to the activity's onClick. unbind reverses all of this and may run only
 * once per binding.
 */
package com.telrevex.cloud.ui.center;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.cloud.R;

public class AboutAppActivity_ViewBinding implements Unbinder {
  private AboutAppActivity target;

  private View viewLayoutAppUpdate;

  @UiThread
  public AboutAppActivity_ViewBinding(AboutAppActivity target) {
    // Uses the window's decor view as the root, so the ids are searched in the whole activity
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AboutAppActivity_ViewBinding(final AboutAppActivity target, View source) {
    this.target = target;

    View view;
    target.tvAppVersionName = Utils.findRequiredViewAsType(source, R.id.tv_app_version_name, "field 'tvAppVersionName'", TextView.class);
    target.tvAboutAgreement = Utils.findRequiredViewAsType(source, R.id.about_agreement, "field 'tvAboutAgreement'", TextView.class);
    // The update row has no field in the activity; it is kept here only so unbind can remove its
    // listener.
    view = Utils.findRequiredView(source, R.id.layout_app_update, "method 'onClick'");
    viewLayoutAppUpdate = view;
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
    AboutAppActivity target = this.target;
    // A second unbind finds target already null and throws instead of clearing twice.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.tvAppVersionName = null;
    target.tvAboutAgreement = null;

    viewLayoutAppUpdate.setOnClickListener(null);
    viewLayoutAppUpdate = null;
  }
}
