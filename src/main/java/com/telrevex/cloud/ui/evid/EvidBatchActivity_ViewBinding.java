/*
 * Binds an EvidBatchActivity's save and apply text views and its view pager from a layout, and
 * sends clicks on the two text views to the activity's single onClick through ButterKnife
 * debouncing listeners. The constructor does every lookup at once, so the fields are usable only
 * after it returns. unbind reverses the work and may run only once.
 */
package com.telrevex.cloud.ui.evid;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.cloud.R;

public class EvidBatchActivity_ViewBinding implements Unbinder {
  private EvidBatchActivity target;

  private View batchSaveView;

  private View batchApplyView;

  @UiThread
  public EvidBatchActivity_ViewBinding(EvidBatchActivity target) {
    // Uses the window's decor view as the search root, so the activity's content view must already
    // be set or the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EvidBatchActivity_ViewBinding(final EvidBatchActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.batch_save, "field 'mTvBatchSave' and method 'onClick'");
    target.mTvBatchSave = Utils.castView(view, R.id.batch_save, "field 'mTvBatchSave'", TextView.class);
    // The view is kept apart from the field so unbind can still detach its listener after the
    // target's field is nulled.
    batchSaveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.batch_apply, "field 'mTvBatchApply' and method 'onClick'");
    target.mTvBatchApply = Utils.castView(view, R.id.batch_apply, "field 'mTvBatchApply'", TextView.class);
    batchApplyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'mViewPager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EvidBatchActivity target = this.target;
    // A second unbind throws instead of doing nothing, because the cached views below were already
    // nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvBatchSave = null;
    target.mTvBatchApply = null;
    target.mViewPager = null;

    batchSaveView.setOnClickListener(null);
    batchSaveView = null;
    batchApplyView.setOnClickListener(null);
    batchApplyView = null;
  }
}
