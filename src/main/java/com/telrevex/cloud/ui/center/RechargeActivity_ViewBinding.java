/*
 * Binds RechargeActivity's six annotated fields from a root view, and forwards clicks on the
 * balance text and the add-money button to the activity's onClick. unbind nulls those fields and
 * removes both listeners, and it may be called only once, since a second call throws.
 */
package com.telrevex.cloud.ui.center;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.cloud.R;

public class RechargeActivity_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind; a null value means the bindings are gone.
     */
    private RechargeActivity target;

    /**
     * The two clickable views are kept here so unbind can still detach their listeners after the
     * activity's fields are nulled.
     */
    private View viewTvBalance;

    private View viewButtonAddMoney;

    @UiThread
    public RechargeActivity_ViewBinding(RechargeActivity target) {
        // Searches the whole decor view of the activity's window for every bound id.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public RechargeActivity_ViewBinding(final RechargeActivity target, View source) {
        this.target = target;
        View view;

        // Looked up once and then cast, because the same view both fills tvBalance and receives
        // the click listener; a missing id or a wrong type throws with the quoted field name.
        view = Utils.findRequiredView(source, R.id.tv_balance, "field 'tvBalance' and method 'onClick'");
        target.tvBalance = Utils.castView(view, R.id.tv_balance, "field 'tvBalance'", TextView.class);
        viewTvBalance = view;
        // Debounced so a quick double tap triggers a single balance reload.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        target.tvEmptyTips = Utils.findRequiredViewAsType(source, R.id.tv_tips, "field 'tvEmptyTips'", TextView.class);
        view = Utils.findRequiredView(source, R.id.button_add_money, "field 'btnRecharge' and method 'onClick'");
        target.btnRecharge = Utils.castView(view, R.id.button_add_money, "field 'btnRecharge'", Button.class);
        viewButtonAddMoney = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        // layoutData and layoutButton are plain View fields, so no type check is done for them.
        target.layoutData = Utils.findRequiredView(source, R.id.layout_data, "field 'layoutData'");
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view_recharge, "field 'recyclerView'", RecyclerView.class);
        target.layoutButton = Utils.findRequiredView(source, R.id.layout_button, "field 'layoutButton'");
    }

    @Override
    @CallSuper
    public void unbind() {
        RechargeActivity target = this.target;
        // A repeated call finds target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvBalance = null;
        target.tvEmptyTips = null;
        target.btnRecharge = null;
        target.layoutData = null;
        target.recyclerView = null;
        target.layoutButton = null;

        // The listeners capture the activity, so they are removed before the references are
        // dropped.
        viewTvBalance.setOnClickListener(null);
        viewTvBalance = null;
        viewButtonAddMoney.setOnClickListener(null);
        viewButtonAddMoney = null;
    }
}
