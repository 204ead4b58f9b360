/*
 * Long-click callback with item and position, returning whether it was handled.
 */
package com.vellebex.utils;

public interface OnLongClickListener<T> {

        boolean OnLongClick(T t, int position);
}
