/*
 * Binds the batch fragment's view fields and click handlers from an inflated layout root, and
 * releases them again on unbind. The constructor looks up each required view by id and casts it to
 * its field's type. Clicks on the four button views go to the fragment's single onClick through
 * debouncing listeners. Those four views are also kept here so that unbind can detach their
 * listeners. unbind clears the fragment's fields and those listeners, and it may run only once per
 * binding.
 */
package com.telrevex.cloud.ui.evid;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.cloud.R;
import com.telrevex.cloud.widget.EvidFilterView;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

public class EvidBatchActivity$ItemFragment_ViewBinding implements Unbinder {
  /**
   * Fragment being bound; unbind sets it to null and uses that to detect a second call.
   */
  private EvidBatchActivity.ItemFragment target;

  /**
   * Clickable view kept only so unbind can remove its listener; the three fields below serve the
   * same purpose for the other buttons.
   */
  private View viewSelectAll;

  private View viewBatch;

  private View viewGroup;

  private View viewWaitApply;

  @UiThread
  public EvidBatchActivity$ItemFragment_ViewBinding(final EvidBatchActivity.ItemFragment target,
      View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws, naming the field, if the id is missing from the layout or the
    // view has another type, so a layout mismatch fails at bind time.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mRefreshLayout'", TwinklingRefreshLayout.class);
    // Lookup and cast are split so the same raw view can both fill the field and receive the click
    // listener; the description string names both for the error message.
    view = Utils.findRequiredView(source, R.id.btn_select_all, "field 'mSelectAll' and method 'onClick'");
    target.mSelectAll = Utils.castView(view, R.id.btn_select_all, "field 'mSelectAll'", CheckBox.class);
    viewSelectAll = view;
    // DebouncingOnClickListener drops clicks that arrive right after another handled click, so
    // rapid taps on these buttons reach onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mSelectNum = Utils.findRequiredViewAsType(source, R.id.select_num, "field 'mSelectNum'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_batch, "field 'mBtnBatch' and method 'onClick'");
    target.mBtnBatch = Utils.castView(view, R.id.btn_batch, "field 'mBtnBatch'", TextView.class);
    viewBatch = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_group, "field 'mBtnGroup' and method 'onClick'");
    target.mBtnGroup = Utils.castView(view, R.id.btn_group, "field 'mBtnGroup'", TextView.class);
    viewGroup = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_wait_apply, "field 'mBtnWaitApply' and method 'onClick'");
    target.mBtnWaitApply = Utils.castView(view, R.id.btn_wait_apply, "field 'mBtnWaitApply'", TextView.class);
    viewWaitApply = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'mEmptyView'", TextView.class);
    target.mFilterView = Utils.findRequiredViewAsType(source, R.id.evid_filter, "field 'mFilterView'", EvidFilterView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EvidBatchActivity.ItemFragment target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mRefreshLayout = null;
    target.mSelectAll = null;
    target.mSelectNum = null;
    target.mBtnBatch = null;
    target.mBtnGroup = null;
    target.mBtnWaitApply = null;
    target.mEmptyView = null;
    target.mFilterView = null;

    // Listeners are removed before the view references are dropped, because the anonymous
    // listeners capture the fragment and would otherwise keep it reachable through the views.
    viewSelectAll.setOnClickListener(null);
    viewSelectAll = null;
    viewBatch.setOnClickListener(null);
    viewBatch = null;
    viewGroup.setOnClickListener(null);
    viewGroup = null;
    viewWaitApply.setOnClickListener(null);
    viewWaitApply = null;
  }
}
