/*
 * Binds PersonalInfoActivity's views from a root view into its fields, and routes clicks on five
 * of those views to the activity's single onClick(View), which must tell them apart by view id.
 * The constructor does every lookup once on the UI thread. unbind reverses that work by nulling
 * the activity's fields and detaching each listener. Each clickable view is also kept in a field
 * here, because unbind must reach the iv_area view, which has no field in the activity.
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

public class PersonalInfoActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; a null value means the bindings were already
   * released.
   */
  private PersonalInfoActivity target;

  /**
   * This field and the four like it exist only so unbind can remove the listener of each clickable
   * view.
   */
  private View viewTvIdType;

  private View viewTvArea;

  private View viewIvIdType;

  private View viewButtonSave;

  private View viewIvArea;

  @UiThread
  public PersonalInfoActivity_ViewBinding(PersonalInfoActivity target) {
    // Searches from the window's decor view, so every bound id must be somewhere in the activity's
    // window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PersonalInfoActivity_ViewBinding(final PersonalInfoActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view has another type, and the
    // quoted text names the field in that error.
    target.etPersonalName = Utils.findRequiredViewAsType(source, R.id.et_personal_name, "field 'etPersonalName'", EditText.class);
    target.etIdNum = Utils.findRequiredViewAsType(source, R.id.et_id_num, "field 'etIdNum'", EditText.class);
    target.etAddress = Utils.findRequiredViewAsType(source, R.id.et_address, "field 'etAddress'", EditText.class);
    // The view is looked up once and then cast, because the same view both fills tvIdType and
    // receives the click listener.
    view = Utils.findRequiredView(source, R.id.tv_id_type, "field 'tvIdType' and method 'onClick'");
    target.tvIdType = Utils.castView(view, R.id.tv_id_type, "field 'tvIdType'", TextView.class);
    viewTvIdType = view;
    // The debouncing listener drops a click that follows another too closely, so a double tap
    // reaches onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_area, "field 'tvArea' and method 'onClick'");
    target.tvArea = Utils.castView(view, R.id.tv_area, "field 'tvArea'", TextView.class);
    viewTvArea = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_id_type, "field 'ivIdType' and method 'onClick'");
    target.ivIdType = Utils.castView(view, R.id.iv_id_type, "field 'ivIdType'", ImageView.class);
    viewIvIdType = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_save, "field 'btnSave' and method 'onClick'");
    target.btnSave = Utils.castView(view, R.id.button_save, "field 'btnSave'", Button.class);
    viewButtonSave = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.ivSignature = Utils.findRequiredViewAsType(source, R.id.ivSignature, "field 'ivSignature'", ImageView.class);
    // iv_area gets a click listener but no field on the activity, so viewIvArea is the only
    // reference to it.
    view = Utils.findRequiredView(source, R.id.iv_area, "method 'onClick'");
    viewIvArea = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PersonalInfoActivity target = this.target;
    // A second unbind finds target already null and throws instead of touching views that were
    // released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etPersonalName = null;
    target.etIdNum = null;
    target.etAddress = null;
    target.tvIdType = null;
    target.tvArea = null;
    target.ivIdType = null;
    target.btnSave = null;
    target.ivSignature = null;

    // Listeners are removed before the references are dropped; the anonymous listeners capture the
    // activity, so this stops the views from keeping it reachable.
    viewTvIdType.setOnClickListener(null);
    viewTvIdType = null;
    viewTvArea.setOnClickListener(null);
    viewTvArea = null;
    viewIvIdType.setOnClickListener(null);
    viewIvIdType = null;
    viewButtonSave.setOnClickListener(null);
    viewButtonSave = null;
    viewIvArea.setOnClickListener(null);
    viewIvArea = null;
  }
}
