/*
 * Binds EvidNameActivity's input field and routes clicks on the clear icon and the confirm button
 * to its onClick method. The two clickable views are kept only so unbind can detach their
 * listeners. unbind also nulls etInput and refuses to run twice.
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

public class EvidNameActivity_ViewBinding implements Unbinder {
  private EvidNameActivity target;

  private View viewIvClear;

  private View viewBtnOpera;

  @UiThread
  public EvidNameActivity_ViewBinding(EvidNameActivity target) {
    // The decor view is the search root when only the activity is given.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EvidNameActivity_ViewBinding(final EvidNameActivity target, View source) {
    this.target = target;

    View view;
    target.etInput = Utils.findRequiredViewAsType(source, R.id.etInput, "field 'etInput'", EditText.class);
    // The clear icon has no field in the activity, so only its listener is attached.
    view = Utils.findRequiredView(source, R.id.ivClear, "method 'onClick'");
    viewIvClear = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_opera, "method 'onClick'");
    viewBtnOpera = view;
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
    EvidNameActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etInput = null;

    viewIvClear.setOnClickListener(null);
    viewIvClear = null;
    viewBtnOpera.setOnClickListener(null);
    viewBtnOpera = null;
  }
}
