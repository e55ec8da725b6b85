/*
 * Assigns ShotManagerActivity's empty hint and recycler view from its layout, failing if either id
 * is missing. unbind clears both fields once; a second call throws.
 */
package com.telrevex.cloud.ui.evid.screen;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telrevex.cloud.R;

public class ShotManagerActivity_ViewBinding implements Unbinder {
  private ShotManagerActivity target;

  @UiThread
  public ShotManagerActivity_ViewBinding(ShotManagerActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @Override
  @CallSuper
  public void unbind() {
    ShotManagerActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, refreshShots sees a null emptyView and returns without touching the list.
    target.emptyView = null;
    target.recyclerView = null;
  }

  @UiThread
  public ShotManagerActivity_ViewBinding(ShotManagerActivity target, View source) {
    this.target = target;

    // The empty hint is kept as a plain View, so any view type with that id is accepted.
    target.emptyView = Utils.findRequiredView(source, R.id.empty_hint_view, "field 'emptyView'");
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
  }
}
