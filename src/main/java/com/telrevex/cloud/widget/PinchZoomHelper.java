/*
 * Turns two-finger gestures into zoom steps through Camera.Parameters. When a second finger goes
 * down, the helper records the span between the fingers and the current zoom. Each later move sets
 * the zoom to that starting value plus the change in span. The change is scaled so that the
 * display width maps to the camera's whole zoom range.
 */
package com.telrevex.cloud.widget;

import android.content.Context;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/** Two-finger zoom of a camera: spreading the fingers by the view's width covers the camera's zoom range. */
public class PinchZoomHelper {
    private final int touchSlop;
    /**
     * The display width in pixels, read once when the helper is built.
     */
    private final int fullSpan;
    private float startSpan;
    private int startZoom;

    public PinchZoomHelper(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        fullSpan = context.getResources().getDisplayMetrics().widthPixels;
    }

    public boolean handleTouch(Camera camera, MotionEvent event) {
        // false tells the caller the touch was not used: there is no camera, its parameters could
        // not be read, or it has no zoom.
        if (camera == null) return false;
        Camera.Parameters parameters;
        try {
            // getParameters can throw a RuntimeException, and that case also counts as not
            // handled.
            parameters = camera.getParameters();
        } catch (RuntimeException e) {
            return false;
        }
        if (!parameters.isZoomSupported()) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                startSpan = span(event);
                startZoom = parameters.getZoom();
                break;
            case MotionEvent.ACTION_MOVE:
                float moved = span(event) - startSpan;
                // Changes smaller than the touch slop are ignored, so finger jitter does not zoom.
                if (Math.abs(moved) < touchSlop) break;
                int max = parameters.getMaxZoom();
                // Example: with max 60 and fullSpan 1080, spreading the fingers by 540 px from
                // zoom 10 gives 10 + round(540*60/1080) = 40. The result is clamped to 0..max.
                int zoom = Math.max(0, Math.min(max, startZoom + Math.round(moved * max / fullSpan)));
                // Parameters are written only when the zoom really changes, because every move
                // would otherwise call setParameters on the camera.
                if (zoom != parameters.getZoom()) {
                    parameters.setZoom(zoom);
                    camera.setParameters(parameters);
                }
                break;
        }
        // Returns true for the other actions as well, so any touch counts as handled while zoom is
        // supported.
        return true;
    }

    private static float span(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }
}
