/*
 * Binds CallRecordingActivity to its layout. The constructor looks up each required view by id and
 * assigns it to the activity's fields. It routes the open, close, call and switch-number views to
 * onClick and the delete icon to onTouch. unbind undoes this once, clearing the fields and
 * listeners.
 */
package com.telrevex.cloud.ui.evid;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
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
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

public class CallRecordingActivity_ViewBinding implements Unbinder {
    private CallRecordingActivity target;

    private View closeKeyView;
    private View openLayoutView;
    private View switchPhoneView;
    private View callLayoutView;
    private View deleteView;

    /**
     * Uses the window's decor view as the root for every lookup.
     */
    @UiThread
    public CallRecordingActivity_ViewBinding(
        CallRecordingActivity target) {
        this(target, target
            .getWindow()
            .getDecorView());
    }

    @SuppressLint("ClickableViewAccessibility")
    @UiThread
    public CallRecordingActivity_ViewBinding(final CallRecordingActivity target,
                                             View source) {
        this.target = target;

        // The quoted description names the field or method in the error raised when a view with
        // that id is missing.
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        target.mKeyView = Utils.findRequiredViewAsType(source, R.id.recycler_view_key, "field 'mKeyView'", RecyclerView.class);
        target.mNumberView = Utils.findRequiredViewAsType(source, R.id.input_number, "field 'mNumberView'", EditText.class);
        target.mKeyLayout = Utils.findRequiredView(source, R.id.key_layout, "field 'mKeyLayout'");
        target.mCallMobile = Utils.findRequiredViewAsType(source, R.id.main_call_mobile, "field 'mCallMobile'", TextView.class);
        target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mRefreshLayout'", TwinklingRefreshLayout.class);
        View view = Utils.findRequiredView(source, R.id.open_layout, "method 'onClick'");
        openLayoutView = view;
        // Debouncing drops repeat clicks that arrive before the previous click has been handled,
        // so a double tap does not run onClick twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.close_key, "method 'onClick'");
        closeKeyView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.call_layout, "method 'onClick'");
        callLayoutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_switch_phone, "method 'onClick'");
        switchPhoneView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_delete, "method 'onTouch'");
        deleteView = view;
        // Passes only the event on; the activity's return value decides whether the touch is
        // consumed.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v,
                                   MotionEvent event) {
                return target.onTouch(event);
            }
        });
    }

    /**
     * Works only once: a second call throws because target is already null. It clears the
     * activity's view fields and detaches every listener so the views no longer reference the
     * activity.
     */
    @Override
    @CallSuper
    public void unbind() {
        CallRecordingActivity target = this.target;
        if (target == null) {throw new IllegalStateException("Bindings already cleared.");}
        this.target = null;

        target.mRecyclerView = null;
        target.mKeyView = null;
        target.mNumberView = null;
        target.mKeyLayout = null;
        target.mCallMobile = null;
        target.mRefreshLayout = null;

        openLayoutView.setOnClickListener(null);
        openLayoutView = null;
        closeKeyView.setOnClickListener(null);
        closeKeyView = null;
        callLayoutView.setOnClickListener(null);
        callLayoutView = null;
        switchPhoneView.setOnClickListener(null);
        switchPhoneView = null;
        deleteView.setOnTouchListener(null);
        deleteView = null;
    }
}
