/*
 * Binds the surface, timer text and start/stop button of the first video-capture activity's layout
 * to its fields, and routes button clicks to the activity's onClick. The binding is created with
 * the activity and cleared once by unbind.
 */
package com.telrevex.cloud.ui.evid;

import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.cloud.R;

public class TakeVideoActivity_ViewBinding implements Unbinder {
    private TakeVideoActivity target;

    private View viewStartOrStop;

    @UiThread
    public TakeVideoActivity_ViewBinding(TakeVideoActivity target) {
        // Uses the decor view as the search root, so the layout must be in place before this runs.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public TakeVideoActivity_ViewBinding(final TakeVideoActivity target, View source) {
        this.target = target;

        View view;
        target.surfaceview = Utils.findRequiredViewAsType(source, R.id.surface_view, "field 'surfaceview'", SurfaceView.class);
        target.textViewTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'textViewTime'", TextView.class);
        // A missing id throws here, and a view under this id that is not an ImageView fails the
        // cast on the next line.
        view = Utils.findRequiredView(source, R.id.button_start_and_stop, "field 'btnStartOrStop' and method 'onClick'");
        target.btnStartOrStop = Utils.castView(view, R.id.button_start_and_stop, "field 'btnStartOrStop'", ImageView.class);
        viewStartOrStop = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        TakeVideoActivity target = this.target;
        // Makes a repeated unbind fail fast instead of touching already-cleared fields.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.surfaceview = null;
        target.textViewTime = null;
        target.btnStartOrStop = null;

        // The kept view reference is still available here, although btnStartOrStop on the activity
        // is already null.
        viewStartOrStop.setOnClickListener(null);
        viewStartOrStop = null;
    }
}
