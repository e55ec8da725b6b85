/*
 * Looks up the pager and hint views under a root view and writes them into a ShotPreviewActivity's
 * fields, then sets them back to null on unbind; a missing view makes the lookup fail.
 */
package com.telrevex.cloud.ui.evid.screen;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telrevex.cloud.R;

public class ShotPreviewActivity_ViewBinding implements Unbinder {
  private ShotPreviewActivity target;

  @UiThread
  public ShotPreviewActivity_ViewBinding(ShotPreviewActivity target) {
    // With no root given, the activity window's decor view is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ShotPreviewActivity_ViewBinding(ShotPreviewActivity target, View source) {
    this.target = target;

    target.viewPager2 = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager2'", ViewPager2.class);
    target.emptyHintView = Utils.findRequiredView(source, R.id.empty_hint_view, "field 'emptyHintView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ShotPreviewActivity target = this.target;
    // A second unbind throws, because the first one clears the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager2 = null;
    target.emptyHintView = null;
  }
}
