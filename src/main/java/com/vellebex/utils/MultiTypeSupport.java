/*
 * Lets a caller choose a layout ID per item and position.
 */
package com.vellebex.utils;

public interface MultiTypeSupport<T> {
    /**
     * 返回对应条目的布局ID
     * return 布局ID
     */
    int getLayoutId(T item, int position);
}
