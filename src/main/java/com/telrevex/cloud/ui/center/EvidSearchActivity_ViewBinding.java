/*
 * Butter Knife binding for EvidSearchActivity. The constructor fills the activity's four view
 * fields and sends clicks on the back, search and clear images to target.onClick through
 * debouncing listeners. Lookups must find each id with the expected type. unbind nulls the fields
 * and removes the listeners; after that the binding cannot be used again.
 */
package com.telrevex.cloud.ui.center;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.cloud.R;

public class EvidSearchActivity_ViewBinding implements Unbinder {
    /**
     * Set until unbind; null marks the binding as already cleared.
     */
    private EvidSearchActivity target;

    /**
     * The clickable views are kept only so unbind can detach their listeners.
     */
    private View ivBackView;
    private View ivSearchView;
    private View ivClearSearchView;

    @UiThread
    public EvidSearchActivity_ViewBinding(EvidSearchActivity target) {
        // With no explicit root, the whole window decor view is searched, so the layout must
        // already be set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public EvidSearchActivity_ViewBinding(final EvidSearchActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is absent or has another type; the description
        // string names the field in that error.
        target.tvSearchTips = Utils.findRequiredViewAsType(source, R.id.tv_search_tips, "field 'tvSearchTips'", TextView.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view_search, "field 'recyclerView'", RecyclerView.class);
        target.etSearch = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'etSearch'", EditText.class);
        target.layoutSearch = Utils.findRequiredView(source, R.id.layout_search, "field 'layoutSearch'");

        View ivBackView = Utils.findRequiredView(source, R.id.iv_back, "method 'onClick'");
        this.ivBackView = ivBackView;
        // DebouncingOnClickListener drops clicks that come right after another click, so fast
        // repeated taps reach onClick only once.
        ivBackView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });

        View ivSearchView = Utils.findRequiredView(source, R.id.iv_search, "method 'onClick'");
        this.ivSearchView = ivSearchView;
        ivSearchView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });

        View ivClearSearchView = Utils.findRequiredView(source, R.id.iv_clear_search, "method 'onClick'");
        this.ivClearSearchView = ivClearSearchView;
        ivClearSearchView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        EvidSearchActivity target = this.target;
        // A second unbind throws instead of failing quietly.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvSearchTips = null;
        target.recyclerView = null;
        target.etSearch = null;
        target.layoutSearch = null;

        // Removing the listeners lets the views stop holding the activity through the anonymous
        // classes.
        this.ivBackView.setOnClickListener(null);
        this.ivBackView = null;
        this.ivSearchView.setOnClickListener(null);
        this.ivSearchView = null;
        this.ivClearSearchView.setOnClickListener(null);
        this.ivClearSearchView = null;
    }
}
