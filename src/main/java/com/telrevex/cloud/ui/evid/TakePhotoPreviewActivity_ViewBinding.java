/*
 * Binds a TakePhotoPreviewActivity by finding its recycler view, pager, empty hint and delete
 * button under a root view and writing them into the activity's fields. Only the delete button
 * gets a debounced click listener, and it calls the activity's onCLick. unbind can run once: it
 * nulls the four fields and removes that listener through the cached view.
 */
package com.telrevex.cloud.ui.evid;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.cloud.R;
import com.telrevex.cloud.widget.EmptyHintView;

public class TakePhotoPreviewActivity_ViewBinding implements Unbinder {
  private TakePhotoPreviewActivity target;

  private View viewIvDelete;

  @UiThread
  public TakePhotoPreviewActivity_ViewBinding(TakePhotoPreviewActivity target) {
    // Searches from the window's decor view, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TakePhotoPreviewActivity_ViewBinding(final TakePhotoPreviewActivity target, View source) {
    this.target = target;

    View view;
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'mViewPager'", ViewPager.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.empty_hint_view, "field 'mEmptyView'", EmptyHintView.class);
    view = Utils.findRequiredView(source, R.id.iv_delete, "field 'mIvDelete' and method 'onCLick'");
    target.mIvDelete = view;
    viewIvDelete = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCLick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TakePhotoPreviewActivity target = this.target;
    // target is cleared first, so a second unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mViewPager = null;
    target.mEmptyView = null;
    target.mIvDelete = null;

    viewIvDelete.setOnClickListener(null);
    viewIvDelete = null;
  }
}
