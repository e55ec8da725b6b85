/*
 * Connects OrgInfoActivity's annotated fields to views found under a root view and routes clicks
 * on four click targets to its onClick. Each lookup passes text naming the field or method it
 * serves, so a missing or wrongly typed view fails with that text. The click targets are kept in
 * fields of their own because unbind must reach them to remove their listeners after the
 * activity's fields are nulled.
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

public class OrgInfoActivity_ViewBinding implements Unbinder {
  /**
   * Becomes null on unbind, and that null is what makes a second unbind throw.
   */
  private OrgInfoActivity target;

  /**
   * Holds the save button as a click target. The next three fields hold the portrait, region and
   * contact rows, which have no field of their own in the activity.
   */
  private View viewButtonSave;

  private View viewLayoutPortrait;

  private View viewLayoutArea;

  private View viewChangeContact;

  @UiThread
  public OrgInfoActivity_ViewBinding(OrgInfoActivity target) {
    // Binds against the window's decor view, so every id is searched in the whole activity layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OrgInfoActivity_ViewBinding(final OrgInfoActivity target, View source) {
    this.target = target;

    View view;
    target.ivPortrait = Utils.findRequiredViewAsType(source, R.id.iv_portrait, "field 'ivPortrait'", ImageView.class);
    target.tvAccount = Utils.findRequiredViewAsType(source, R.id.tv_account, "field 'tvAccount'", TextView.class);
    target.tvOrgName = Utils.findRequiredViewAsType(source, R.id.tv_org_name, "field 'tvOrgName'", TextView.class);
    target.tvIdNum = Utils.findRequiredViewAsType(source, R.id.tv_id_num, "field 'tvIdNum'", TextView.class);
    target.tvIdType = Utils.findRequiredViewAsType(source, R.id.tv_id_type, "field 'tvIdType'", TextView.class);
    target.tvEmail = Utils.findRequiredViewAsType(source, R.id.tv_email, "field 'tvEmail'", TextView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvPhone = Utils.findRequiredViewAsType(source, R.id.tv_phone, "field 'tvPhone'", TextView.class);
    target.tvArea = Utils.findRequiredViewAsType(source, R.id.tv_area, "field 'tvArea'", TextView.class);
    target.etAddress = Utils.findRequiredViewAsType(source, R.id.et_address, "field 'etAddress'", EditText.class);
    // The save button is both a field and a click target, so it is looked up once and cast, and
    // one View serves both roles.
    view = Utils.findRequiredView(source, R.id.button_save, "field 'btnSave' and method 'onClick'");
    target.btnSave = Utils.castView(view, R.id.button_save, "field 'btnSave'", Button.class);
    viewButtonSave = view;
    // ButterKnife's debouncing listener drops a repeat tap that arrives too soon after the last
    // one. Every target forwards to the same onClick, which switches on the view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Kept as a plain View because the activity only changes its visibility.
    target.layoutEmail = Utils.findRequiredView(source, R.id.layout_email, "field 'layoutEmail'");
    target.ivSignature = Utils.findRequiredViewAsType(source, R.id.ivSignature, "field 'ivSignature'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.layout_portrait, "method 'onClick'");
    viewLayoutPortrait = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_area, "method 'onClick'");
    viewLayoutArea = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_change_contact, "method 'onClick'");
    viewChangeContact = view;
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
    OrgInfoActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // All bound fields are nulled, so the activity must not touch them after unbind.
    target.ivPortrait = null;
    target.tvAccount = null;
    target.tvOrgName = null;
    target.tvIdNum = null;
    target.tvIdType = null;
    target.tvEmail = null;
    target.tvName = null;
    target.tvPhone = null;
    target.tvArea = null;
    target.etAddress = null;
    target.btnSave = null;
    target.layoutEmail = null;
    target.ivSignature = null;

    // Removing the listeners stops the detached views from calling back into the activity.
    viewButtonSave.setOnClickListener(null);
    viewButtonSave = null;
    viewLayoutPortrait.setOnClickListener(null);
    viewLayoutPortrait = null;
    viewLayoutArea.setOnClickListener(null);
    viewLayoutArea = null;
    viewChangeContact.setOnClickListener(null);
    viewChangeContact = null;
  }
}
