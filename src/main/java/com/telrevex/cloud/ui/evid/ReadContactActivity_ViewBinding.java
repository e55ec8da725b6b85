/*
 * Looks up the contact screen's search bar, empty-search placeholder, address list, floating
 * letter label and side index bar by id, stores them in the activity's fields, and clears those
 * fields again on unbind. Each lookup is required, so a layout missing any of these ids fails at
 * bind time with a message naming the field.
 */
package com.telrevex.cloud.ui.evid;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telrevex.cloud.R;
import com.telrevex.cloud.widget.SearchLayout;
import com.telrevex.cloud.widget.SideBar;

public class ReadContactActivity_ViewBinding implements Unbinder {
  private ReadContactActivity target;

  @UiThread
  public ReadContactActivity_ViewBinding(ReadContactActivity target) {
    // Binds against the window's decor view, so the activity's content must already be set or
    // every lookup fails.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ReadContactActivity_ViewBinding(ReadContactActivity target, View source) {
    this.target = target;

    target.mSearchLayout = Utils.findRequiredViewAsType(source, R.id.layout_search, "field 'mSearchLayout'", SearchLayout.class);
    target.layoutSearchEmpty = Utils.findRequiredView(source, R.id.layout_search_empty, "field 'layoutSearchEmpty'");
    target.recyclerViewAddressList = Utils.findRequiredViewAsType(source, R.id.recycler_view_address_list, "field 'recyclerViewAddressList'", RecyclerView.class);
    target.tvToastLetter = Utils.findRequiredViewAsType(source, R.id.tv_toast_letter, "field 'tvToastLetter'", TextView.class);
    target.sideBar = Utils.findRequiredViewAsType(source, R.id.side_bar, "field 'sideBar'", SideBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ReadContactActivity target = this.target;
    // A second unbind is rejected rather than ignored; target is nulled before the fields so that
    // a repeat call reaches this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSearchLayout = null;
    target.layoutSearchEmpty = null;
    target.recyclerViewAddressList = null;
    target.tvToastLetter = null;
    target.sideBar = null;
  }
}
