/*
 * Binds AreaSelectedActivity's recyclerView to the view with id recycler_view and clears it again
 * on unbind.
 */
package com.telrevex.cloud.ui.center;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telrevex.cloud.R;

public class AreaSelectedActivity_ViewBinding implements Unbinder {
  private AreaSelectedActivity target;

  @UiThread
  public AreaSelectedActivity_ViewBinding(AreaSelectedActivity target) {
    // With no source given, lookups start from the window's decor view, so the content view must
    // already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AreaSelectedActivity_ViewBinding(AreaSelectedActivity target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AreaSelectedActivity target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
  }
}
