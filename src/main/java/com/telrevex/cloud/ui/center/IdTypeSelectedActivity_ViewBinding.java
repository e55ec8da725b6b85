/*
 * Butter Knife binding that fills IdTypeSelectedActivity's recyclerView and nulls it again in
 * unbind.
 */
package com.telrevex.cloud.ui.center;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telrevex.cloud.R;

public class IdTypeSelectedActivity_ViewBinding implements Unbinder {
    private IdTypeSelectedActivity target;

    @UiThread
    public IdTypeSelectedActivity_ViewBinding(IdTypeSelectedActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public IdTypeSelectedActivity_ViewBinding(IdTypeSelectedActivity target, View source) {
        this.target = target;

        // Throws if recycler_view_id_type is absent or is not a RecyclerView.
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view_id_type, "field 'recyclerView'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        IdTypeSelectedActivity target = this.target;
        // Calling unbind twice throws.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerView = null;
    }
}
