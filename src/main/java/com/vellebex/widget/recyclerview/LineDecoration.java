/*
 * Reserves mHeight pixels below every item through getItemOffsets and fills that gap with a
 * rectangle of the given colour in onDraw.
 */
package com.vellebex.widget.recyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A line of the given colour and height below each row of a vertical list.
 */
public class LineDecoration extends RecyclerView.ItemDecoration {
    private final Paint mPaint = new Paint();
    private final int mHeight;

    /**
     * @param colorRes colour resource of the line
     * @param height   its height in pixels
     */
    public LineDecoration(Context context, int colorRes, int height) {
        mPaint.setColor(context.getResources().getColor(colorRes));
        mHeight = height;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the bottom is offset, so every item gets a gap, the last one included.
        outRect.set(0, 0, 0, mHeight);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        // The line spans the list's width inside its padding.
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            // The gap starts at each child's bottom edge, where the offset above put it.
            int top = parent.getChildAt(i).getBottom();
            c.drawRect(left, top, right, top + mHeight, mPaint);
        }
    }
}
