/*
 * Grid layout manager that reports it cannot scroll either horizontally or vertically, so a
 * RecyclerView using it never scrolls its content.
 */
package com.vellebex.utils;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

public class MyGridLayoutManager extends GridLayoutManager {


    public MyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    /**
     * 禁止RecyclerView横向滑动
     */
    @Override
    public boolean canScrollHorizontally() {
        return false;
    }

    /**
     * 禁止RecyclerView纵向滚动
     */
    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
