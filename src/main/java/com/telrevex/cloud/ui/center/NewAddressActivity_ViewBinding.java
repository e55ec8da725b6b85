/*
 * Butter Knife binding for NewAddressActivity. It fills the four input fields and sends clicks on
 * tv_area to target.onClick through a debouncing listener. unbind clears the fields and that
 * listener, and throws if called a second time.
 */
package com.telrevex.cloud.ui.center;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.cloud.R;

public class NewAddressActivity_ViewBinding implements Unbinder {
    private NewAddressActivity target;

    /**
     * Kept so unbind can detach the click listener.
     */
    private View tvAreaView;

    @UiThread
    public NewAddressActivity_ViewBinding(NewAddressActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public NewAddressActivity_ViewBinding(final NewAddressActivity target, View source) {
        this.target = target;

        target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", EditText.class);
        target.tvPhone = Utils.findRequiredViewAsType(source, R.id.tv_phone, "field 'tvPhone'", EditText.class);
        // tv_area is both a field and a click target, so it is found once, cast to TextView and
        // stored.
        View tvAreaView = Utils.findRequiredView(source, R.id.tv_area, "field 'tvArea' and method 'onClick'");
        target.tvArea = Utils.castView(tvAreaView, R.id.tv_area, "field 'tvArea'", TextView.class);
        this.tvAreaView = tvAreaView;
        // Debouncing drops rapid repeat taps, so the area picker opens only once per burst.
        tvAreaView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.tvAddress = Utils.findRequiredViewAsType(source, R.id.tv_address, "field 'tvAddress'", EditText.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        NewAddressActivity target = this.target;
        // A second unbind throws.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvName = null;
        target.tvPhone = null;
        target.tvArea = null;
        target.tvAddress = null;

        this.tvAreaView.setOnClickListener(null);
        this.tvAreaView = null;
    }
}
