/*
 * Looks up eight views of EvidLengthenLifeActivity's layout into its fields. It attaches
 * debouncing click listeners to the balance label, the renew button and the year-chooser layout,
 * and all three forward to the activity's onClick, which switches on the view id. The constructor
 * must run after the content view is set. unbind nulls the fields, detaches the three listeners
 * and throws if called twice.
 */
package com.telrevex.cloud.ui.evid;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.cloud.R;

public class EvidLengthenLifeActivity_ViewBinding implements Unbinder {
  private EvidLengthenLifeActivity target;

  /**
   * The three clickable views are cached so unbind can detach their listeners after the target's
   * fields are cleared.
   */
  private View tvBalanceView;

  private View btnLengthenView;

  private View layoutChooseYearsView;

  @UiThread
  public EvidLengthenLifeActivity_ViewBinding(EvidLengthenLifeActivity target) {
    // Searches from the window's decor view, so every required id must exist once the content view
    // is set, or the lookup throws.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EvidLengthenLifeActivity_ViewBinding(final EvidLengthenLifeActivity target, View source) {
    this.target = target;

    View view;
    target.ivEvidence = Utils.findRequiredViewAsType(source, R.id.ivEvidence, "field 'ivEvidence'", ImageView.class);
    target.tvEvidInfo = Utils.findRequiredViewAsType(source, R.id.tvEvidInfo, "field 'tvEvidInfo'", TextView.class);
    target.tvSaveStatus = Utils.findRequiredViewAsType(source, R.id.tvSaveStatus, "field 'tvSaveStatus'", TextView.class);
    target.tvSaveTermNearEnd = Utils.findRequiredViewAsType(source, R.id.tvSaveTermNearEnd, "field 'tvSaveTermNearEnd'", TextView.class);
    target.tvLengthenYear = Utils.findRequiredViewAsType(source, R.id.tvLengthenYear, "field 'tvLengthenYear'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tvBalance, "field 'tvBalance' and method 'onClick'");
    target.tvBalance = Utils.castView(view, R.id.tvBalance, "field 'tvBalance'", TextView.class);
    tvBalanceView = view;
    // ButterKnife's debouncing listener drops rapid repeat clicks, so a double tap on the balance
    // label does not start two refreshes.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tvTotalPrice = Utils.findRequiredViewAsType(source, R.id.tvTotalPrice, "field 'tvTotalPrice'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnLengthen, "field 'btnLengthen' and method 'onClick'");
    target.btnLengthen = Utils.castView(view, R.id.btnLengthen, "field 'btnLengthen'", Button.class);
    btnLengthenView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The year chooser has no field on the activity, only a click handler, so it is found without
    // a cast.
    view = Utils.findRequiredView(source, R.id.layoutChooseYears, "method 'onClick'");
    layoutChooseYearsView = view;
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
    EvidLengthenLifeActivity target = this.target;
    // After a first unbind this throws, because the target and cached views are already gone.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivEvidence = null;
    target.tvEvidInfo = null;
    target.tvSaveStatus = null;
    target.tvSaveTermNearEnd = null;
    target.tvLengthenYear = null;
    target.tvBalance = null;
    target.tvTotalPrice = null;
    target.btnLengthen = null;

    // Removing the listeners ends the views' hold on the activity through the anonymous listeners,
    // which capture target.
    tvBalanceView.setOnClickListener(null);
    tvBalanceView = null;
    btnLengthenView.setOnClickListener(null);
    btnLengthenView = null;
    layoutChooseYearsView.setOnClickListener(null);
    layoutChooseYearsView = null;
  }
}
