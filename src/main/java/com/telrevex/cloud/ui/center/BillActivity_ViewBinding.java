/*
 * Binds BillActivity's refresh layout, list and tip text to their layout ids, and sends clicks on
 * the tip to BillActivity.onClick. Unbind clears these fields and removes the tip's listener.
 */
package com.telrevex.cloud.ui.center;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.cloud.R;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

public class BillActivity_ViewBinding implements Unbinder {
  private BillActivity target;

  /**
   * The tip view is held here so unbind can still remove its click listener after target's fields
   * are set to null.
   */
  private View tvTipsView;

  @UiThread
  public BillActivity_ViewBinding(BillActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BillActivity_ViewBinding(final BillActivity target, View source) {
    this.target = target;

    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'refreshLayout'", TwinklingRefreshLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    View view;
    // findRequiredView fails with the given description if the layout lacks this id; castView then
    // checks that the view is a TextView.
    view = Utils.findRequiredView(source, R.id.tv_tips, "field 'tvTips' and method 'onClick'");
    target.tvTips = Utils.castView(view, R.id.tv_tips, "field 'tvTips'", TextView.class);
    tvTipsView = view;
    // Butter Knife's DebouncingOnClickListener filters rapid repeat clicks before they reach
    // onClick, so a quick double tap on the tip does not start two reloads.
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
    BillActivity target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.refreshLayout = null;
    target.recyclerView = null;
    target.tvTips = null;

    tvTipsView.setOnClickListener(null);
    tvTipsView = null;
  }
}
