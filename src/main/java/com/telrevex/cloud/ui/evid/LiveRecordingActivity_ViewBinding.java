/*
 * Finds the live recording screen's views under a root view, stores them in the activity's fields,
 * and sends clicks on the record layout to the activity's onClick through a debouncing listener.
 * unbind clears the same fields and detaches that listener, and it can succeed only once.
 */
package com.telrevex.cloud.ui.evid;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.cloud.R;

public class LiveRecordingActivity_ViewBinding implements Unbinder {
  /**
   * Holds the bound activity until unbind. A null value here means the bindings were already
   * cleared.
   */
  private LiveRecordingActivity target;

  /**
   * Kept apart from the activity's layoutRecord field so that unbind can still remove the click
   * listener after that field is nulled.
   */
  private View layoutRecordView;

  @UiThread
  public LiveRecordingActivity_ViewBinding(LiveRecordingActivity target) {
    // Uses the window's decor view as the search root, so the activity's content view must be set
    // before this constructor runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LiveRecordingActivity_ViewBinding(final LiveRecordingActivity target, View source) {
    this.target = target;

    // Each required lookup throws if the id is absent or the view has another type. The quoted
    // text names the field in that error.
    target.ivMicro = Utils.findRequiredViewAsType(source, R.id.ivMicro, "field 'ivMicro'", ImageView.class);
    target.tvTimeCount = Utils.findRequiredViewAsType(source, R.id.tvTimeCount, "field 'tvTimeCount'", TextView.class);
    target.layoutRecordTips = Utils.findRequiredView(source, R.id.tvRecordTips, "field 'layoutRecordTips'");
    target.tvRecord = Utils.findRequiredViewAsType(source, R.id.tvRecord, "field 'tvRecord'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.layoutRecord, "field 'layoutRecord' and method 'onClick'");
    target.layoutRecord = view;
    layoutRecordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mTvNoLocationTip = Utils.findRequiredView(source, R.id.tv_no_location, "field 'mTvNoLocationTip'");
    target.tvTimeTip = Utils.findRequiredViewAsType(source, R.id.tip, "field 'tvTimeTip'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LiveRecordingActivity target = this.target;
    // The target is nulled before the fields, so a second unbind call fails here instead of
    // clearing things twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivMicro = null;
    target.tvTimeCount = null;
    target.layoutRecordTips = null;
    target.tvRecord = null;
    target.layoutRecord = null;
    target.mTvNoLocationTip = null;
    target.tvTimeTip = null;

    // Detaches the click listener so the released view no longer calls back into the activity.
    layoutRecordView.setOnClickListener(null);
    layoutRecordView = null;
  }
}
