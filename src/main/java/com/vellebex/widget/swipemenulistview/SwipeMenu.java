/*
 * Holds the view type of the row it was built for and the buttons added to it, in the order
 * SwipeMenuLayout lays them out from left to right.
 */
package com.vellebex.widget.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons a swipe reveals at the right of one row. The row's adapter view type tells the
 * creator which buttons the row gets.
 */
public class SwipeMenu {
    private final int mViewType;
    private final List<SwipeMenuItem> mRightItems = new ArrayList<>();

    SwipeMenu(int viewType) {
        mViewType = viewType;
    }

    public void addRightMenuItem(SwipeMenuItem item) {
        mRightItems.add(item);
    }

    public int getViewType() {
        return mViewType;
    }

    List<SwipeMenuItem> getRightItems() {
        return mRightItems;
    }
}
