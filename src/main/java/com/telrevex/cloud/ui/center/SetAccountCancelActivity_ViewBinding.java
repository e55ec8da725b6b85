/*
 * Connects the views of a SetAccountCancelActivity layout to the activity's fields and sends taps
 * on five of them to its onClick method. The constructor looks up each view by id through
 * Butterknife's Utils, which throws if a required view is missing. It attaches a
 * DebouncingOnClickListener to the money, charge and evidence rows and to the cancel and confirm
 * texts. Those five clickable views are also kept in this object's own fields, so unbind can
 * detach their listeners after it clears the activity's fields. unbind works once per binding; a
 * second call throws.
 */
package com.telrevex.cloud.ui.center;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.cloud.R;

public class SetAccountCancelActivity_ViewBinding implements Unbinder {
  /**
   * The activity whose fields are filled in. unbind sets it to null, and that null is how a
   * repeated unbind is detected.
   */
  private SetAccountCancelActivity target;

  /**
   * Clickable views are also held here because unbind nulls the target's fields before it removes
   * the listeners.
   */
  private View layoutMoney;

  private View layoutCharge;

  private View layoutEvid;

  private View tvCancel;

  private View tvConfirm;

  @UiThread
  public SetAccountCancelActivity_ViewBinding(SetAccountCancelActivity target) {
    // Binds against the window's decor view, so the activity's content view must already be set
    // when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SetAccountCancelActivity_ViewBinding(final SetAccountCancelActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws an exception naming the field if the id is not found, or, for the typed
    // variants, if the view is not of the given class.
    target.mIvTips = Utils.findRequiredViewAsType(source, R.id.iv_tips, "field 'mIvTips'", ImageView.class);
    target.mTvTips = Utils.findRequiredViewAsType(source, R.id.tv_tips, "field 'mTvTips'", TextView.class);
    target.mLayoutSmallTips = Utils.findRequiredView(source, R.id.small_tip_layout, "field 'mLayoutSmallTips'");
    target.mIvSmallTips = Utils.findRequiredViewAsType(source, R.id.iv_small_tip, "field 'mIvSmallTips'", ImageView.class);
    target.mTvSmallTips = Utils.findRequiredViewAsType(source, R.id.tv_small_tip, "field 'mTvSmallTips'", TextView.class);
    view = Utils.findRequiredView(source, R.id.money_layout, "field 'mLayoutMoney' and method 'onClick'");
    target.mLayoutMoney = view;
    layoutMoney = view;
    // The debouncing listener ignores a repeat tap that arrives before the first one has been
    // handled. Each of the five listeners forwards the tapped view to the same target.onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mTvMoney = Utils.findRequiredViewAsType(source, R.id.money, "field 'mTvMoney'", TextView.class);
    target.mTvMoneyTips = Utils.findRequiredViewAsType(source, R.id.money_tips, "field 'mTvMoneyTips'", TextView.class);
    target.mIvArrowMoney = Utils.findRequiredView(source, R.id.iv_arrow_money, "field 'mIvArrowMoney'");
    view = Utils.findRequiredView(source, R.id.charge_layout, "field 'mLayoutCharge' and method 'onClick'");
    target.mLayoutCharge = view;
    layoutCharge = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mTvCharge = Utils.findRequiredViewAsType(source, R.id.charge, "field 'mTvCharge'", TextView.class);
    target.mTvChargeTips = Utils.findRequiredViewAsType(source, R.id.charge_tips, "field 'mTvChargeTips'", TextView.class);
    target.mIvArrowCharge = Utils.findRequiredView(source, R.id.iv_arrow_charge, "field 'mIvArrowCharge'");
    view = Utils.findRequiredView(source, R.id.evid_layout, "field 'mLayoutEvid' and method 'onClick'");
    target.mLayoutEvid = view;
    layoutEvid = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mTvEvid = Utils.findRequiredViewAsType(source, R.id.evid, "field 'mTvEvid'", TextView.class);
    target.mTvEvidTips = Utils.findRequiredViewAsType(source, R.id.evid_tips, "field 'mTvEvidTips'", TextView.class);
    target.mIvArrowEvid = Utils.findRequiredView(source, R.id.iv_arrow_evid, "field 'mIvArrowEvid'");
    target.mLayoutCancelSuccess = Utils.findRequiredView(source, R.id.cancel_success, "field 'mLayoutCancelSuccess'");
    view = Utils.findRequiredView(source, R.id.tv_cancel, "field 'mTvCancel' and method 'onClick'");
    // For cancel and confirm, the view is fetched once and cast to TextView, so the same object
    // serves as the activity field and as the listener holder.
    target.mTvCancel = Utils.castView(view, R.id.tv_cancel, "field 'mTvCancel'", TextView.class);
    tvCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_confirm, "field 'mTvConfirm' and method 'onClick'");
    target.mTvConfirm = Utils.castView(view, R.id.tv_confirm, "field 'mTvConfirm'", TextView.class);
    tvConfirm = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mTvAgree = Utils.findRequiredViewAsType(source, R.id.tv_agree, "field 'mTvAgree'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SetAccountCancelActivity target = this.target;
    // A null target means unbind has already run, and throwing here stops the views from being
    // released a second time.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.mIvTips = null;
    target.mTvTips = null;
    target.mLayoutSmallTips = null;
    target.mIvSmallTips = null;
    target.mTvSmallTips = null;
    target.mLayoutMoney = null;
    target.mTvMoney = null;
    target.mTvMoneyTips = null;
    target.mIvArrowMoney = null;
    target.mLayoutCharge = null;
    target.mTvCharge = null;
    target.mTvChargeTips = null;
    target.mIvArrowCharge = null;
    target.mLayoutEvid = null;
    target.mTvEvid = null;
    target.mTvEvidTips = null;
    target.mIvArrowEvid = null;
    target.mLayoutCancelSuccess = null;
    target.mTvCancel = null;
    target.mTvConfirm = null;
    target.mTvAgree = null;

    // Detaching the listeners means these views no longer reach the activity through the anonymous
    // listener classes. The local references are dropped after that.
    layoutMoney.setOnClickListener(null);
    layoutMoney = null;
    layoutCharge.setOnClickListener(null);
    layoutCharge = null;
    layoutEvid.setOnClickListener(null);
    layoutEvid = null;
    tvCancel.setOnClickListener(null);
    tvCancel = null;
    tvConfirm.setOnClickListener(null);
    tvConfirm = null;
  }
}
