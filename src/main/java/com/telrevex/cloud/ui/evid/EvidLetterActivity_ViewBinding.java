/*
 * Connects EvidLetterActivity's annotated fields and click handler to its layout using ButterKnife
 * helpers. The constructor looks up each view by id, fails through Utils when a required view is
 * missing, and casts it to the field's type. It attaches debouncing listeners that forward clicks
 * on five views to target.onClick. The same five views are kept so unbind can detach their
 * listeners and null every field, after which the binding cannot be used again.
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

/**
 * The one-argument constructor searches the window's decor view, so the activity's content must be
 * set before binding.
 */
public class EvidLetterActivity_ViewBinding implements Unbinder {
  private EvidLetterActivity target;

  /**
   * Kept only so unbind can remove the click listener from these views.
   */
  private View viewTvAddress;

  private View viewIvReduce;

  private View viewIvAdd;

  private View viewBtnApply;

  private View viewLayoutPerson;

  @UiThread
  public EvidLetterActivity_ViewBinding(EvidLetterActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EvidLetterActivity_ViewBinding(final EvidLetterActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tvAddress, "field 'tvAddress' and method 'onClick'");
    target.tvAddress = Utils.castView(view, R.id.tvAddress, "field 'tvAddress'", TextView.class);
    viewTvAddress = view;
    // The debouncing listener ignores a second click that comes right after the first, so a double
    // tap cannot run the same onClick case twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.ivLetter = Utils.findRequiredViewAsType(source, R.id.ivLetter, "field 'ivLetter'", ImageView.class);
    target.tvUnitPrice = Utils.findRequiredViewAsType(source, R.id.tvUnitPrice, "field 'tvUnitPrice'", TextView.class);
    target.tvCostNum = Utils.findRequiredViewAsType(source, R.id.tvCostNum, "field 'tvCostNum'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ivReduce, "field 'ivReduce' and method 'onClick'");
    target.ivReduce = Utils.castView(view, R.id.ivReduce, "field 'ivReduce'", ImageView.class);
    viewIvReduce = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivAdd, "field 'ivAdd' and method 'onClick'");
    target.ivAdd = Utils.castView(view, R.id.ivAdd, "field 'ivAdd'", ImageView.class);
    viewIvAdd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvTotalPrice = Utils.findRequiredViewAsType(source, R.id.tvTotalPrice, "field 'tvTotalPrice'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnApply, "field 'btnApply' and method 'onClick'");
    target.btnApply = Utils.castView(view, R.id.btnApply, "field 'btnApply'", Button.class);
    viewBtnApply = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvBuyLetterTips = Utils.findRequiredViewAsType(source, R.id.tvBuyLetterTips, "field 'tvBuyLetterTips'", TextView.class);
    target.tvPerson = Utils.findRequiredViewAsType(source, R.id.tvPerson, "field 'tvPerson'", TextView.class);
    view = Utils.findRequiredView(source, R.id.layoutPerson, "field 'layoutPerson' and method 'onClick'");
    // Assigned without a cast because the field is a plain View.
    target.layoutPerson = view;
    viewLayoutPerson = view;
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
    EvidLetterActivity target = this.target;
    // A second unbind throws, since the target reference is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvAddress = null;
    target.ivLetter = null;
    target.tvUnitPrice = null;
    target.tvCostNum = null;
    target.ivReduce = null;
    target.ivAdd = null;
    target.tvTotalPrice = null;
    target.btnApply = null;
    target.tvBuyLetterTips = null;
    target.tvPerson = null;
    target.layoutPerson = null;

    // Removing the listeners drops their references to the activity along with the cleared fields.
    viewTvAddress.setOnClickListener(null);
    viewTvAddress = null;
    viewIvReduce.setOnClickListener(null);
    viewIvReduce = null;
    viewIvAdd.setOnClickListener(null);
    viewIvAdd = null;
    viewBtnApply.setOnClickListener(null);
    viewBtnApply = null;
    viewLayoutPerson.setOnClickListener(null);
    viewLayoutPerson = null;
  }
}
