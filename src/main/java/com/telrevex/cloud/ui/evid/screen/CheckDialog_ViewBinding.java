/*
 * Connects a CheckDialog to the views of its layout and later disconnects them. The constructor
 * looks up each view by resource id under a root view and stores it straight into the dialog's
 * fields. unbind drops its own reference to the dialog, then nulls every one of those fields.
 * Construction must happen on the UI thread after the dialog's content view exists, and unbind may
 * run only once per instance.
 */
package com.telrevex.cloud.ui.evid.screen;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telrevex.cloud.R;

public class CheckDialog_ViewBinding implements Unbinder {
  private CheckDialog target;

  @UiThread
  public CheckDialog_ViewBinding(CheckDialog target) {
    // Uses the window's decor view as the search root, so the dialog's window must already hold
    // its inflated content or the lookups below fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CheckDialog_ViewBinding(CheckDialog target, View source) {
    this.target = target;

    // Each required lookup throws if the id is missing from the tree or the view has the wrong
    // class; the quoted text names the field in that error message.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mChecking = Utils.findRequiredView(source, R.id.checking, "field 'mChecking'");
    target.mCheckResult = Utils.findRequiredView(source, R.id.check_result, "field 'mCheckResult'");
    target.mCheckToast = Utils.findRequiredView(source, R.id.toast, "field 'mCheckToast'");
    target.mCheckLogo = Utils.findRequiredViewAsType(source, R.id.check_logo, "field 'mCheckLogo'", ImageView.class);
    target.mCheckTitle = Utils.findRequiredViewAsType(source, R.id.check_title, "field 'mCheckTitle'", TextView.class);
    target.mCheckSubTitle = Utils.findRequiredViewAsType(source, R.id.check_subtitle, "field 'mCheckSubTitle'", TextView.class);
    target.mCheckReason = Utils.findRequiredViewAsType(source, R.id.check_reason, "field 'mCheckReason'", TextView.class);
    target.mCheckOk = Utils.findRequiredViewAsType(source, R.id.tvOk, "field 'mCheckOk'", TextView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'mProgressBar'", ProgressBar.class);
    target.mDialogView = Utils.findRequiredView(source, R.id.dialog_tip, "field 'mDialogView'");
    target.mTipTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTipTitle'", TextView.class);
    target.mTipContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'mTipContent'", TextView.class);
    target.mTipBtnCancel = Utils.findRequiredViewAsType(source, R.id.btnCancel, "field 'mTipBtnCancel'", TextView.class);
    target.mTipBtnOk = Utils.findRequiredViewAsType(source, R.id.btnOk, "field 'mTipBtnOk'", TextView.class);
    target.mTipBtnSingle = Utils.findRequiredViewAsType(source, R.id.btn_single, "field 'mTipBtnSingle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CheckDialog target = this.target;
    // A second unbind finds the reference already null and throws rather than clearing the fields
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the reference first is what marks this binding as spent for the check above.
    this.target = null;

    target.mRecyclerView = null;
    target.mChecking = null;
    target.mCheckResult = null;
    target.mCheckToast = null;
    target.mCheckLogo = null;
    target.mCheckTitle = null;
    target.mCheckSubTitle = null;
    target.mCheckReason = null;
    target.mCheckOk = null;
    target.mProgressBar = null;
    target.mDialogView = null;
    target.mTipTitle = null;
    target.mTipContent = null;
    target.mTipBtnCancel = null;
    target.mTipBtnOk = null;
    target.mTipBtnSingle = null;
  }
}
