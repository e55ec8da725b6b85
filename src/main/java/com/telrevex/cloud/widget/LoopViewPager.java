/*
 * Wraps a ViewPager with a row of dot indicators and an optional timed auto-advance. In infinite
 * mode the adapter is expected to hold a placeholder page at each end. After a scroll settles on a
 * placeholder, the page listener jumps without animation to the matching real page, and dot
 * selection subtracts one from the page position. updateIndicators must run after setAdapter,
 * since it reads the adapter to pick the mode and build one dot per real page. AutoPlayTask posts
 * itself on this view's queue and is started and stopped by attach, detach, visibility and touch
 * events.
 */
package com.telrevex.cloud.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.telrevex.cloud.R;

import common.util.FileUtil;

public class LoopViewPager extends FrameLayout {

    private ViewPager viewPager;
    private LinearLayout indicatorContainer;
    private AutoPlayTask autoPlayTask;
    private boolean autoPlay;
    private int interval;
    /**
     * True only when updateIndicators found a LoopPagerAdapter with loop set and more than one
     * page; it stays false until then.
     */
    private boolean infinite;  // 无限轮播

    public LoopViewPager(Context context) {
        super(context);
        initView(context, null);
    }


    // XML布局文件中使用必须定义该构造函数
    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public LoopViewPager(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        // With null attrs, as from the one-argument constructor, each read below returns its
        // default: indicators shown, no auto-play, a 3000 ms interval and no bottom margin.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LoopViewPager);
        boolean indicator = a.getBoolean(3, true);
        autoPlay = a.getBoolean(0, false);
        interval = a.getInteger(2, 3000);
        int indicatorBottomMargin = a.getDimensionPixelSize(1, 0);
        a.recycle();

        this.viewPager = new ViewPager(context);
        // The pager is added first, so the indicator row added next draws on top of it at the
        // bottom centre.
        addView(viewPager);

        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.bottomMargin = indicatorBottomMargin;
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        indicatorContainer = new LinearLayout(context);
        addView(indicatorContainer, lp);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    case ViewPager.SCROLL_STATE_IDLE:
                        // 滑到首尾的占位页时无动画跳回对应的真实页
                        if (infinite) {
                            int index = viewPager.getCurrentItem();
                            int itemCount = viewPager.getAdapter().getCount();
                            // Example with three real pages and five adapter pages: settling on 0
                            // jumps to 3, the last real page, and settling on 4 jumps to 1.
                            if (index == 0) {
                                viewPager.setCurrentItem(itemCount - 2, false);
                            } else if (index == itemCount - 1) {
                                viewPager.setCurrentItem(1, false);
                            }

                        }
                        break;

                }
            }

            @Override
            public void onPageSelected(int position) {
                int count = indicatorContainer.getChildCount();
                // With the same five pages and three dots, page 1 maps to dot 0. Page 0 gives -1
                // and wraps to dot 2, and page 4 gives 3 and wraps to dot 0, so a placeholder
                // lights the dot of the page it stands in for.
                if (infinite) position -= 1;
                if (position >= count) {
                    position = 0;
                } else if (position < 0) {
                    position = count - 1;
                }
                for (int i = 0; i < count; i++) {
                    View view = indicatorContainer.getChildAt(i);
                    boolean selected = (i == position);
                    view.setSelected(selected);
                }
            }
        });

        if (!indicator) indicatorContainer.setVisibility(GONE);

    }

    private Drawable getIndicator() {
        // Despite the name, 7dp is used as the dot's full width and height.
        int radius = FileUtil.dp2px(getContext(), 7);
        StateListDrawable anim = new StateListDrawable();
        ShapeDrawable sd = new ShapeDrawable(new OvalShape());
        sd.getPaint().setColor(0xff373e4e);
        sd.setIntrinsicWidth(radius);
        sd.setIntrinsicHeight(radius);
        // StateListDrawable picks the first matching entry, so the selected dot must be added
        // before the empty state set, which matches any state.
        anim.addState(new int[]{android.R.attr.state_selected}, sd);
        sd = new ShapeDrawable(new OvalShape());
        // -1 is opaque white as an ARGB int.
        sd.getPaint().setColor(-1);
        sd.setIntrinsicWidth(radius);
        sd.setIntrinsicHeight(radius);
        anim.addState(new int[]{}, sd);
        return anim;
    }

    public void setAdapter(PagerAdapter adapter) {
        this.viewPager.setAdapter(adapter);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A finger held down pauses auto-play so the page does not move under the user; lifting or
        // cancelling restarts it from a full interval. The event is passed on in every case.
        if (autoPlayTask != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    autoPlayTask.stop();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    autoPlayTask.start();
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public void updateIndicators() {
        this.indicatorContainer.removeAllViews();
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = FileUtil.dp2px(getContext(), 10);

        PagerAdapter adapter = this.viewPager.getAdapter();
        // Throws if no adapter has been set yet.
        int itemCount = adapter.getCount();
        if (adapter instanceof LoopPagerAdapter && itemCount > 1) {
            this.infinite = ((LoopPagerAdapter) adapter).loop;
        } else {
            this.infinite = false;
        }
        int index = 0;
        if (this.infinite) {
            index = 1;
        }
        // Placeholders get no dot: with five adapter pages in infinite mode, i runs from 1 to 3,
        // giving three dots with the first selected.
        int count = this.infinite ? itemCount - 1 : itemCount;
        for (int i = index; i < count; i++) {
            ImageView iv = new ImageView(getContext());
            iv.setImageDrawable(getIndicator());
            // Only dots after the first get the 10dp left margin, so the row has no leading gap.
            if (i > index)
                iv.setLayoutParams(lp);
            iv.setSelected(i == index);
            this.indicatorContainer.addView(iv);
        }

        // Starts on the first real page, which is 1 in infinite mode.
        this.viewPager.setCurrentItem(index, false);

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (this.autoPlay) {
            if (autoPlayTask == null)
                autoPlayTask = new AutoPlayTask();
            autoPlayTask.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (this.autoPlayTask != null) {
            this.autoPlayTask.stop();
        }
        // Nulling the task lets the next attach build a fresh one, and visibility changes while
        // detached then do nothing.
        this.autoPlayTask = null;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (autoPlayTask == null) return;
        if (visibility == View.VISIBLE) {
            autoPlayTask.start();
        } else {
            autoPlayTask.stop();
        }
    }

    private class AutoPlayTask implements Runnable {
        /**
         * start returns early while this is set, so repeated starts do not post a second chain of
         * callbacks.
         */
        volatile boolean running;

        public void start() {
            if (running) return;
            running = true;
            postDelayed(autoPlayTask, interval);
        }

        public void stop() {
            running = false;
            removeCallbacks(autoPlayTask);
        }

        @Override
        public void run() {
            if (running) {
                advance();
                postDelayed(autoPlayTask, interval);
            }
        }

        private void advance() {
            if (viewPager.getAdapter() == null) return;
            int itemCount = viewPager.getAdapter().getCount();
            int index = viewPager.getCurrentItem();
            // Wraps from the last page to page 0 with animation. In infinite mode the last page is
            // a placeholder that the idle handler replaces with page 1, so this wrap is reached
            // only if the pager is still on it when the next tick runs.
            if (index >= itemCount - 1) {
                index = 0;
            } else {
                index += 1;
            }

            viewPager.setCurrentItem(index);
        }
    }
}
