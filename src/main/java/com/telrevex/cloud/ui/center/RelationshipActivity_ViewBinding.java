/*
 * Binds RelationshipActivity's empty hint, list and refresh layout from a root view. Debounced
 * clicks on the add button, which has no field in the activity, are sent to onClick. unbind clears
 * the fields and that listener, and it may be called only once.
 */
package com.telrevex.cloud.ui.center;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.cloud.R;
import com.telrevex.cloud.widget.EmptyHintView;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

public class RelationshipActivity_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind; a null value means the bindings are gone.
     */
    private RelationshipActivity target;

    /**
     * The only reference to the add button, kept so unbind can remove its listener.
     */
    private View viewBtnRelationshipAdd;

    @UiThread
    public RelationshipActivity_ViewBinding(RelationshipActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public RelationshipActivity_ViewBinding(final RelationshipActivity target, View source) {
        this.target = target;

        View view;
        target.emptyHintView = Utils.findRequiredViewAsType(source, R.id.empty_hint_view, "field 'emptyHintView'", EmptyHintView.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
        target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'refreshLayout'", TwinklingRefreshLayout.class);
        // The add button must exist in the layout, because its listener is the only route to
        // onClick.
        view = Utils.findRequiredView(source, R.id.btn_relationship_add, "method 'onClick'");
        viewBtnRelationshipAdd = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        RelationshipActivity target = this.target;
        // Throws on a second unbind, because the first one nulled target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.emptyHintView = null;
        target.recyclerView = null;
        target.refreshLayout = null;

        viewBtnRelationshipAdd.setOnClickListener(null);
        viewBtnRelationshipAdd = null;
    }
}
