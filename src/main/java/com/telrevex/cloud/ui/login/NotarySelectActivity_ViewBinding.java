/*
 * Binds NotarySelectActivity's annotated view fields to views found by ID and routes clicks on the
 * clear and filter views to its onClick. Both constructors end in the two-argument one. unbind
 * clears every field and listener and may run only once.
 */
package com.telrevex.cloud.ui.login;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.cloud.R;
import com.telrevex.cloud.widget.SideBar;

public class NotarySelectActivity_ViewBinding implements Unbinder {
    /**
     * Set on bind and nulled on unbind; a null value marks the binding as already cleared.
     */
    private NotarySelectActivity target;

    private View ivClearSearchView;
    private View tvFilterView;

    @UiThread
    public NotarySelectActivity_ViewBinding(NotarySelectActivity target) {
        // Looks views up from the window's decor view, which spans the whole activity layout.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public NotarySelectActivity_ViewBinding(final NotarySelectActivity target, View source) {
        this.target = target;

        // Each lookup throws if the ID is missing or has the wrong type, naming the field in the
        // message.
        target.etSearch = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'etSearch'", EditText.class);
        target.recyclerViewSearch = Utils.findRequiredViewAsType(source, R.id.recycler_view_search, "field 'recyclerViewSearch'", RecyclerView.class);
        target.tvLetter = Utils.findRequiredViewAsType(source, R.id.tv_toast_letter, "field 'tvLetter'", TextView.class);
        target.sideBarLetter = Utils.findRequiredViewAsType(source, R.id.side_bar, "field 'sideBarLetter'", SideBar.class);
        // The two clickable views are kept in fields so unbind can detach their listeners.
        View view = Utils.findRequiredView(source, R.id.iv_clear_search, "field 'ivClearSearch' and method 'onClick'");
        target.ivClearSearch = Utils.castView(view, R.id.iv_clear_search, "field 'ivClearSearch'", ImageView.class);
        ivClearSearchView = view;
        // The debounced listener ignores rapid repeat taps and forwards to onClick, which branches
        // on the view ID.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.tvEmpty = Utils.findRequiredViewAsType(source, R.id.tvEmpty, "field 'tvEmpty'", TextView.class);
        view = Utils.findRequiredView(source, R.id.tv_filter, "field 'tvFilter' and method 'onClick'");
        target.tvFilter = Utils.castView(view, R.id.tv_filter, "field 'tvFilter'", TextView.class);
        tvFilterView = view;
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
        NotarySelectActivity target = this.target;
        // A second unbind fails fast.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.etSearch = null;
        target.recyclerViewSearch = null;
        target.tvLetter = null;
        target.sideBarLetter = null;
        target.ivClearSearch = null;
        target.tvEmpty = null;
        target.tvFilter = null;

        // Listeners are removed so the views stop holding the activity through them.
        ivClearSearchView.setOnClickListener(null);
        ivClearSearchView = null;
        tvFilterView.setOnClickListener(null);
        tvFilterView = null;
    }
}
