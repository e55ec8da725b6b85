/*
 * Inflates a label-and-icon layout into a rounded button and applies XML attributes for text,
 * color, size and icon visibility. The setSelected override ties the icon's visibility to the
 * selected state, so selecting the button shows the icon and deselecting hides it.
 */
package com.telrevex.cloud.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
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

/**
 * 带图标的圆角按钮
 */
public class RoundButton extends FrameLayout {

    private ImageView icon;
    private TextView label;

    public RoundButton(@NonNull Context context) {
        super(context);
        initView(context, null);
    }

    // XML布局文件中使用必须定义该构造函数
    public RoundButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public RoundButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.round_button_layout, this, true);
        label = (TextView) ActivityUtils.findView(this, R.id.tv);
        icon = (ImageView) ActivityUtils.findView(this, R.id.iv);
        // The default rounded background is applied only when XML gave none, so a declared
        // background is kept.
        if (getBackground() == null)
            setBackgroundResource(R.drawable.btn_white_light_blue_round);

        if (attrs == null) {
            label.setTextColor(getResources().getColorStateList(R.color.gray_blue_text_color));
            icon.setVisibility(View.GONE);

        } else {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundButton);
            CharSequence text = a.getText(2);
            // Text color comes from the first of these: a color or color list given at index 1, a
            // plain color other than white, or the default color list resource. An unset index 1
            // falls through to the default.
            ColorStateList textColor = a.getColorStateList(1);
            int color = a.getColor(1, 0xffffffff);
            // -1 marks an unset size; getDimension returns pixels, hence COMPLEX_UNIT_PX below.
            float textSize = a.getDimension(0, -1f);
            boolean showIcon = a.getBoolean(3, false);
            a.recycle();
            icon.setVisibility(showIcon ? View.VISIBLE : View.GONE);
            // Keeps the selected state matching the icon; through the override it also sets the
            // same visibility as the line above.
            setSelected(showIcon);
            label.setText(text);
            if (textColor != null) {
                label.setTextColor(textColor);
            } else if (color != 0xffffffff) {
                label.setTextColor(color);
            } else {
                label.setTextColor(getResources().getColorStateList(R.color.gray_blue_text_color));
            }
            if (textSize != -1f) {
                label.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }


        }


    }

    public void setImageResource(@DrawableRes int resid) {
        icon.setImageResource(resid);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // icon is null for any call made before initView assigns it.
        if (icon != null)
            icon.setVisibility(selected ? View.VISIBLE : View.GONE);
    }

    public void setText(String text) {
        label.setText(text);
    }

    public void setTextColor(int color) {
        label.setTextColor(color);
    }

    /**
     * Unlike the XML path, which sets pixels, this uses TextView.setTextSize(float), which takes
     * scaled pixels (sp).
     */
    public void setTextSize(float size) {
        label.setTextSize(size);
    }
}
