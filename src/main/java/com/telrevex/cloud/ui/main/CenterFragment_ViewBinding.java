/*
 * Binds CenterFragment's views from its inflated layout and routes six clickable views to
 * CenterFragment.onClick through DebouncingOnClickListener. The constructor fills the fragment's
 * @BindView fields by id, using the findRequiredView helpers. It also keeps each click target in
 * its own field so unbind can detach the listener. unbind nulls the fragment's fields, removes the
 * listeners and may run once per binding.
 */
package com.telrevex.cloud.ui.main;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.cloud.R;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

public class CenterFragment_ViewBinding implements Unbinder {
  private CenterFragment target;

  /**
   * Click targets kept only so unbind can detach their listeners; the recharge, bill and money
   * views have no fragment field.
   */
  private View viewAvatar;

  private View viewQrCode;

  private View viewJifen;

  private View viewRecharge;

  private View viewBill;

  private View viewMoney;

  @UiThread
  public CenterFragment_ViewBinding(final CenterFragment target, View source) {
    this.target = target;

    // Reused holder for views that are fetched once and then used as a field, a click target or
    // both.
    View view;
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mRefreshLayout'", TwinklingRefreshLayout.class);
    target.mTopView = Utils.findRequiredViewAsType(source, R.id.top_background, "field 'mTopView'", ImageView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mTvMoney = Utils.findRequiredViewAsType(source, R.id.text_view_money, "field 'mTvMoney'", TextView.class);
    target.tvGiven = Utils.findRequiredViewAsType(source, R.id.tvGiven, "field 'tvGiven'", TextView.class);
    // Fetched as a plain View so it can be cast into the field and also given the click listener;
    // the text names both uses for the missing-view error.
    view = Utils.findRequiredView(source, R.id.image_view_avtar, "field 'mIvAvtar' and method 'onClick'");
    target.mIvAvtar = Utils.castView(view, R.id.image_view_avtar, "field 'mIvAvtar'", ImageView.class);
    viewAvatar = view;
    // Debounced clicks forward to the fragment's single onClick, which switches on the view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mTvAccount = Utils.findRequiredViewAsType(source, R.id.tv_account, "field 'mTvAccount'", TextView.class);
    target.mInviteCode = Utils.findRequiredViewAsType(source, R.id.invite_code, "field 'mInviteCode'", TextView.class);
    view = Utils.findRequiredView(source, R.id.qr_code, "field 'mQrcodeView' and method 'onClick'");
    target.mQrcodeView = Utils.castView(view, R.id.qr_code, "field 'mQrcodeView'", ImageView.class);
    viewQrCode = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_jifen, "field 'mJIfenLayout' and method 'onClick'");
    // Assigned directly, since the field is a plain View and needs no cast.
    target.mJIfenLayout = view;
    viewJifen = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mTvJifen = Utils.findRequiredViewAsType(source, R.id.tv_jifen, "field 'mTvJifen'", TextView.class);
    // Click-only view: it gets the listener but no fragment field.
    view = Utils.findRequiredView(source, R.id.text_view_recharge, "method 'onClick'");
    viewRecharge = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.text_view_bill, "method 'onClick'");
    viewBill = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.fl_money, "method 'onClick'");
    viewMoney = view;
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
    CenterFragment target = this.target;
    // A second unbind throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the view fields lets updateAccountInfo and updateInviteCode see the unbound state
    // through their null checks.
    target.mRefreshLayout = null;
    target.mTopView = null;
    target.mRecyclerView = null;
    target.mTvMoney = null;
    target.tvGiven = null;
    target.mIvAvtar = null;
    target.mTvAccount = null;
    target.mInviteCode = null;
    target.mQrcodeView = null;
    target.mJIfenLayout = null;
    target.mTvJifen = null;

    // Listeners are removed before the references are dropped, so these views no longer call into
    // the fragment.
    viewAvatar.setOnClickListener(null);
    viewAvatar = null;
    viewQrCode.setOnClickListener(null);
    viewQrCode = null;
    viewJifen.setOnClickListener(null);
    viewJifen = null;
    viewRecharge.setOnClickListener(null);
    viewRecharge = null;
    viewBill.setOnClickListener(null);
    viewBill = null;
    viewMoney.setOnClickListener(null);
    viewMoney = null;
  }
}
