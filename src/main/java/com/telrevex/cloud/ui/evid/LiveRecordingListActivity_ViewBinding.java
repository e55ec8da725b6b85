/*
 * Puts a LiveRecordingListActivity's views into its fields and sends clicks on the help-tips and
 * live-recording layouts to the activity's onClick, and unbind undoes all of it. The one-argument
 * constructor looks up views in the window's decor view. The two-argument constructor looks up
 * each id in the given view, and Butter Knife's findRequired calls throw if an id is missing or
 * has the wrong type. The two clickable views are also kept in private fields so that unbind can
 * remove their listeners after the activity's fields are cleared. unbind can run only once per
 * binding.
 */
package com.telrevex.cloud.ui.evid;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.cloud.R;
import com.telrevex.cloud.widget.EvidApplyNotary;
import com.telrevex.cloud.widget.EvidStatusSwitch;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

public class LiveRecordingListActivity_ViewBinding implements Unbinder {
  private LiveRecordingListActivity target;

  private View viewLayoutHelpTips;

  private View viewLayoutLiveRecording;

  @UiThread
  public LiveRecordingListActivity_ViewBinding(LiveRecordingListActivity target) {
    // The lookup covers the whole window, so the activity's content view must already be set
    // before this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LiveRecordingListActivity_ViewBinding(final LiveRecordingListActivity target, View source) {
    this.target = target;

    View view;
    target.layoutTips = Utils.findRequiredView(source, R.id.layout_tips, "field 'layoutTips'");
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'refreshLayout'", TwinklingRefreshLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.emptyHintView = Utils.findRequiredView(source, R.id.empty_hint_view, "field 'emptyHintView'");
    // This view is both a field and a click source. The debouncing listener ignores repeat clicks
    // that arrive before the main loop enables clicks again.
    view = Utils.findRequiredView(source, R.id.layout_help_tips, "field 'layoutHelpTips' and method 'onClick'");
    target.layoutHelpTips = view;
    viewLayoutHelpTips = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mStatusSwitch = Utils.findRequiredViewAsType(source, R.id.switch_status, "field 'mStatusSwitch'", EvidStatusSwitch.class);
    target.evidApplyNotary = Utils.findRequiredViewAsType(source, R.id.evidApplyNotary, "field 'evidApplyNotary'", EvidApplyNotary.class);
    // This has the same pattern as the help-tips view: the field, the private copy and the
    // listener all point to one view.
    view = Utils.findRequiredView(source, R.id.layout_live_recording, "field 'layoutLiveRecording' and method 'onClick'");
    target.layoutLiveRecording = view;
    viewLayoutLiveRecording = view;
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
    LiveRecordingListActivity target = this.target;
    // target is cleared before anything else, so a second unbind fails at once instead of clearing
    // the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layoutTips = null;
    target.refreshLayout = null;
    target.recyclerView = null;
    target.emptyHintView = null;
    target.layoutHelpTips = null;
    target.mStatusSwitch = null;
    target.evidApplyNotary = null;
    target.layoutLiveRecording = null;

    // Removing the listeners means the views no longer hold the anonymous listeners that reference
    // the activity.
    viewLayoutHelpTips.setOnClickListener(null);
    viewLayoutHelpTips = null;
    viewLayoutLiveRecording.setOnClickListener(null);
    viewLayoutLiveRecording = null;
  }
}
