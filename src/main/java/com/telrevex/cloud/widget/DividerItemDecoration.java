/*
 * Gives every grid cell the same gap on its right and below it, and paints the divider drawable
 * into those gaps while the RecyclerView draws.
 */
package com.telrevex.cloud.widget;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Grid lines: each cell leaves a gap of hSpace on its right and vSpace below it, painted with the divider.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private final Drawable divider;
    private final int hSpace;
    private final int vSpace;

    public DividerItemDecoration(Drawable divider, int hSpace, int vSpace) {
        this.divider = divider;
        this.hSpace = hSpace;
        this.vSpace = vSpace;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Every item gets the gap, including the last column and the last row, so the grid also
        // ends with a line on its right and bottom edges.
        outRect.set(0, 0, hSpace, vSpace);
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The right strip runs from the child's top to vSpace below its bottom, which also
            // fills the corner where the right and bottom gaps meet.
            divider.setBounds(child.getRight(), child.getTop(), child.getRight() + hSpace, child.getBottom() + vSpace);
            divider.draw(c);
            // The bottom strip spans only the child's width, because the right strip has already
            // painted the corner.
            divider.setBounds(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + vSpace);
            divider.draw(c);
        }
    }
}
