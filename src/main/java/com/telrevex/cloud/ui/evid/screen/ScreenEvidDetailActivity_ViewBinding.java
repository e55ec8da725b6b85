/*
 * Copies ScreenEvidDetailActivity's views from its layout into the activity's fields and forwards
 * clicks on the operation layout and the empty hint to the activity's onClick. The constructor
 * does every lookup at once and fails as soon as a view is missing or has the wrong type. unbind
 * reverses this exactly once: it clears the fields and detaches both click listeners.
 */
package com.telrevex.cloud.ui.evid.screen;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.cloud.R;
import com.telrevex.cloud.widget.EmptyHintView;

public class ScreenEvidDetailActivity_ViewBinding implements Unbinder {
  private ScreenEvidDetailActivity target;

  /**
   * Kept here so unbind can still remove the click listener after it has set the activity's fields
   * to null.
   */
  private View layoutOperaView;

  private View emptyHintView;

  @UiThread
  public ScreenEvidDetailActivity_ViewBinding(ScreenEvidDetailActivity target) {
    // Binds against the window's decor view, so the activity's content view must already be set
    // when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @Override
  @CallSuper
  public void unbind() {
    ScreenEvidDetailActivity target = this.target;
    // A second unbind fails here, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mBtnOp = null;
    target.mLayoutOp = null;
    target.mEmptyView = null;
    target.mTvOffline = null;

    layoutOperaView.setOnClickListener(null);
    layoutOperaView = null;
    emptyHintView.setOnClickListener(null);
    emptyHintView = null;
  }

  @UiThread
  public ScreenEvidDetailActivity_ViewBinding(final ScreenEvidDetailActivity target, View source) {
    this.target = target;

    View view;
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mBtnOp = Utils.findRequiredViewAsType(source, R.id.btn_opera, "field 'mBtnOp'", TextView.class);
    view = Utils.findRequiredView(source, R.id.layout_opera, "field 'mLayoutOp' and method 'onClick'");
    target.mLayoutOp = view;
    layoutOperaView = view;
    // The debouncing listener ignores a click that arrives right after another, so rapid taps
    // reach onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.empty_hint_view, "field 'mEmptyView' and method 'onClick'");
    // The view is first looked up untyped so it can carry the click listener, then cast to
    // EmptyHintView for the field. The cast fails if the layout holds some other type under that
    // id.
    target.mEmptyView = Utils.castView(view, R.id.empty_hint_view, "field 'mEmptyView'", EmptyHintView.class);
    emptyHintView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mTvOffline = Utils.findRequiredViewAsType(source, R.id.tv_offline, "field 'mTvOffline'", TextView.class);
  }
}
