/*
 * Re-centres the left and right compound drawables when gravity is exactly CENTER, so text,
 * drawables and padding sit together in the middle of the button. onDraw measures the text, adds
 * each present drawable's intrinsic width plus the drawable padding, and positions the drawables
 * from the resulting start point.
 */
package com.telrevex.cloud.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatRadioButton;

/**
 * 让左、右的Drawable视为一个整体来居中
 */

public class CenterRadioButton extends AppCompatRadioButton {
    public CenterRadioButton(Context context) {
        super(context);
    }

    public CenterRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CenterRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The bounds set below are applied after super.onDraw has already drawn the drawables, so
        // they take effect on the next draw pass.
        super.onDraw(canvas);

        if (getGravity() != Gravity.CENTER)
            return;

        int drawPadding = getCompoundDrawablePadding();
        Drawable[] drawables = getCompoundDrawables();

        Drawable left = drawables[0];
        Drawable right = drawables[2];

        if (left != null || right != null) {
            String text = getText().toString();
            Paint textPaint = getPaint ( );
            float textWidth = textPaint.measureText(text);

            float drawablePadding = drawPadding;
            float allWidth = textWidth + (left != null ? left.getIntrinsicWidth() + drawablePadding : 0)
                    + (right != null ? right.getIntrinsicWidth() + drawablePadding : 0);

            // Example: a 300 px wide button with 100 px of text and a 24 px left drawable with 8
            // px padding gives allWidth 132 and startPoint (300 - 132) / 2 = 84.
            int startPoint = (int) ((getWidth() - allWidth) / 2f);

            if (left != null) {
                left.setBounds(
                        startPoint, 0,
                        startPoint + left.getIntrinsicWidth(),
                        left.getIntrinsicHeight()
                        );
            }

            if (right != null) {
                right.setBounds(
                       -startPoint, 0,
                       -startPoint + right.getIntrinsicWidth(),
                       right.getIntrinsicHeight()
                );
            }
        }
    }
}
