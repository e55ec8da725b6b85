/*
 * Connects RelationshipAddActivity's annotated fields to layout views found by id under a root
 * view. It also routes clicks on five views to the activity's onClick through
 * DebouncingOnClickListener. unbind() clears those fields and listeners so the views stop pointing
 * at the activity.
 */
package com.telrevex.cloud.ui.center;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.cloud.R;

public class RelationshipAddActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind; setting it to null marks the bindings as cleared, and a second unbind then
   * throws.
   */
  private RelationshipAddActivity target;

  /**
   * The clickable views are kept in fields so unbind can remove their listeners.
   */
  private View viewIvIdType;

  private View viewIvArea;

  private View viewTvIdType;

  private View viewTvArea;

  private View viewButtonSave;

  @UiThread
  public RelationshipAddActivity_ViewBinding(RelationshipAddActivity target) {
    // The window's decor view is used as the search root, so every id in the activity's content
    // can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RelationshipAddActivity_ViewBinding(final RelationshipAddActivity target, View source) {
    this.target = target;

    View view;
    target.etPersonalName = Utils.findRequiredViewAsType(source, R.id.et_personal_name, "field 'etPersonalName'", EditText.class);
    target.etRelation = Utils.findRequiredViewAsType(source, R.id.et_relation, "field 'etRelation'", EditText.class);
    target.etIdNum = Utils.findRequiredViewAsType(source, R.id.et_id_num, "field 'etIdNum'", EditText.class);
    target.etAddress = Utils.findRequiredViewAsType(source, R.id.et_address, "field 'etAddress'", EditText.class);
    // tv_id_type is both a bound field and a click target, so it is looked up once as a View, cast
    // for the field, and given a listener.
    view = Utils.findRequiredView(source, R.id.tv_id_type, "field 'tvIdType' and method 'onClick'");
    target.tvIdType = Utils.castView(view, R.id.tv_id_type, "field 'tvIdType'", TextView.class);
    viewTvIdType = view;
    // DebouncingOnClickListener passes the click to doClick and drops rapid repeat taps before
    // they reach onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_area, "field 'tvArea' and method 'onClick'");
    target.tvArea = Utils.castView(view, R.id.tv_area, "field 'tvArea'", TextView.class);
    viewTvArea = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_save, "field 'btnSave' and method 'onClick'");
    target.btnSave = Utils.castView(view, R.id.button_save, "field 'btnSave'", Button.class);
    viewButtonSave = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The icon views have only a click handler and no field on the activity.
    view = Utils.findRequiredView(source, R.id.iv_id_type, "method 'onClick'");
    viewIvIdType = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_area, "method 'onClick'");
    viewIvArea = view;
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
    RelationshipAddActivity target = this.target;
    // Guards against clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etPersonalName = null;
    target.etRelation = null;
    target.etIdNum = null;
    target.etAddress = null;
    target.tvIdType = null;
    target.tvArea = null;
    target.btnSave = null;

    // Removing the listeners drops the anonymous classes that hold the activity.
    viewTvIdType.setOnClickListener(null);
    viewTvIdType = null;
    viewTvArea.setOnClickListener(null);
    viewTvArea = null;
    viewButtonSave.setOnClickListener(null);
    viewButtonSave = null;
    viewIvIdType.setOnClickListener(null);
    viewIvIdType = null;
    viewIvArea.setOnClickListener(null);
    viewIvArea = null;
  }
}
