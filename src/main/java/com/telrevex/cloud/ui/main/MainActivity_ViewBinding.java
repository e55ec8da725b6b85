/*
 * Binds MainActivity's four tab buttons and sends their clicks to its onClick. The buttons are
 * kept in tabs so that unbind can remove the same listeners. unbind works once and throws on a
 * second call.
 */
package com.telrevex.cloud.ui.main;

import android.view.View;
import android.widget.CompoundButton;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.cloud.R;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  private View[] tabs;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view is not a CompoundButton, and the message
    // names the field.
    target.mHome = Utils.findRequiredViewAsType(source, R.id.tab_home, "field 'mHome' and method 'onClick'", CompoundButton.class);
    target.mEvid = Utils.findRequiredViewAsType(source, R.id.tab_evid, "field 'mEvid' and method 'onClick'", CompoundButton.class);
    target.mWeb = Utils.findRequiredViewAsType(source, R.id.tab_web, "field 'mWeb' and method 'onClick'", CompoundButton.class);
    target.mCenter = Utils.findRequiredViewAsType(source, R.id.tab_center, "field 'mCenter' and method 'onClick'", CompoundButton.class);
    // The order follows the tab indices of MainActivity, but onClick picks the tab by view id, not
    // by array position.
    tabs = new View[]{target.mHome, target.mEvid, target.mWeb, target.mCenter};
    for (View view : tabs) {
      // Each button gets one debounced listener; they all call the same onClick, which tells them
      // apart by id.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    }
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mHome = null;
    target.mEvid = null;
    target.mWeb = null;
    target.mCenter = null;

    // Uses the array captured when binding, so it relies on the constructor having run; the array
    // is dropped afterwards.
    for (View view : tabs) {
      view.setOnClickListener(null);
    }
    tabs = null;
  }
}
