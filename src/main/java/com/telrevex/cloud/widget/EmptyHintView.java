/*
 * Shows an empty-state placeholder: an inflated layout with a hint image, an upper and a lower
 * text line, and a bottom image. Every constructor goes through init, which reads the styleable
 * attributes, inflates the layout into this view, finds the four children and applies the values.
 * The public setters change text and image afterwards, so they depend on init having run.
 */
package com.telrevex.cloud.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.telrevex.cloud.R;

import common.util.ActivityUtils;

public class EmptyHintView extends FrameLayout {

    private ImageView ivHint;

    private TextView tvUpHint;

    private TextView tvDownHint;

    private ImageView ivBottomHint;

    public EmptyHintView(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    private void init(Context context, AttributeSet attrs) {
        // Sets a fixed id only when none was given, so an id from XML or code is kept.
        if (getId() == View.NO_ID)  setId(R.id.empty_hint_view);
        TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.EmptyHintView);
        // Attributes are read by position in the styleable array: 5 and 1 are the up and down
        // texts, 6 and 2 their colors, 7 and 3 their sizes, 0 the image and 4 the bottom-image
        // flag; with null attrs every read returns its default.
        String upHintTxt = a.getString(5);
        String downHintTxt = a.getString(1);
        int upHintTxtColor = a.getColor(6, 0xFF404040);
        int downHintTxtColor = a.getColor(2, 0xFF404040);
        // A size of 0 means unset, and the layout's own text size is kept.
        int upHintTxtSize = a.getDimensionPixelSize(7, 0);
        int downHintTxtSize = a.getDimensionPixelSize(3, 0);
        int hintImageRes = a.getResourceId(0, R.mipmap.ic_tip3);
        boolean hintBottomImage = a.getBoolean(4, true);
        a.recycle();

        // attachToRoot true puts the children directly into this view, so the lookups below search
        // this view.
        LayoutInflater.from(context).inflate(R.layout.empty_hint_view_layout,this,true);
        ivHint = ActivityUtils.findView(this, R.id.iv_hint);
        tvUpHint = ActivityUtils.findView(this, R.id.tv_up_hint);
        tvDownHint = ActivityUtils.findView(this, R.id.tv_down_hint);
        ivBottomHint = ActivityUtils.findView(this,R.id.iv_bottom_hint);
        if (!TextUtils.isEmpty(upHintTxt)) tvUpHint.setText(upHintTxt);
        tvUpHint.setTextColor(upHintTxtColor);
        if (upHintTxtSize != 0) tvUpHint.setTextSize(TypedValue.COMPLEX_UNIT_PX,upHintTxtSize);
        // With no down text the lower line is GONE and takes no space.
        if (!TextUtils.isEmpty(downHintTxt)) {
            tvDownHint.setText(downHintTxt);
            tvDownHint.setVisibility(View.VISIBLE);
        }else tvDownHint.setVisibility(View.GONE);
        tvDownHint.setTextColor(downHintTxtColor);
        if (downHintTxtSize != 0) tvDownHint.setTextSize(TypedValue.COMPLEX_UNIT_PX,downHintTxtSize);
        if (hintImageRes != 0) ivHint.setImageResource(hintImageRes);
        ivBottomHint.setVisibility(hintBottomImage ? VISIBLE : GONE);
    }


    public EmptyHintView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public EmptyHintView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Non-empty text makes the lower line visible; empty or null text clears it but leaves its
     * visibility as it was.
     */
    public void setDownText(CharSequence text) {
        if (!TextUtils.isEmpty(text)) tvDownHint.setVisibility(View.VISIBLE);
        tvDownHint.setText(text);
    }

    public void setImageHint(@DrawableRes int imageRes) {
        ivHint.setImageResource(imageRes);
    }

    public void setImageHintVisible(int visibility) {
        ivHint.setVisibility(visibility);
    }

    public void setUpText(CharSequence text) {
        if (!TextUtils.isEmpty(text)) tvUpHint.setVisibility(View.VISIBLE);
        tvUpHint.setText(text);
    }
}
