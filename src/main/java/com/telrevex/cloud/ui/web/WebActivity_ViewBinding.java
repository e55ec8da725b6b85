/*
 * Binds the activity's x5WebView field to the R.id.web_view view, searching the window's decor
 * view unless a root is given, and nulls the field on unbind. A second unbind throws because the
 * target reference is already cleared.
 */
package com.telrevex.cloud.ui.web;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telrevex.cloud.R;
import com.telrevex.cloud.widget.X5WebView;

public class WebActivity_ViewBinding implements Unbinder {
    private WebActivity activity;

    @UiThread
    public WebActivity_ViewBinding(WebActivity target) {
        // The one-argument form searches the whole window, so the binding works once
        // setContentView has run.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public WebActivity_ViewBinding(WebActivity target, View source) {
        this.activity = target;
        // findRequiredViewAsType fails when the view is missing or has another type, naming the
        // quoted field in its message.
        target.x5WebView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'x5WebView'", X5WebView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        WebActivity activity = this.activity;
        if (activity == null)
            throw new IllegalStateException("Bindings already cleared.");

        this.activity = null;
        activity.x5WebView = null;
    }
}
