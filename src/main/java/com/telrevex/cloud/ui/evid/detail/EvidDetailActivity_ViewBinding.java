/*
 * Attaches EvidDetailActivity to its layout. Each field gets its view by id. Seven views each get
 * their own debouncing listener that calls target.onCLick with the tapped view. unbind clears the
 * target reference and every field and detaches the listeners; a second call throws.
 */
package com.telrevex.cloud.ui.evid.detail;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.cloud.R;
import com.telrevex.cloud.widget.ProgressWheel;

/**
 * Binds the views of EvidDetailActivity by id and routes its clickable views to onCLick.
 */
public class EvidDetailActivity_ViewBinding implements Unbinder {
  private EvidDetailActivity target;

  /**
   * Sized for exactly the seven ids listed in the constructor; a longer ids array would run past
   * its end, so the two must change together.
   */
  private final View[] clickViews = new View[7];

  @UiThread
  public EvidDetailActivity_ViewBinding(EvidDetailActivity target) {
    // Views are resolved from the window's decor view, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EvidDetailActivity_ViewBinding(final EvidDetailActivity target, View source) {
    this.target = target;
    // Every lookup is required: a missing id or a view of another type throws here with the field
    // named in the message.
    target.mIvPic = Utils.findRequiredViewAsType(source, R.id.image_view_pic, "field 'mIvPic'", ImageView.class);
    target.mDownProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mDownProgressBar'", ProgressWheel.class);
    target.ivPlayPause = Utils.findRequiredViewAsType(source, R.id.ivPlayPause, "field 'ivPlayPause'", ImageView.class);
    target.tvEnd = Utils.findRequiredViewAsType(source, R.id.tvEnd, "field 'tvEnd'", TextView.class);
    target.seekBar = Utils.findRequiredViewAsType(source, R.id.seekBar, "field 'seekBar'", SeekBar.class);
    target.tvDuration = Utils.findRequiredViewAsType(source, R.id.tvDuration, "field 'tvDuration'", TextView.class);
    target.mEvidName = Utils.findRequiredViewAsType(source, R.id.evid_name, "field 'mEvidName'", TextView.class);
    target.tvStorageNo = Utils.findRequiredViewAsType(source, R.id.evid_no, "field 'tvStorageNo'", TextView.class);
    target.mTvDurationName = Utils.findRequiredViewAsType(source, R.id.evid_duration_name, "field 'mTvDurationName'", TextView.class);
    target.mTvDurationValue = Utils.findRequiredViewAsType(source, R.id.evid_duration_value, "field 'mTvDurationValue'", TextView.class);
    target.mTvVideoDuration = Utils.findRequiredViewAsType(source, R.id.evid_video_duration_value, "field 'mTvVideoDuration'", TextView.class);
    target.mTvWebUrl = Utils.findRequiredViewAsType(source, R.id.evid_url_value, "field 'mTvWebUrl'", TextView.class);
    target.mTvSaveTerm = Utils.findRequiredViewAsType(source, R.id.save_term, "field 'mTvSaveTerm'", TextView.class);
    target.mSaveTime = Utils.findRequiredViewAsType(source, R.id.save_time, "field 'mSaveTime'", TextView.class);
    target.mRemark = Utils.findRequiredViewAsType(source, R.id.remark, "field 'mRemark'", TextView.class);
    target.tvButton = Utils.findRequiredViewAsType(source, R.id.btn_apply, "field 'tvButton'", TextView.class);
    target.mTvTips = Utils.findRequiredViewAsType(source, R.id.tv_content_tips, "field 'mTvTips'", TextView.class);
    target.mTvTermNearEnd = Utils.findRequiredViewAsType(source, R.id.save_term_near_end, "field 'mTvTermNearEnd'", TextView.class);
    // These three and mLocation are bound as plain View, with no type check.
    target.layoutCallRecord = Utils.findRequiredView(source, R.id.layoutCallRecord, "field 'layoutCallRecord'");
    target.layoutCall = Utils.findRequiredView(source, R.id.layoutCall, "field 'layoutCall'");
    target.tvCallPhone = Utils.findRequiredViewAsType(source, R.id.call_phone, "field 'tvCallPhone'", TextView.class);
    target.layoutCalled = Utils.findRequiredView(source, R.id.layoutCalled, "field 'layoutCalled'");
    target.tvCalledPhone = Utils.findRequiredViewAsType(source, R.id.called_phone, "field 'tvCalledPhone'", TextView.class);
    target.mOrgName = Utils.findRequiredViewAsType(source, R.id.org_name, "field 'mOrgName'", TextView.class);
    // btn_location is both stored in mLocation and listed for clicks below.
    target.mLocation = Utils.findRequiredView(source, R.id.btn_location, "field 'mLocation'");
    // image_view_pic and ivPlayPause are also fields; their clicks go to the same onCLick, which
    // must tell the views apart by id.
    int[] ids = {R.id.remark_layout, R.id.receipt_layout, R.id.btn_apply, R.id.save_term_near_end, R.id.btn_location, R.id.image_view_pic, R.id.ivPlayPause};
    for (int i = 0; i < ids.length; i++) {
      clickViews[i] = Utils.findRequiredView(source, ids[i], "method 'onCLick'");
      // Each view gets its own listener instance, which forwards the view that was clicked.
      clickViews[i].setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onCLick(p0);
        }
      });
    }
  }

  @Override
  @CallSuper
  public void unbind() {
    EvidDetailActivity target = this.target;
    // Guard against a second unbind, which would otherwise run on an already-cleared binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field drops the activity's references to these views; any later use of them
    // finds null.
    target.mIvPic = null;
    target.mDownProgressBar = null;
    target.ivPlayPause = null;
    target.tvEnd = null;
    target.seekBar = null;
    target.tvDuration = null;
    target.mEvidName = null;
    target.tvStorageNo = null;
    target.mTvDurationName = null;
    target.mTvDurationValue = null;
    target.mTvVideoDuration = null;
    target.mTvWebUrl = null;
    target.mTvSaveTerm = null;
    target.mSaveTime = null;
    target.mRemark = null;
    target.tvButton = null;
    target.mTvTips = null;
    target.mTvTermNearEnd = null;
    target.layoutCallRecord = null;
    target.layoutCall = null;
    target.tvCallPhone = null;
    target.layoutCalled = null;
    target.tvCalledPhone = null;
    target.mOrgName = null;
    target.mLocation = null;

    // Detaches every listener set in the constructor, so later taps no longer reach onCLick.
    for (View view : clickViews) {
      view.setOnClickListener(null);
    }
  }
}
