/*
 * Binds a TakePhotoListActivity to its layout by finding its views under a root view and writing
 * twelve of them into the activity's fields, some cast to their concrete widget types. Five views
 * also get debounced click listeners that all call the activity's single onClick, so that method
 * has to branch on the clicked view's id. unbind may run only once: it clears the activity's
 * fields and removes each listener through the view references cached here.
 */
package com.telrevex.cloud.ui.evid;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.cloud.R;
import com.telrevex.cloud.widget.EmptyHintView;
import com.telrevex.cloud.widget.EvidApplyNotary;
import com.telrevex.cloud.widget.EvidStatusSwitch;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

public class TakePhotoListActivity_ViewBinding implements Unbinder {
  /**
   * Non-null until unbind, which checks for null to reject a repeated call.
   */
  private TakePhotoListActivity target;

  /**
   * This field and the four below exist only so unbind can clear their listeners. The iv_search
   * view is held only here, because the activity has no field for it.
   */
  private View viewBtnBatchUpload;

  private View viewIvClearSearch;

  private View viewIvSearch;

  private View viewTvTimeFilter;

  private View viewTakePhoto;

  @UiThread
  public TakePhotoListActivity_ViewBinding(TakePhotoListActivity target) {
    // Searches from the window's decor view, so the content view must be set before this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TakePhotoListActivity_ViewBinding(final TakePhotoListActivity target, View source) {
    this.target = target;

    View view;
    // A missing id or a view of the wrong class makes these lookups throw, with the quoted
    // description naming the field or method involved.
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mRefreshLayout'", TwinklingRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    // Stored as a plain View with no cast, so any widget type under this id is accepted. The same
    // holds for mTakePhoto, mViewTips and ivClearSearch.
    target.mLLBatchUpload = Utils.findRequiredView(source, R.id.ll_batch_upload, "field 'mLLBatchUpload'");
    target.mTvSelectCount = Utils.findRequiredViewAsType(source, R.id.tv_selected_count, "field 'mTvSelectCount'", TextView.class);
    // One lookup feeds both the activity field and the listener cache, so both refer to the same
    // view.
    view = Utils.findRequiredView(source, R.id.take_photo, "field 'mTakePhoto' and method 'onClick'");
    target.mTakePhoto = view;
    viewTakePhoto = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mEmptyHintView = Utils.findRequiredViewAsType(source, R.id.empty_hint_view, "field 'mEmptyHintView'", EmptyHintView.class);
    // castView checks that the found view is a Button before assigning it. The uncast reference is
    // the one that receives the listener.
    view = Utils.findRequiredView(source, R.id.btn_batch_upload, "field 'btnBatchUpload' and method 'onClick'");
    target.btnBatchUpload = Utils.castView(view, R.id.btn_batch_upload, "field 'btnBatchUpload'", Button.class);
    viewBtnBatchUpload = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mStatusSwitch = Utils.findRequiredViewAsType(source, R.id.switch_status, "field 'mStatusSwitch'", EvidStatusSwitch.class);
    target.mViewTips = Utils.findRequiredView(source, R.id.tv_tips, "field 'mViewTips'");
    target.mEvidApplyNotary = Utils.findRequiredViewAsType(source, R.id.evidApplyNotary, "field 'mEvidApplyNotary'", EvidApplyNotary.class);
    view = Utils.findRequiredView(source, R.id.tvTimeFilter, "field 'tvTimeFilter' and method 'onClick'");
    target.tvTimeFilter = Utils.castView(view, R.id.tvTimeFilter, "field 'tvTimeFilter'", TextView.class);
    viewTvTimeFilter = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_clear_search, "field 'ivClearSearch' and method 'onClick'");
    target.ivClearSearch = view;
    viewIvClearSearch = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // This is a click-only binding: no activity field is written, so only this object can later
    // detach the listener.
    view = Utils.findRequiredView(source, R.id.iv_search, "method 'onClick'");
    viewIvSearch = view;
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
    TakePhotoListActivity target = this.target;
    // Reading and clearing target before anything else makes a second unbind fail at once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRefreshLayout = null;
    target.mRecyclerView = null;
    target.mLLBatchUpload = null;
    target.mTvSelectCount = null;
    target.mTakePhoto = null;
    target.mEmptyHintView = null;
    target.btnBatchUpload = null;
    target.mStatusSwitch = null;
    target.mViewTips = null;
    target.mEvidApplyNotary = null;
    target.tvTimeFilter = null;
    target.ivClearSearch = null;

    // Listener removal goes through the cached fields, because the activity's own fields were just
    // nulled and iv_search never had one.
    viewTakePhoto.setOnClickListener(null);
    viewTakePhoto = null;
    viewBtnBatchUpload.setOnClickListener(null);
    viewBtnBatchUpload = null;
    viewTvTimeFilter.setOnClickListener(null);
    viewTvTimeFilter = null;
    viewIvClearSearch.setOnClickListener(null);
    viewIvClearSearch = null;
    viewIvSearch.setOnClickListener(null);
    viewIvSearch = null;
  }
}
