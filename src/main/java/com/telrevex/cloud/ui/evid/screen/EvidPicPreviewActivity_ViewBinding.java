/*
 * Connects EvidPicPreviewActivity to its pager, thumbnail strip, tip and empty-state views by
 * resource id, and nulls those fields again on unbind, which may only run once.
 */
package com.telrevex.cloud.ui.evid.screen;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telrevex.cloud.R;

public class EvidPicPreviewActivity_ViewBinding implements Unbinder {
  private EvidPicPreviewActivity target;

  @UiThread
  public EvidPicPreviewActivity_ViewBinding(EvidPicPreviewActivity target) {
    // Searches the activity window's decor view, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EvidPicPreviewActivity_ViewBinding(EvidPicPreviewActivity target, View source) {
    this.target = target;

    // A missing id or a view of the wrong class throws here, naming the field in the message.
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'mViewPager'", ViewPager.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.tvTips = Utils.findRequiredViewAsType(source, R.id.tips, "field 'tvTips'", TextView.class);
    target.tvEmpty = Utils.findRequiredViewAsType(source, R.id.tv_empty, "field 'tvEmpty'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EvidPicPreviewActivity target = this.target;
    // Throws on a second call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
    target.mRecyclerView = null;
    target.tvTips = null;
    target.tvEmpty = null;
  }
}
