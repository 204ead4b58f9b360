/*
 * Called with an empty menu each time a new row wrapper is built.
 */
package com.vellebex.widget.swipemenulistview;

/**
 * Fills the swipe menu of each row.
 */
public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
