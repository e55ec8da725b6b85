/*
 * Fills EvidListFragment's five view fields from its layout by id and clears them in unbind. No
 * click listeners are bound, so unbind only nulls fields and refuses a second call.
 */
package com.telrevex.cloud.ui.main;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telrevex.cloud.R;
import com.telrevex.cloud.widget.EvidFilterView;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

public class EvidListFragment_ViewBinding implements Unbinder {
  private EvidListFragment target;

  @UiThread
  public EvidListFragment_ViewBinding(EvidListFragment target, View source) {
    this.target = target;

    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'mEmptyView'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mRefreshLayout'", TwinklingRefreshLayout.class);
    target.mFilterView = Utils.findRequiredViewAsType(source, R.id.evid_filter, "field 'mFilterView'", EvidFilterView.class);
    // mProgress is bound as a plain View, with no type cast.
    target.mProgress = Utils.findRequiredView(source, R.id.progress, "field 'mProgress'");
  }

  @Override
  @CallSuper
  public void unbind() {
    EvidListFragment target = this.target;
    // Throws on a second unbind, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEmptyView = null;
    target.mRecyclerView = null;
    target.mRefreshLayout = null;
    target.mFilterView = null;
    target.mProgress = null;
  }
}
