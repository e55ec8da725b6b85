/*
 * Attaches GuideActivity's pager and next button from its layout and sends taps on the button
 * through a debouncing listener to onCLick. unbind clears those fields and the listener, and
 * unbinding twice throws.
 */
package com.telrevex.cloud.ui.login;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.cloud.R;

public class GuideActivity_ViewBinding implements Unbinder {
    private GuideActivity target;

    /**
     * Held separately so unbind can remove the click listener after btnNext on the activity has
     * been set to null.
     */
    private View nextButtonView;

    @UiThread
    public GuideActivity_ViewBinding(GuideActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public GuideActivity_ViewBinding(final GuideActivity target, View source) {
        this.target = target;

        View view;
        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'mViewPager'", ViewPager.class);
        view = Utils.findRequiredView(source, R.id.btn_next, "field 'btnNext' and method 'onCLick'");
        // Stored as a plain View, so no cast is needed and any view type with this id works.
        target.btnNext = view;
        nextButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCLick(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        GuideActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mViewPager = null;
        target.btnNext = null;

        nextButtonView.setOnClickListener(null);
        nextButtonView = null;
    }
}
