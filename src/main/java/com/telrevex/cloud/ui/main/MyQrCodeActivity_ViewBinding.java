/*
 * Fills MyQrCodeActivity's fields with the views that have the matching ids and routes clicks on
 * four views (dialog backdrop, send, save and cancel) to target.onClick. A view that also backs a
 * field is stored both in that field and in a private reference. Save and cancel are kept only in
 * private references so that unbind can detach their listeners. DebouncingOnClickListener filters
 * rapid repeat clicks before calling doClick.
 */
package com.telrevex.cloud.ui.main;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.cloud.R;

public class MyQrCodeActivity_ViewBinding implements Unbinder {
  private MyQrCodeActivity target;

  /**
   * Private copies let unbind clear the listeners after the target's fields have been nulled.
   */
  private View dialogPicView;
  private View sendPicView;
  private View savePicView;
  private View cancelView;

  @UiThread
  public MyQrCodeActivity_ViewBinding(MyQrCodeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MyQrCodeActivity_ViewBinding(final MyQrCodeActivity target, View source) {
    this.target = target;

    View view;
    // The message names both the field and the method bound to this id and is used in the error
    // when the view is missing.
    view = Utils.findRequiredView(source, R.id.dialog_pic, "field 'mDialogLayout' and method 'onClick'");
    target.mDialogLayout = view;
    dialogPicView = view;
    // target is final so this anonymous listener can capture it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mQrImageView = Utils.findRequiredViewAsType(source, R.id.qr_code, "field 'mQrImageView'", ImageView.class);
    target.mIvLogo = Utils.findRequiredViewAsType(source, R.id.img_logo, "field 'mIvLogo'", ImageView.class);
    target.mTvName = Utils.findRequiredViewAsType(source, R.id.name, "field 'mTvName'", TextView.class);
    // Bound as a plain View with no type check, matching the field's declared type.
    target.layout = Utils.findRequiredView(source, R.id.layout, "field 'layout'");
    view = Utils.findRequiredView(source, R.id.send_pic, "field 'sendPic' and method 'onClick'");
    target.sendPic = view;
    sendPicView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.save_pic, "method 'onClick'");
    savePicView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnCancel, "method 'onClick'");
    cancelView = view;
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
    MyQrCodeActivity target = this.target;
    // A second unbind throws because target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDialogLayout = null;
    target.mQrImageView = null;
    target.mIvLogo = null;
    target.mTvName = null;
    target.layout = null;
    target.sendPic = null;

    // Detaching the listeners stops these views from holding the activity through them.
    dialogPicView.setOnClickListener(null);
    dialogPicView = null;
    sendPicView.setOnClickListener(null);
    sendPicView = null;
    savePicView.setOnClickListener(null);
    savePicView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
