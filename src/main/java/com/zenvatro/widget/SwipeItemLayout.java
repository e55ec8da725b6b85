/*
 * A row that is swiped open by scrolling its own content sideways. onLayout parks the menu just
 * past the right edge, and a scrollX between 0 and the menu's width shows that much of it. Both
 * onInterceptTouchEvent and onTouchEvent record where a gesture starts. A horizontal move past the
 * touch slop turns the gesture into a drag, which cancels the press on the row and follows the
 * finger. On release the row snaps fully open or closed. handleTouchEvent lets the host list close
 * rows other than the one being touched.
 */
package com.zenvatro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

/**
 * List row that slides left to show its menu: the first child is the row, the second the menu (e.g. a delete
 * button), laid out just past the row's right edge. A tap on the row still clicks it.
 */
public class SwipeItemLayout extends FrameLayout {

    /**
     * The minimum finger travel in pixels before a move counts as a swipe rather than a tap.
     */
    private final int touchSlop;
    private boolean canSwipe = true;
    private boolean dragging;
    private float downX, downY;
    /**
     * The scrollX when the finger went down, so a drag on a row that is already open continues
     * from its open offset.
     */
    private int downScroll;

    public SwipeItemLayout(Context context) {
        this(context, null);
    }

    public SwipeItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Closes the open rows of a list: every row for a null event, the rows not under the finger for a touch down.
     * Hosts call it from dispatchTouchEvent and after removing a row.
     */
    public static void handleTouchEvent(RecyclerView recyclerView, MotionEvent ev) {
        if (recyclerView == null || ev != null && ev.getActionMasked() != MotionEvent.ACTION_DOWN) {
            return;
        }
        View touched = null;
        if (ev != null) {
            int[] location = new int[2];
            recyclerView.getLocationOnScreen(location);
            // Raw screen coordinates minus the list's screen position give list-local coordinates
            // for findChildViewUnder.
            touched = recyclerView.findChildViewUnder(ev.getRawX() - location[0], ev.getRawY() - location[1]);
        }
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            // With a null event, touched stays null, so every open row closes.
            if (child instanceof SwipeItemLayout && child != touched) {
                ((SwipeItemLayout) child).close();
            }
        }
    }

    public void setCanSwipe(boolean canSwipe) {
        this.canSwipe = canSwipe;
        if (!canSwipe) {
            close();
        }
    }

    public void close() {
        // Scrolling back to 0 hides the menu again without any animation.
        scrollTo(0, 0);
    }

    private int menuWidth() {
        // Answers 0 without a menu child, which keeps the scroll clamp at 0 so the row cannot
        // open.
        return getChildCount() > 1 ? getChildAt(1).getMeasuredWidth() : 0;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (getChildCount() > 1) {
            View menu = getChildAt(1);
            int width = right - left;
            // The menu is laid out at x equal to the row's width, so it is off screen until the
            // content is scrolled left.
            menu.layout(width, menu.getTop(), width + menu.getMeasuredWidth(), menu.getBottom());
        }
    }

    private boolean startsDrag(MotionEvent ev) {
        float dx = ev.getX() - downX;
        // Needs a move past the slop and more horizontal than vertical travel, so a mostly
        // vertical move still scrolls the list; a move of 20 px across and 30 px down does not
        // start a drag.
        return canSwipe && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downScroll = getScrollX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                dragging = startsDrag(ev);
                break;
        }
        // Answering true once a drag starts takes the rest of the gesture away from the child row.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The same down state is recorded here for when no child handled ACTION_DOWN and the event
        // came straight to this layout.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downScroll = getScrollX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && startsDrag(ev)) {
                    dragging = true;
                    // A copy of the event with ACTION_CANCEL clears the row's pressed state and
                    // pending click, so a swipe never ends in a click.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (dragging) {
                    // Stops the parent list from intercepting, so the list does not scroll
                    // vertically while the row is dragged.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    // With downScroll 0 and the finger moved 60 px left, scroll is 60; the clamp
                    // keeps it within 0 and the menu's width, so a 250 px move with a 200 px menu
                    // stops at 200.
                    int scroll = downScroll - (int) (ev.getX() - downX);
                    scrollTo(Math.max(0, Math.min(menuWidth(), scroll)), 0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // Past half the menu's width it snaps fully open, otherwise closed: with a 200
                    // px menu, 101 opens and 100 closes.
                    scrollTo(getScrollX() > menuWidth() / 2 ? menuWidth() : 0, 0);
                    return true;
                }
                break;
        }
        // Taps still reach the FrameLayout's own handling, so a click on the row works.
        super.onTouchEvent(ev);
        // Answering true even for ACTION_DOWN keeps the rest of the gesture coming to this layout.
        return true;
    }
}
