/*
 * Connects SubAccountDetailActivity's view fields to views found in its layout and sends taps on
 * five of those views to the activity's single onClick(View) handler. The constructor must run
 * after the layout is set, because each lookup requires the view to exist. The five tapped views
 * are also kept here so that unbind() can detach their listeners after clearing every field it
 * assigned.
 */
package com.telrevex.cloud.ui.center;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.cloud.R;

public class SubAccountDetailActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind runs; null afterwards marks the bindings as cleared.
   */
  private SubAccountDetailActivity target;

  /**
   * Kept only so unbind can remove the click listener; the other four view fields below serve the
   * same purpose.
   */
  private View viewDeleteState;

  private View viewSave;

  private View viewDisable;

  private View viewEnable;

  private View viewFreeze;

  @UiThread
  public SubAccountDetailActivity_ViewBinding(SubAccountDetailActivity target) {
    // Uses the window's decor view as the search root, so views from the content layout are found
    // beneath it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SubAccountDetailActivity_ViewBinding(final SubAccountDetailActivity target, View source) {
    this.target = target;

    View view;
    target.tvAccount = Utils.findRequiredViewAsType(source, R.id.tv_account, "field 'tvAccount'", TextView.class);
    target.etName = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'etName'", EditText.class);
    target.etNum = Utils.findRequiredViewAsType(source, R.id.edit_text_num, "field 'etNum'", EditText.class);
    // Throws an exception naming the field and method if the id is absent from the layout, rather
    // than leaving the field null.
    view = Utils.findRequiredView(source, R.id.ivDeleteState, "field 'ivDeleteState' and method 'onClick'");
    target.ivDeleteState = Utils.castView(view, R.id.ivDeleteState, "field 'ivDeleteState'", ImageView.class);
    viewDeleteState = view;
    // The debouncing listener drops repeated taps that arrive in quick succession, so a double tap
    // reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Every bound click goes to the same method, which has to tell the sources apart by view
        // id.
        target.onClick(v);
      }
    });
    target.ivEnabled = Utils.findRequiredViewAsType(source, R.id.iv_enabled, "field 'ivEnabled'", ImageView.class);
    target.ivUnEnabled = Utils.findRequiredViewAsType(source, R.id.iv_un_enabled, "field 'ivUnEnabled'", ImageView.class);
    target.ivDisable = Utils.findRequiredViewAsType(source, R.id.iv_disable, "field 'ivDisable'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.button_save, "field 'btnSave' and method 'onClick'");
    target.btnSave = Utils.castView(view, R.id.button_save, "field 'btnSave'", Button.class);
    viewSave = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.layoutAccountState = Utils.findRequiredView(source, R.id.layout_account_state, "field 'layoutAccountState'");
    view = Utils.findRequiredView(source, R.id.layout_disable, "field 'layoutDisable' and method 'onClick'");
    target.layoutDisable = view;
    viewDisable = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_enabled, "field 'layoutEnable' and method 'onClick'");
    target.layoutEnable = view;
    viewEnable = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The view with id layout_un_enabled is stored as layoutFreeze; onClick sees only the id, not
    // the field name.
    view = Utils.findRequiredView(source, R.id.layout_un_enabled, "field 'layoutFreeze' and method 'onClick'");
    target.layoutFreeze = view;
    viewFreeze = view;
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
    SubAccountDetailActivity target = this.target;
    // A second unbind call fails fast instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvAccount = null;
    target.etName = null;
    target.etNum = null;
    target.ivDeleteState = null;
    target.ivEnabled = null;
    target.ivUnEnabled = null;
    target.ivDisable = null;
    target.btnSave = null;
    target.layoutAccountState = null;
    target.layoutDisable = null;
    target.layoutEnable = null;
    target.layoutFreeze = null;

    // Listeners are detached so the views stop holding the anonymous listeners, which capture the
    // activity.
    viewDeleteState.setOnClickListener(null);
    viewDeleteState = null;
    viewSave.setOnClickListener(null);
    viewSave = null;
    viewDisable.setOnClickListener(null);
    viewDisable = null;
    viewEnable.setOnClickListener(null);
    viewEnable = null;
    viewFreeze.setOnClickListener(null);
    viewFreeze = null;
  }
}
