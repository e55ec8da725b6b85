/*
 * Connects EvidRemarkActivity's remark EditText and change button to views found under a root
 * view. Button clicks go through Butterknife's debouncing listener to the activity's onClick, and
 * unbind undoes the wiring once.
 */
package com.telrevex.cloud.ui.evid;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.cloud.R;

public class EvidRemarkActivity_ViewBinding implements Unbinder {
  private EvidRemarkActivity target;

  /**
   * Kept apart from target.mBtnChange so unbind can still detach the click listener after the
   * target reference is cleared.
   */
  private View viewBtnChange;

  @UiThread
  public EvidRemarkActivity_ViewBinding(EvidRemarkActivity target) {
    // Uses the window's decor view as the root, so both required views must already be in the
    // activity's content when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EvidRemarkActivity_ViewBinding(final EvidRemarkActivity target, View source) {
    this.target = target;

    View view;
    target.mEtRemark = Utils.findRequiredViewAsType(source, R.id.et_remark, "field 'mEtRemark'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btnChange, "field 'mBtnChange' and method 'onClick'");
    target.mBtnChange = view;
    viewBtnChange = view;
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
    EvidRemarkActivity target = this.target;
    // A second unbind call fails here because the first call nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEtRemark = null;
    target.mBtnChange = null;

    viewBtnChange.setOnClickListener(null);
    viewBtnChange = null;
  }
}
