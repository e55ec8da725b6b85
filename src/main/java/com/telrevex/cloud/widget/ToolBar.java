/*
 * A white title bar built from an inflated layout with a back text, a title, a right text or image
 * and a left image. init reads the title texts and the home-as-up flag from XML attributes, wires
 * every child's clicks to this object and hides the optional parts. Each child click is forwarded
 * to the single listener given through setOnClickListener, so the receiver tells buttons apart by
 * the view passed in. On KitKat and later the children are pushed down by the gap between two
 * dimensions, and addStatusBarView fills that gap.
 */
package com.telrevex.cloud.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.telrevex.cloud.R;

import common.util.ActivityUtils;

public class ToolBar extends FrameLayout implements View.OnClickListener {
    private OnClickListener clickListener;
    private TextView titleView;
    private TextView backTextView;
    private TextView rightTextView;
    private ImageView rightImageView;
    private ImageView leftImageView;
    /**
     * Gap in pixels between the toolbar and action bar height dimensions; stays 0 before KitKat.
     */
    private int statusBarHeight;
    private ImageView visibilityView;

    public ToolBar(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    private void init(Context context, AttributeSet attributeSet) {
        final int id = R.id.tool_bar;
        // The bar always takes the same id, so two toolbars in one hierarchy share it.
        setId(id);
        TypedArray ta = context.obtainStyledAttributes(attributeSet, R.styleable.ToolBar);
        // Attributes are read by position in the ToolBar styleable; the home-as-up flag defaults
        // to true, so the back view shows unless XML turns it off.
        boolean displayHomeAsUp = ta.getBoolean(3, true);
        String title = ta.getString(0);
        String backTitle = ta.getString(1);
        String rightTitle = ta.getString(2);
        ta.recycle();
        setBackgroundColor(0xffffffff);
        LayoutInflater.from(context).inflate(R.layout.toolbar_layout, ToolBar.this, true);
        backTextView = (TextView) ActivityUtils.findView(this, android.R.id.home);
        backTextView.setOnClickListener(this);
        if (!displayHomeAsUp) {
            backTextView.setVisibility(GONE);
        }
        if (!TextUtils.isEmpty(backTitle)) {
            backTextView.setText(backTitle);
        }
        rightImageView = (ImageView) ActivityUtils.findView(this, R.id.image_right_actionBar);
        rightImageView.setOnClickListener(this);
        rightImageView.setVisibility(GONE);
        leftImageView = (ImageView) ActivityUtils.findView(this, R.id.iv_left);
        leftImageView.setOnClickListener(this);
        leftImageView.setVisibility(GONE);
        rightTextView = (TextView) ActivityUtils.findView(this, R.id.btn_right_actionBar);
        rightTextView.setOnClickListener(this);
        // The right text shows only when XML gives a non-empty value; the right and left images
        // always start hidden and are revealed by their setters.
        if (TextUtils.isEmpty(rightTitle)) {
            rightTextView.setVisibility(GONE);
        } else {
            rightTextView.setText(rightTitle);
            rightTextView.setVisibility(VISIBLE);
        }
        titleView = (TextView) ActivityUtils.findView(this, R.id.tool_bar_title);
        titleView.setOnClickListener(this);
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Push the children below the translucent status bar area
            Resources rs = getResources();
            // With a 73-pixel toolbar height and a 48-pixel action bar height, for example, each
            // child gets a 25-pixel top margin, leaving that strip at the top free.
            statusBarHeight = rs.getDimensionPixelOffset(R.dimen.toolbar_height) - rs.getDimensionPixelOffset(R.dimen.actionBar_height);
            ((LayoutParams) titleView.getLayoutParams()).topMargin = statusBarHeight;
            ((LayoutParams) backTextView.getLayoutParams()).topMargin = statusBarHeight;
            ((LayoutParams) rightTextView.getLayoutParams()).topMargin = statusBarHeight;
            ((LayoutParams) rightImageView.getLayoutParams()).topMargin = statusBarHeight;
            ((LayoutParams) leftImageView.getLayoutParams()).topMargin = statusBarHeight;
        }
    }

    public void addStatusBarView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View statusHeader = new View(getContext());
            // The header spans the full width at the height worked out in init, and is added last
            // so it draws above the other children.
            statusHeader.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight));
            statusHeader.setBackgroundColor(0x66000000);
            this.addView(statusHeader);
        }
    }

    public TextView getTitleView() {
        return titleView;
    }

    @Override
    public void onClick(View view) {
        // Without a listener, clicks on the children are dropped.
        if (null != clickListener) {
            clickListener.onClick(view);
        }
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibilityView != null) {
            visibilityView.setVisibility(visibility);
        }
    }

    public void setBackText(CharSequence backText) {
        // Setting a back text always reveals the back view, even if home-as-up was turned off.
        backTextView.setVisibility(VISIBLE);
        backTextView.setText(backText);
    }

    public void setDisplayHomeAsUpEnabled(boolean visible) {
        backTextView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setLeftImage(@DrawableRes int resId) {
        leftImageView.setVisibility(VISIBLE);
        leftImageView.setImageResource(resId);
        // The left image takes the back text's place; setBackText or
        // setDisplayHomeAsUpEnabled(true) shows the back text again but leaves the image visible.
        backTextView.setVisibility(GONE);
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        // Stores the listener instead of registering it on the container, so only clicks on the
        // children reach it, through onClick.
        this.clickListener = l;
    }

    public void setRightImage(@DrawableRes int resId) {
        rightImageView.setVisibility(VISIBLE);
        rightImageView.setImageResource(resId);
        // The right image and right text show one at a time, since each setter hides the other.
        rightTextView.setVisibility(GONE);
    }

    public void setRightText(CharSequence rightText) {
        // Null or empty text hides the view; the null test comes first so toString is never called
        // on null.
        rightTextView.setVisibility(rightText == null || TextUtils.isEmpty(rightText.toString()) ? GONE : VISIBLE);
        rightTextView.setText(rightText);
        rightImageView.setVisibility(GONE);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public ToolBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ToolBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }
}
