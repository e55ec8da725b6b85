/*
 * A vertical index strip of 27 labels, '#' then A to Z, drawn in equal slots down the view's
 * height. Every touch event is mapped from its y position to a slot. Moving onto a new slot
 * highlights it, shows its label in an optional overlay TextView and reports it to an optional
 * listener. Lifting or cancelling the touch clears the highlight, the background tint and the
 * overlay.
 */
package com.telrevex.cloud.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

public class SideBar extends View {
    private static final String[] LETTERS = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
            "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    private OnLetterChangedListener listener;
    private Paint paint = new Paint();
    private TextView textView;
    /**
     * Slot index of the highlighted label, or -1 while no touch is in progress.
     */
    private int selectedIndex = -1;

    public SideBar(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final float y = event.getY();
        // Scales y to the slot count: on a 540-pixel view, y = 100 gives 100 / 540 * 27 = 5.0,
        // index 5, the letter E. The int cast truncates toward zero, and touches past the bottom
        // edge give 27 or more, which the range check below skips.
        int index = (int) (y / getHeight() * LETTERS.length);
        int oldIndex = selectedIndex;
        final OnLetterChangedListener listener = this.listener;

        switch (event.getAction()) {
            // ACTION_UP and ACTION_CANCEL clear the selection and the highlight.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                selectedIndex = -1;
                setBackground(new ColorDrawable(0x00000000));
                invalidate();
                if (textView != null) {
                    textView.setVisibility(INVISIBLE);
                }
                break;
            default:
                // Any other action, down and move among them, tints the background translucent
                // black for the length of the touch.
                setBackground(new ColorDrawable(0x40000000));
                // The overlay and listener fire only when the slot changes, so sliding within one
                // letter reports it once.
                if (index != oldIndex) {
                    if (index >= 0 && index < LETTERS.length) {
                        if (textView != null) {
                            textView.setText(LETTERS[index]);
                            textView.setVisibility(VISIBLE);
                        }
                        if (listener != null) {
                            listener.onLetterChanged(LETTERS[index]);
                        }
                        selectedIndex = index;
                        invalidate();
                    }
                }
        }
        // Consumes every event so the strip keeps receiving the rest of the gesture.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int height = getHeight();
        int width = getWidth();
        // Integer division: on a 540-pixel view each slot is 20 pixels, and any remainder is left
        // empty at the bottom.
        int singleHeight = height / LETTERS.length;

        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(Color.rgb(33, 65, 98));
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setAntiAlias(true);
            // These settings are applied again on each pass because reset at the end of the loop
            // clears them, which also drops the selected label's white colour and fake bold.
            paint.setTextSize(20);

            if (selectedIndex == i) {
                paint.setColor(Color.parseColor("#ffffff"));
                paint.setFakeBoldText(true);
            }

            float xPos = width / 2.0F - paint.measureText(LETTERS[i]) / 2;
            // drawText takes a baseline, so each label sits on the bottom of its slot; on the
            // 540-pixel view slot 0 has its baseline at y = 20.
            float yPos = singleHeight * i + singleHeight;
            canvas.drawText(LETTERS[i], xPos, yPos, paint);
            paint.reset();
        }
    }

    public void setOnLetterChangedListener(OnLetterChangedListener listener) {
        this.listener = listener;
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    public interface OnLetterChangedListener {
        void onLetterChanged(String letter);
    }

    public SideBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SideBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
