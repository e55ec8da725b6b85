/*
 * Keeps one Matrix as the image transform. fit() resets it whenever the drawable or the size
 * changes, and touch moves add translation, scale and rotation on top of it. Every event stores
 * the current centre, finger distance and angle. Each move applies only the change since the last
 * event, so a gesture builds up step by step.
 */
package com.telrevex.cloud.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * An image view the user zooms with two fingers (and turns, unless {@link #setCanRotate(boolean)} is
 * false) and drags with one; the image starts fitted to the view.
 */
public class ScaleImageView extends ImageView {
    /**
     * The one transform shared by fit and the touch handling: fit replaces it, while touches only
     * post changes onto it.
     */
    private final Matrix matrix = new Matrix();
    private boolean canRotate = true;
    /**
     * State from the previous event; distance and angle stay 0 when only one finger was down.
     */
    private float lastX, lastY, lastDistance, lastAngle;

    public ScaleImageView(Context context) {
        this(context, null);
    }

    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public void setCanRotate(boolean canRotate) {
        this.canRotate = canRotate;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Refits so a new image starts without the zoom or drag of the old one.
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Also refits on a resize; before the first layout the size is 0 and fit does nothing.
        fit();
    }

    /** Fits the whole image into the view's padded area, centred. */
    private void fit() {
        Drawable d = getDrawable();
        int w = getWidth() - getPaddingLeft() - getPaddingRight(), h = getHeight() - getPaddingTop() - getPaddingBottom();
        // Returns early when there is nothing to fit, for example before layout or for a drawable
        // with no intrinsic size.
        if (d == null || w <= 0 || h <= 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) return;
        // CENTER keeps the aspect ratio: a 2000x1000 image in a 1000x1000 area is scaled by 0.5 to
        // 1000x500 and placed 250 px down.
        matrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()), new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The result of super is ignored; the view always claims the gesture.
        super.onTouchEvent(event);
        int count = event.getPointerCount(), first = 0;
        if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
            // The finger that stays leads the next step.
            count--;
            first = event.getActionIndex() == 0 ? 1 : 0;
        }
        float x = event.getX(first), y = event.getY(first);
        if (count > 1) {
            // With two or more fingers the view pans by their midpoint, and only pointers 0 and 1
            // count.
            x = (x + event.getX(1)) / 2;
            y = (y + event.getY(1)) / 2;
        }
        float distance = count > 1 ? (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1)) : 0;
        float angle = count > 1 ? (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0))) : 0;
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            matrix.postTranslate(x - lastX, y - lastY);
            // The lastDistance check avoids dividing by zero when the previous event had only one
            // finger.
            if (count > 1 && lastDistance > 0) {
                // Example: fingers going from 200 to 300 px apart scale the image by 1.5 about
                // their midpoint.
                matrix.postScale(distance / lastDistance, distance / lastDistance, x, y);
                // Turns the image by the change in the angle of the line between the fingers,
                // about the same midpoint.
                if (canRotate) matrix.postRotate(angle - lastAngle, x, y);
            }
            setImageMatrix(matrix);
        }
        // Each change of the fingers starts a new step from where they are now.
        lastX = x;
        lastY = y;
        lastDistance = distance;
        lastAngle = angle;
        return true;
    }
}
