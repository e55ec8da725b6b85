/*
 * Attaches the tip TextView and the RecyclerView of a SetCancelReasonActivity layout to its
 * fields, throwing an exception if either id is missing or has the wrong type. unbind clears both
 * fields once and throws on a second call.
 */
package com.telrevex.cloud.ui.center;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telrevex.cloud.R;

public class SetCancelReasonActivity_ViewBinding implements Unbinder {
  private SetCancelReasonActivity target;

  @UiThread
  public SetCancelReasonActivity_ViewBinding(SetCancelReasonActivity target) {
    // Uses the decor view, so the activity's content view must be set before binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SetCancelReasonActivity_ViewBinding(SetCancelReasonActivity target, View source) {
    this.target = target;

    target.mTvTips = Utils.findRequiredViewAsType(source, R.id.tv_small_tip, "field 'mTvTips'", TextView.class);
    target.mRecycler = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecycler'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SetCancelReasonActivity target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.mTvTips = null;
    target.mRecycler = null;
  }
}
