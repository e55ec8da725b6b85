/*
 * Binds EvidTrackActivity's map view and its start and end panel views from a root view.
 * Butterknife's required-view lookups fail if a view is missing or has the wrong type. No
 * listeners are set, so unbind only clears the target and nulls the nine fields.
 */
package com.telrevex.cloud.ui.evid;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.baidu.mapapi.map.MapView;
import com.telrevex.cloud.R;

public class EvidTrackActivity_ViewBinding implements Unbinder {
  private EvidTrackActivity target;

  @UiThread
  public EvidTrackActivity_ViewBinding(EvidTrackActivity target) {
    // Uses the decor view as the root, so the layout must already be set on the activity.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EvidTrackActivity_ViewBinding(EvidTrackActivity target, View source) {
    this.target = target;

    // The map view is cast to MapView, while the two panel containers are bound as plain View.
    target.mMapView = Utils.findRequiredViewAsType(source, R.id.map_view, "field 'mMapView'", MapView.class);
    target.mFlStart = Utils.findRequiredView(source, R.id.fl_start, "field 'mFlStart'");
    target.mTvStartTips = Utils.findRequiredViewAsType(source, R.id.tv_start_tips, "field 'mTvStartTips'", TextView.class);
    target.mTvStartLatlng = Utils.findRequiredViewAsType(source, R.id.tv_start_latLng, "field 'mTvStartLatlng'", TextView.class);
    target.mTvStartAddress = Utils.findRequiredViewAsType(source, R.id.tv_start_address, "field 'mTvStartAddress'", TextView.class);
    target.mFlEnd = Utils.findRequiredView(source, R.id.fl_end, "field 'mFlEnd'");
    target.mTvEndTips = Utils.findRequiredViewAsType(source, R.id.tv_end_tips, "field 'mTvEndTips'", TextView.class);
    target.mTvEndLatlng = Utils.findRequiredViewAsType(source, R.id.tv_end_latLng, "field 'mTvEndLatlng'", TextView.class);
    target.mTvEndAddress = Utils.findRequiredViewAsType(source, R.id.tv_end_address, "field 'mTvEndAddress'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EvidTrackActivity target = this.target;
    // Unbinding twice throws, because the first call nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMapView = null;
    target.mFlStart = null;
    target.mTvStartTips = null;
    target.mTvStartLatlng = null;
    target.mTvStartAddress = null;
    target.mFlEnd = null;
    target.mTvEndTips = null;
    target.mTvEndLatlng = null;
    target.mTvEndAddress = null;
  }
}
