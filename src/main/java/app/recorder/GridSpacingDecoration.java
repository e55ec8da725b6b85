/*
 * RecyclerView decoration for GridLayoutManager or StaggeredGridLayoutManager grids that reserves
 * space around each item and paints the divider Drawable into that space. getItemOffsets gives
 * each item left and right insets that shrink every column to the same content width with a fixed
 * gap between columns, plus top and bottom insets chosen by row. onDraw then fills the matching
 * gaps around each attached child. Row and column tests use only an index and the span count.
 * leftEdge, rightEdge, firstRowTop and lastRowBottom start at 0 and are set through the public
 * fields.
 */
package app.recorder;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Grid布局的item间距与分隔线
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    /** 分隔线 */
    public Drawable divider;
    /** 网格间距 */
    public int spacing;
    /** 底部间距 */
    public int bottomSpacing;
    /** 左边距 */
    public int leftEdge;
    /** 右边距 */
    public int rightEdge;
    /** 顶部距 */
    public int firstRowTop;
    /** 底部距 */
    public int lastRowBottom;

    /** 每个单元格宽度 */
    public int cellWidth;
    /** 每个item宽度 */
    public int itemWidth;

    /**
     * 设置分隔线
     *
     * @param bottomSpacing   Grid底部padding
     * @param spacing         Grid间距
     */
    public GridSpacingDecoration(int spacing, int bottomSpacing) {
        // A ColorDrawable created with no color is transparent, so this form reserves the gaps
        // without visibly painting them.
        this(new ColorDrawable(), spacing, bottomSpacing);
    }

    /**
     * 设置分隔线
     *
     * @param divider         分隔线Drawable设置
     * @param spacing         Grid间距
     * @param bottomSpacing   Grid底部padding
     */
    public GridSpacingDecoration(Drawable divider, int spacing, int bottomSpacing) {
        this.divider = divider;
        this.bottomSpacing = bottomSpacing;
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, int position, RecyclerView parent) {
        int spanCount = getSpanCount(parent);
        // Counts every adapter item, not only attached children, so the last-row test here sees
        // the whole data set.
        int itemCount = parent.getAdapter().getItemCount();
        int top = 0, bottom = 0, left = 0, right = 0;
        // Both widths are computed only on the first call while cellWidth is 0 and then reused;
        // later changes to parent width, padding, edges or spacing do not update them. Example:
        // width 300, no padding or edges, 3 spans, spacing 30 gives cellWidth 100 and itemWidth
        // (300 - 60) / 3 = 80.
        if (cellWidth == 0) {
            cellWidth = (parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight()) / spanCount;
            itemWidth = (parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight() - leftEdge - rightEdge - (spanCount - 1) * spacing) / spanCount;
        }
        // 是否是第一行
        if (isFirstRow(parent, position, spanCount, itemCount)) {
            top = firstRowTop;
        }
        // 是否是最后一行
        if (isLastRow(parent, position, spanCount, itemCount)) {
            // Every row but the last gets bottomSpacing below it, so bottomSpacing acts as the
            // vertical gap; the last row takes lastRowBottom instead, and only first-row items get
            // a top inset.
            bottom = lastRowBottom;
        } else {
            bottom = bottomSpacing;
        }
        // 是否是第一列
        if (isFirstColumn(parent, position, spanCount, itemCount)) {
            left = leftEdge;
        } else {
            //计算出itemView需要的左边距
            left = leftEdge + (itemWidth + spacing - cellWidth) * (position % spanCount);
        }
        // Each column's left inset grows by itemWidth + spacing - cellWidth, and the right inset
        // shrinks to match. With the example above, column 0 gets left 0 and right 20, column 1
        // gets 10 and 10, and column 2 gets 20 and 0. Each content width is then 80, and each gap
        // between columns is 20+10 or 10+20 = 30.
        if (isLastColumn(parent, position, spanCount, itemCount)) {
            right = rightEdge;
        } else {
            //计算出itemView需要的右边距
            right = (position % spanCount + 1) * (cellWidth - itemWidth - spacing) + spacing
                    - leftEdge;
        }
        // These offsets only reserve room; the painting into it happens in onDraw.
        outRect.set(left, top, right, bottom);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent,
                      RecyclerView.State state) {
        // ItemDecoration.onDraw paints before the item views, so items cover any overlap with the
        // strips.
        int spanCount = getSpanCount(parent);
        drawHorizontalDividers(canvas, parent, spanCount);
        drawVerticalDividers(canvas, parent, spanCount);
    }

    /**
     * Row and column tests here use the child index i and the count of attached children, not
     * adapter positions. Each child gets a strip below it that covers its width plus the gap to
     * its right (rightEdge on the last column, spacing elsewhere), extended left by leftEdge on
     * the first column. First-row children also get a strip from y 0 to their top when firstRowTop
     * is positive.
     */
    public final void drawHorizontalDividers(Canvas canvas, RecyclerView parent,
                                        int spanCount) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            int left = child.getLeft() - params.leftMargin;
            if (isFirstColumn(parent, i, spanCount, childCount)) {
                left -= leftEdge;
            }
            int right = child.getRight() + params.rightMargin;
            if (isLastColumn(parent, i, spanCount, childCount)) {
                right += rightEdge;
            } else {
                right += spacing;
            }
            // The strip's height is lastRowBottom on the last row and bottomSpacing otherwise,
            // matching the bottom insets from getItemOffsets.
            int top = child.getBottom() + params.bottomMargin;
            if (isLastRow(parent, i, spanCount, childCount)) {
                top += lastRowBottom;
            } else {
                top += bottomSpacing;
            }
            divider.setBounds(left, child.getBottom() + params.bottomMargin, right, top);
            divider.draw(canvas);
            if (firstRowTop > 0 && isFirstRow(parent, i, spanCount, childCount)) {
                divider.setBounds(left, 0, right, child.getTop() - params.topMargin);
                divider.draw(canvas);
            }

        }
    }

    /**
     * Paints the strip to the right of each child, rightEdge wide on the last column and spacing
     * wide elsewhere. First-column children also get a strip from x 0 to their left edge. Each
     * strip spans only the child's height plus margins; the horizontal pass covers the corners
     * below.
     */
    public final void drawVerticalDividers(Canvas canvas, RecyclerView parent,
                                      int spanCount) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            final int top = child.getTop() - params.topMargin;
            final int bottom = child.getBottom() + params.bottomMargin;
            final int left = child.getRight() + params.rightMargin;
            //设置右侧间隔
            int right = child.getRight() + params.rightMargin;
            if (isLastColumn(parent, i, spanCount, childCount)) {
                right += rightEdge;
            } else {
                right += spacing;
            }
            divider.setBounds(left, top, right,
                    bottom);
            divider.draw(canvas);
            if (isFirstColumn(parent, i, spanCount, childCount)) {
                divider.setBounds(0, top, child.getLeft() - params.leftMargin, bottom);
                divider.draw(canvas);
            }
        }
    }

    /**
     * 是否为第1列
     */
    public final boolean isFirstColumn(RecyclerView parent, int pos, int spanCount,
                                  int childCount) {
        // Columns are counted from index 0 in steps of spanCount, so the test holds only when
        // every item fills exactly one span.
        return pos % spanCount == 0;
    }

    /**
     * 是否为第1行
     */
    public final boolean isFirstRow(RecyclerView parent, int pos, int spanCount,
                               int childCount) {
        return pos < spanCount;
    }

    /**
     * 是否为最后1行
     */
    public final boolean isLastRow(RecyclerView parent, int pos, int spanCount,
                              int childCount) {
        //余数
        int remainder = childCount % spanCount;
        //行数
        int rows = remainder == 0 ? childCount / spanCount : childCount / spanCount + 1;
        //最后一行第一个
        int lastRowFirstPos = (rows - 1) * spanCount;
        // Example with 7 items and 3 spans: remainder 1 gives 3 rows, the last row starts at 6,
        // and only position 6 matches. With 6 items the last row starts at 3, so positions 3 to 5
        // match.
        return pos >= lastRowFirstPos;
    }

    /**
     * 是否为最后1列
     */
    public final boolean isLastColumn(RecyclerView parent, int pos, int spanCount,
                                 int childCount) {
        // With spanCount 1, every position is both the first and the last column.
        return (pos + 1) % spanCount == 0;
    }

    /**
     * 获取span个数
     */
    public final int getSpanCount(RecyclerView parent) {
        // Stays -1 when the layout manager is neither grid type, including when it is null.
        int spanCount = -1;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) layoutManager)
                    .getSpanCount();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) layoutManager)
                    .getSpanCount();
        }
        return spanCount;
    }
}
