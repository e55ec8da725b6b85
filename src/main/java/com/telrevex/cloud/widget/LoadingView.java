/*
 * Inflates a loading layout into itself and keeps a handle on its text view, whose text comes from
 * the styled attribute when declared in XML or later from setTips.
 */
package com.telrevex.cloud.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.telrevex.cloud.R;

public class LoadingView extends FrameLayout {

    TextView tvTips;

    public LoadingView(@NonNull Context context) {
        super(context);
        initView(context, null);
    }

    public LoadingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public LoadingView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    public LoadingView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Passing this as root attaches the inflated layout to this view, so the returned view is
        // this FrameLayout and findViewById searches inside it.
        View view = inflater.inflate(R.layout.loading_view, this);
        tvTips = view.findViewById(R.id.tv_loading_text);

        if (attrs != null) {

            TypedArray a = getContext().obtainStyledAttributes(
                    attrs, R.styleable.LoadingView);
            // Index 0 of the LoadingView styleable is read; when unset it yields null, which the
            // TextView shows as empty text, replacing any text the layout gave it.
            String tipsText = a.getString(0);
            tvTips.setText(tipsText);
            a.recycle();
        }

    }

    public void setTips(String tips) {
        tvTips.setText(tips);
    }

}
