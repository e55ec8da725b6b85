/*
 * Fills OrgJifenActivity's refresh layout, recycler view and three points text views with the
 * views that have the matching ids, searching the decor view by default or a given root, and nulls
 * them in unbind. No listeners are attached, so the class only sets and clears field references.
 * Each lookup checks that the view exists and has the declared type.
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
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

public class OrgJifenActivity_ViewBinding implements Unbinder {
  private OrgJifenActivity target;

  @UiThread
  public OrgJifenActivity_ViewBinding(OrgJifenActivity target) {
    // Searches the window's decor view, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OrgJifenActivity_ViewBinding(OrgJifenActivity target, View source) {
    this.target = target;

    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mRefreshLayout'", TwinklingRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mTvMyJifen = Utils.findRequiredViewAsType(source, R.id.my_jifen, "field 'mTvMyJifen'", TextView.class);
    target.mTvPartner = Utils.findRequiredViewAsType(source, R.id.tv_parter_number, "field 'mTvPartner'", TextView.class);
    target.mTvChild = Utils.findRequiredViewAsType(source, R.id.tv_child_number, "field 'mTvChild'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OrgJifenActivity target = this.target;
    // Calling unbind twice throws, since the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRefreshLayout = null;
    target.mRecyclerView = null;
    target.mTvMyJifen = null;
    target.mTvPartner = null;
    target.mTvChild = null;
  }
}
