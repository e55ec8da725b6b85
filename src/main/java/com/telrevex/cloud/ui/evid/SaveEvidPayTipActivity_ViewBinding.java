/*
 * Attaches the charge-summary screen's views to the activity: each required view is found by id
 * and stored in the activity's field, three clickable views are wired to the activity's handlers,
 * and unbind undoes all of it. The add-money and function buttons both call onClick, while the
 * certificate row calls onSecondClick, so onClick has to tell its two buttons apart by view id.
 * References to the three clickable views are also kept here, apart from the activity's fields, so
 * unbind can still detach their listeners after those fields are cleared.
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

public class SaveEvidPayTipActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound; nulled on unbind and used as the already-cleared marker.
   */
  private SaveEvidPayTipActivity target;

  /**
   * Held only so unbind can remove this view's click listener; the same applies to the two fields
   * below.
   */
  private View buttonAddMoneyView;

  private View buttonFunctionView;

  private View layoutCheckCertView;

  @UiThread
  public SaveEvidPayTipActivity_ViewBinding(SaveEvidPayTipActivity target) {
    // Resolves views from the window's decor view, so the activity's content view must already be
    // set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SaveEvidPayTipActivity_ViewBinding(final SaveEvidPayTipActivity target, View source) {
    this.target = target;

    // Reused for each clickable view: found once, type-checked into the activity field, remembered
    // for unbind, then given a listener.
    View view;
    // Each required lookup throws with a message naming the field if the id is absent from the
    // layout or the view has another type.
    target.mTvCallRecordStandard = Utils.findRequiredViewAsType(source, R.id.tv_call_standard, "field 'mTvCallRecordStandard'", TextView.class);
    target.mTvCallRecordNumber = Utils.findRequiredViewAsType(source, R.id.tv_call_record_number, "field 'mTvCallRecordNumber'", TextView.class);
    target.mTvLiveRecordStandard = Utils.findRequiredViewAsType(source, R.id.tv_live_record_standard, "field 'mTvLiveRecordStandard'", TextView.class);
    target.mTvLiveRecordNumber = Utils.findRequiredViewAsType(source, R.id.tv_live_record_number, "field 'mTvLiveRecordNumber'", TextView.class);
    target.mTvScreenStandard = Utils.findRequiredViewAsType(source, R.id.tv_screen_standard, "field 'mTvScreenStandard'", TextView.class);
    target.mTvScreenNumber = Utils.findRequiredViewAsType(source, R.id.tv_screen_number, "field 'mTvScreenNumber'", TextView.class);
    target.mTvWebStandard = Utils.findRequiredViewAsType(source, R.id.tv_web_standard, "field 'mTvWebStandard'", TextView.class);
    target.mTvWebNumber = Utils.findRequiredViewAsType(source, R.id.tv_web_number, "field 'mTvWebNumber'", TextView.class);
    target.mTvRecordStandard = Utils.findRequiredViewAsType(source, R.id.tv_record_standard, "field 'mTvRecordStandard'", TextView.class);
    target.mTvRecordNumber = Utils.findRequiredViewAsType(source, R.id.tv_record_number, "field 'mTvRecordNumber'", TextView.class);
    target.mTvPhotoStandard = Utils.findRequiredViewAsType(source, R.id.tv_photo_standard, "field 'mTvPhotoStandard'", TextView.class);
    target.mTvPhotoNumber = Utils.findRequiredViewAsType(source, R.id.tv_photo_number, "field 'mTvPhotoNumber'", TextView.class);
    target.mTvHighLiveStandard = Utils.findRequiredViewAsType(source, R.id.tv_high_live_standard, "field 'mTvHighLiveStandard'", TextView.class);
    target.mTvNormalLiveStandard = Utils.findRequiredViewAsType(source, R.id.tv_normal_live_standard, "field 'mTvNormalLiveStandard'", TextView.class);
    target.mTvStandardTip = Utils.findRequiredViewAsType(source, R.id.text_view_charge_standard_tip, "field 'mTvStandardTip'", TextView.class);
    target.mTvBalance = Utils.findRequiredViewAsType(source, R.id.text_view_balance_number, "field 'mTvBalance'", TextView.class);
    target.mTVTips = Utils.findRequiredViewAsType(source, R.id.text_view_balance_shortage_tip, "field 'mTVTips'", TextView.class);
    target.mTvEvidCost = Utils.findRequiredViewAsType(source, R.id.text_view_evid_cost, "field 'mTvEvidCost'", TextView.class);
    target.mTvEvidCostTip = Utils.findRequiredViewAsType(source, R.id.tv_evid_cost_tip, "field 'mTvEvidCostTip'", TextView.class);
    target.mTvCostUnit = Utils.findRequiredViewAsType(source, R.id.tv_cost_unit, "field 'mTvCostUnit'", TextView.class);
    // The description names both the field and the handler, so a failed lookup points at either
    // use of this id.
    view = Utils.findRequiredView(source, R.id.button_add_money, "field 'mButton' and method 'onClick'");
    // castView checks that the found view is a Button before assigning it; the same view object
    // then receives the listener below.
    target.mButton = Utils.castView(view, R.id.button_add_money, "field 'mButton'", Button.class);
    buttonAddMoneyView = view;
    // Debounced listener: repeat taps arriving before the first has been handled are dropped, and
    // the tapped view is passed on so onClick can branch on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_function, "field 'btnFunction' and method 'onClick'");
    target.btnFunction = Utils.castView(view, R.id.button_function, "field 'btnFunction'", Button.class);
    buttonFunctionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The certificate row is stored as a plain View with no cast, and it is the only view here
    // routed to onSecondClick.
    view = Utils.findRequiredView(source, R.id.layout_check_certificate, "field 'mLayoutCheckCert' and method 'onSecondClick'");
    target.mLayoutCheckCert = view;
    layoutCheckCertView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSecondClick(v);
      }
    });
    target.mIvCheckCert = Utils.findRequiredViewAsType(source, R.id.iv_check, "field 'mIvCheckCert'", ImageView.class);
    target.mTvCertStandard = Utils.findRequiredViewAsType(source, R.id.tv_certificate_standard, "field 'mTvCertStandard'", TextView.class);
    target.mTvCertNumber = Utils.findRequiredViewAsType(source, R.id.tv_certificate_number, "field 'mTvCertNumber'", TextView.class);
    target.mTvCertTotal = Utils.findRequiredViewAsType(source, R.id.tv_certificate_total, "field 'mTvCertTotal'", TextView.class);
    target.mTvTotal = Utils.findRequiredViewAsType(source, R.id.tv_total, "field 'mTvTotal'", TextView.class);
    target.mTvTotalUnit = Utils.findRequiredViewAsType(source, R.id.tv_total_unit, "field 'mTvTotalUnit'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SaveEvidPayTipActivity target = this.target;
    // Unbinding twice throws instead of doing nothing; target is nulled first so a repeat call is
    // caught here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvCallRecordStandard = null;
    target.mTvCallRecordNumber = null;
    target.mTvLiveRecordStandard = null;
    target.mTvLiveRecordNumber = null;
    target.mTvScreenStandard = null;
    target.mTvScreenNumber = null;
    target.mTvWebStandard = null;
    target.mTvWebNumber = null;
    target.mTvRecordStandard = null;
    target.mTvRecordNumber = null;
    target.mTvPhotoStandard = null;
    target.mTvPhotoNumber = null;
    target.mTvHighLiveStandard = null;
    target.mTvNormalLiveStandard = null;
    target.mTvStandardTip = null;
    target.mTvBalance = null;
    target.mTVTips = null;
    target.mTvEvidCost = null;
    target.mTvEvidCostTip = null;
    target.mTvCostUnit = null;
    target.mButton = null;
    target.btnFunction = null;
    target.mLayoutCheckCert = null;
    target.mIvCheckCert = null;
    target.mTvCertStandard = null;
    target.mTvCertNumber = null;
    target.mTvCertTotal = null;
    target.mTvTotal = null;
    target.mTvTotalUnit = null;

    // Listeners are removed through the separately held references because the activity fields for
    // these views were just nulled; removing them drops each listener's link back to the activity.
    buttonAddMoneyView.setOnClickListener(null);
    buttonAddMoneyView = null;
    buttonFunctionView.setOnClickListener(null);
    buttonFunctionView = null;
    layoutCheckCertView.setOnClickListener(null);
    layoutCheckCertView = null;
  }
}
