/*
 * Reserves space for the lines in getItemOffsets and paints them in onDraw. Both decide per item
 * through rightLine and bottomLine, so offsets and drawing always agree. The position arithmetic
 * treats every item as taking one span, and a layout manager other than a grid counts as a single
 * column.
 */
package com.vellebex.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellebex.watchfamily.R;

/**
 * Thin lines between the cells of a grid: one at the right of each cell and one below it. The
 * flags say whether the last column and the last row get theirs too.
 */
public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {
    private final Paint mPaint = new Paint();
    private final int mSize;
    private final boolean mLastColumnLine, mLastRowLine;

    public DividerGridItemDecoration(Context context, boolean lastColumnLine, boolean lastRowLine) {
        mPaint.setColor(context.getResources().getColor(R.color.widget_divider));
        // The line is one density-independent pixel rounded down, and never less than one pixel; a
        // density of 2.75 gives 2.
        mSize = Math.max(1, (int) context.getResources().getDisplayMetrics().density);
        mLastColumnLine = lastColumnLine;
        mLastRowLine = lastRowLine;
    }

    private int spanCount(RecyclerView parent) {
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        return manager instanceof GridLayoutManager ? ((GridLayoutManager) manager).getSpanCount() : 1;
    }

    private boolean rightLine(int position, int spans) {
        // The last column is where the remainder equals spans minus one: with 3 spans, positions
        // 2, 5 and 8.
        return mLastColumnLine || position % spans != spans - 1;
    }

    private boolean bottomLine(int position, int spans, int count) {
        // An item's row is position / spans. With 3 spans and 7 items the last row is (7 - 1) / 3
        // = 2, so only position 6 loses its bottom line.
        return mLastRowLine || position / spans != (count - 1) / spans;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int spans = spanCount(parent);
        int count = state.getItemCount();
        // Space is reserved only at the right and the bottom, where onDraw paints.
        outRect.set(0, 0, rightLine(position, spans) ? mSize : 0, bottomLine(position, spans, count) ? mSize : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int spans = spanCount(parent);
        int count = state.getItemCount();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            // Skips children that have no adapter position, such as ones being removed.
            if (position == RecyclerView.NO_POSITION) continue;
            if (rightLine(position, spans)) {
                // The right line runs mSize past the child's bottom so it meets the bottom line at
                // the corner.
                c.drawRect(child.getRight(), child.getTop(), child.getRight() + mSize, child.getBottom() + mSize, mPaint);
            }
            if (bottomLine(position, spans, count)) {
                c.drawRect(child.getLeft(), child.getBottom(), child.getRight() + mSize, child.getBottom() + mSize, mPaint);
            }
        }
    }
}
