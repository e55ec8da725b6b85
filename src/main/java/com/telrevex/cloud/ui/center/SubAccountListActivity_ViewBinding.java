/*
 * Looks up the list screen's refresh layout, recycler view and empty hint view, and sends taps on
 * the add button to the activity's onClick(View). unbind() clears those fields and removes the
 * listener, and it may be called only once.
 */
package com.telrevex.cloud.ui.center;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.cloud.R;
import com.telrevex.cloud.widget.EmptyHintView;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

public class SubAccountListActivity_ViewBinding implements Unbinder {
  private SubAccountListActivity target;

  /**
   * The add button has no field on the activity, so this reference is the only way unbind can
   * reach the button to remove its listener.
   */
  private View viewAdd;

  @UiThread
  public SubAccountListActivity_ViewBinding(SubAccountListActivity target) {
    // Uses the window's decor view as the root for all lookups.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SubAccountListActivity_ViewBinding(final SubAccountListActivity target, View source) {
    this.target = target;

    View view;
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'refreshLayout'", TwinklingRefreshLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view_sub, "field 'recyclerView'", RecyclerView.class);
    target.emptyHintView = Utils.findRequiredViewAsType(source, R.id.empty_hint_view, "field 'emptyHintView'", EmptyHintView.class);
    view = Utils.findRequiredView(source, R.id.button_add, "method 'onClick'");
    viewAdd = view;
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
    SubAccountListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.refreshLayout = null;
    target.recyclerView = null;
    target.emptyHintView = null;

    viewAdd.setOnClickListener(null);
    viewAdd = null;
  }
}
