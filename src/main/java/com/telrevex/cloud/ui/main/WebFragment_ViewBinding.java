/*
 * Binds the fragment's mWebView field to the R.id.web_view view inside the given root, and nulls
 * it again on unbind, in the Butter Knife binding pattern.
 */
package com.telrevex.cloud.ui.main;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telrevex.cloud.R;
import com.telrevex.cloud.widget.X5WebView;

public class WebFragment_ViewBinding implements Unbinder {
    private WebFragment fragment;

    @UiThread
    public WebFragment_ViewBinding(WebFragment target, View source) {
        this.fragment = target;
        // findRequiredViewAsType fails when the view is missing or has another type, naming the
        // quoted field in its message.
        target.mWebView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'mWebView'", X5WebView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        WebFragment fragment = this.fragment;
        // A second unbind throws because the first one already nulled the target reference.
        if (fragment == null)
            throw new IllegalStateException("Bindings already cleared.");

        this.fragment = null;
        fragment.mWebView = null;
    }
}
