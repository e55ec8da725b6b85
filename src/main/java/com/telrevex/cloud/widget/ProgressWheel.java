/*
 * Draws a filled disc, a full rim circle and a clockwise progress arc from twelve o'clock, with
 * one or more lines of text centred over them. Colors, widths and text come from XML in
 * readAttributes or from the setters. onSizeChanged turns them into the two drawing rects and the
 * paints, so the rect insets follow barWidth as it was at the last size change. onMeasure keeps
 * the content square, and setProgress stores the value as an angle and replaces the text with a
 * percentage.
 */
package com.telrevex.cloud.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.Nullable;

import com.telrevex.cloud.R;

/**
 * A circular progress wheel with centered text.
 */
public class ProgressWheel extends View {

    private final Paint barPaint = new Paint();
    private final Paint centerPaint = new Paint();
    private final Paint backPaint = new Paint();
    private final Paint spacerPaint = new Paint();
    private final Paint rimPaint = new Paint();
    private final Paint textPaint = new Paint();
    private final RectF tmpRect = new RectF();
    private final RectF tmpRect2 = new RectF();
    private final RectF outerRect = new RectF();
    private final RectF innerRect = new RectF();
    /**
     * Degrees of the bar sweep: 0 to 360 for progress 0 to 100.
     */
    private float progressAngle;
    private float barWidth;
    private int barColor;
    private int rimColor;
    private float rimWidth;
    private String text;
    /**
     * The text split on newlines; it is null only before any setText, in which case onDraw draws
     * the rings but no text.
     */
    private String[] textLines;
    private int textColor;
    private float textSize;
    private int circleCenterColor = 0;
    private int viewWidth = 0;
    private int viewHeight = 0;

    public ProgressWheel(Context context) {
        super(context);
        readAttributes(context, null);
    }

    // XML布局文件中使用必须定义该构造函数
    public ProgressWheel(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public ProgressWheel(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Sweeping 360 degrees draws a whole oval, and the FILL style of centerPaint turns it into
        // the centre disc.
        canvas.drawArc(outerRect, 360, 360, false, centerPaint);
        canvas.drawArc(innerRect, 360, 360, false, rimPaint);
        // -90 puts the start at the top, and a positive sweep runs clockwise.
        canvas.drawArc(innerRect, -90, progressAngle, false, barPaint);

        // Shifts the baseline so the box between ascent and descent is centred vertically. With
        // ascent -15 and descent 5, the offset is 10 - 5 = 5, so the baseline sits 5 px below
        // centre.
        float centerOffsetY = (textPaint.descent() - textPaint.ascent()) / 2 - textPaint.descent();

        if (textLines == null) return;

        float lineHeight = textPaint.descent() - textPaint.ascent();
        // The block of lines is centred as a whole: with three lines of height 20, the first
        // baseline is raised 20 px and the last lowered 20 px from the single-line position.
        float firstLineY = getHeight() / 2 + centerOffsetY - lineHeight * (textLines.length - 1) / 2;
        for (int i = 0; i < textLines.length; i++) {
            String line = textLines[i];
            float centerOffsetX = textPaint.measureText(line) / 2;
            canvas.drawText(line, getWidth() / 2 - centerOffsetX, firstLineY + i * lineHeight, textPaint);
        }


    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        int widthWithoutPadding = width - getPaddingLeft() - getPaddingRight();
        int heightWithoutPadding = height - getPaddingTop() - getPaddingBottom();

        int size;

        // An UNSPECIFIED side has no limit to respect, so the larger side wins; otherwise the
        // smaller content side gives a square that fits both limits.
        if (View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.UNSPECIFIED
                || View.MeasureSpec.getMode(widthMeasureSpec) == View.MeasureSpec.UNSPECIFIED) {
            // Get the max possible dimension
            size = Math.max(heightWithoutPadding, widthWithoutPadding);
        } else {
            size = Math.min(widthWithoutPadding, heightWithoutPadding);
        }

        // Padding is added back on each axis, so the content area stays square even with unequal
        // padding.
        width = size + getPaddingLeft() + getPaddingRight();
        height = size + getPaddingTop() + getPaddingBottom();

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        viewWidth = w;
        viewHeight = h;

        updateRects();
        updatePaints();

        invalidate();
    }

    /**
     * Set the progress to a specific value
     */
    public void setProgressRatio(int progress, int max) {
        // Multiplying as long avoids int overflow for large progress values. max must not be 0, or
        // the division throws ArithmeticException. Example: 3 of 8 gives 300 / 8 = 37.
        setProgress((int) (progress * 100L / max));
    }

    public int getBarColor() {
        return barColor;
    }

    public void setBarColor(int barColor) {
        this.barColor = barColor;

        // These setters do not invalidate, so a change shows on the next draw.
        if (barPaint != null)
            barPaint.setColor(this.barColor);
    }

    public int getBarWidth() {
        return (int) barWidth;
    }

    public void setBarWidth(int barWidth) {
        this.barWidth = (float) barWidth;
        if (barPaint != null)
            barPaint.setStrokeWidth(this.barWidth);
    }

    public int getCircleCenterColor() {
        return circleCenterColor;
    }

    public void setCircleCenterColor(int color) {
        this.circleCenterColor = color;
        if (centerPaint != null)
            centerPaint.setColor(circleCenterColor);
    }

    public int getProgress() {
        // The inverse of setProgress, truncated: 180 degrees gives 50.
        return (int) (progressAngle * 100 / 360);
    }

    public void setProgress(int i) {
        // Only values above 100 are capped. Example: 50 becomes 180 degrees and the text "50%",
        // replacing any custom text.
        if (i >= 100) i = 100;
        progressAngle = i * 360f / 100;

        setText(i + "%");
        postInvalidate();
    }

    public int getRimColor() {
        return rimColor;
    }

    public void setRimColor(int rimColor) {
        this.rimColor = rimColor;

        if (rimPaint != null)
            rimPaint.setColor(this.rimColor);
    }

    public int getRimWidth() {
        return (int) rimWidth;
    }

    public void setRimWidth(int rimWidth) {
        this.rimWidth = (float) rimWidth;
        if (rimPaint != null)
            rimPaint.setStrokeWidth(this.rimWidth);
    }

    public void setText(String text) {
        if (text == null) text = "";

        this.text = text;
        // A trailing newline adds no extra line, because split drops trailing empty strings.
        this.textLines = this.text.split("\n");
        postInvalidate();
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;

        if (textPaint != null)
            textPaint.setColor(textColor);
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;

        if (textPaint != null)
            textPaint.setTextSize(textSize);
    }

    /**
     * Parse the attributes passed to the view from the XML
     *
     * @param context the application environment
     * @param attrs   the attributes given to this ProgressWheel
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ProgressWheel);

            // Sizes (with defaults in DP)
            barWidth = typedArray.getDimension(2, dpToPx(5));
            rimWidth = typedArray.getDimension(5, dpToPx(5));

            // Colors (with defaults)
            barColor = typedArray.getColor(1, 0xFFFFFFFF);
            rimColor = typedArray.getColor(4, 0x00000000);
            circleCenterColor = typedArray.getColor(3, 0x00000000);

            int progress = typedArray.getInteger(0, 0);
            // Explicit text takes precedence; otherwise the starting progress supplies a
            // percentage text. Colors and text size are read afterwards but reach the paints only
            // in updatePaints, so that order does not matter here.
            if (typedArray.hasValue(6)) {
                setText(typedArray.getString(6));
            } else {
                setProgress(progress);
            }

            // Text properties
            text = typedArray.getString(6);
            textColor = typedArray.getColor(7, 0xFFFFFFFF);
            textSize = typedArray.getDimension(8, dpToPxForText(12));

            typedArray.recycle();
        }
    }

    private int dpToPx(int value) {
        // The result is truncated: 5dp at a density of 2.75 is 13.75 and becomes 13 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getContext().getResources().getDisplayMetrics());
    }

    private int dpToPxForText(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getContext().getResources().getDisplayMetrics());
    }

    private void updateRects() {
        int width = this.getWidth();
        int height = this.getHeight();
        // Centres the square in a non-square view: 200 x 150 gives size 150 and offsetLeft 50, so
        // 25 px is taken from each side.
        int size = Math.min(viewWidth, viewHeight);

        int offsetLeft = viewWidth - size;
        int offsetTop = viewHeight - size;

        // innerRect is inset by barWidth and carries the stroked rim and bar, whose stroke
        // straddles its edge. outerRect is inset by 1.5 × barWidth, so with barWidth 10 the bar
        // covers 5 to 15 px from the square's edge and the filled disc starts at 15, the bar's
        // inner edge.
        outerRect.set(getPaddingLeft() + offsetLeft / 2 + barWidth * 1.5f,
                getPaddingTop() + offsetTop / 2 + barWidth * 1.5f,
                width - getPaddingRight() - offsetLeft / 2 - barWidth * 1.5f,
                height - getPaddingBottom() - offsetTop / 2 - barWidth * 1.5f);
        innerRect.set(getPaddingLeft() + offsetLeft / 2 + barWidth,
                getPaddingTop() + offsetTop / 2 + barWidth,
                width - getPaddingRight() - offsetLeft / 2 - barWidth,
                height - getPaddingBottom() - offsetTop / 2 - barWidth);
    }

    private void updatePaints() {
        // 已完成部分 进度条
        barPaint.setColor(barColor);
        barPaint.setAntiAlias(true);
        barPaint.setStyle(Style.STROKE);
        barPaint.setStrokeWidth(barWidth);

        // 底圈
        rimPaint.setColor(rimColor);
        rimPaint.setAntiAlias(true);
        rimPaint.setStyle(Style.STROKE);
        rimPaint.setStrokeWidth(rimWidth);

        centerPaint.setColor(circleCenterColor);
        centerPaint.setAntiAlias(true);
        centerPaint.setStyle(Style.FILL);

        textPaint.setColor(textColor);
        textPaint.setStyle(Style.FILL);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);


    }
}
