/*
 * Binds AddressSaveActivity to its layout. The four text fields, the agree image and the save
 * button are looked up by id and stored in the activity. Three views (the agree image, the save
 * button and the area row) get debounced listeners that all call the activity's onClick, which
 * tells them apart by view id. unbind nulls every field, removes the three listeners, and throws
 * if it is called a second time.
 */
package com.telrevex.cloud.ui.center;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.cloud.R;

public class AddressSaveActivity_ViewBinding implements Unbinder {
  private AddressSaveActivity target;

  private View viewIvAgree;

  private View viewBtnSaveAddress;

  private View viewLayoutArea;

  @UiThread
  public AddressSaveActivity_ViewBinding(AddressSaveActivity target) {
    // The window's decor view is the root for every lookup below.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AddressSaveActivity_ViewBinding(final AddressSaveActivity target, View source) {
    this.target = target;

    View view;
    target.etReceiptName = Utils.findRequiredViewAsType(source, R.id.etReceiptName, "field 'etReceiptName'", EditText.class);
    target.etReceiptNum = Utils.findRequiredViewAsType(source, R.id.etReceiptNum, "field 'etReceiptNum'", EditText.class);
    target.tvReceiptArea = Utils.findRequiredViewAsType(source, R.id.tvReceiptArea, "field 'tvReceiptArea'", TextView.class);
    target.etReceiptAddress = Utils.findRequiredViewAsType(source, R.id.etReceiptAddress, "field 'etReceiptAddress'", EditText.class);
    // Each view that is both a field and a click target is found once and then cast to its type,
    // so one lookup serves both the field and the listener.
    view = Utils.findRequiredView(source, R.id.ivAgree, "field 'ivAgree' and method 'onClick'");
    target.ivAgree = Utils.castView(view, R.id.ivAgree, "field 'ivAgree'", ImageView.class);
    // Kept so unbind can detach the listener later; the same holds for the other two view fields.
    viewIvAgree = view;
    // The debouncing listener drops extra clicks that arrive in quick succession, so a fast double
    // tap leads to a single onClick call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSaveAddress, "field 'btnSaveAddress' and method 'onClick'");
    target.btnSaveAddress = Utils.castView(view, R.id.btnSaveAddress, "field 'btnSaveAddress'", Button.class);
    viewBtnSaveAddress = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The area row has no field in the activity; only its click is bound.
    view = Utils.findRequiredView(source, R.id.layoutArea, "method 'onClick'");
    viewLayoutArea = view;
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
    AddressSaveActivity target = this.target;
    // Guards against a second unbind, which would otherwise find the fields already cleared.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.etReceiptName = null;
    target.etReceiptNum = null;
    target.tvReceiptArea = null;
    target.etReceiptAddress = null;
    target.ivAgree = null;
    target.btnSaveAddress = null;

    // Each listener is removed so the view stops holding a reference to the activity through the
    // anonymous listener.
    viewIvAgree.setOnClickListener(null);
    viewIvAgree = null;
    viewBtnSaveAddress.setOnClickListener(null);
    viewBtnSaveAddress = null;
    viewLayoutArea.setOnClickListener(null);
    viewLayoutArea = null;
  }
}
