/*
 * Callback receiving the clicked item and its position.
 */
package com.vellebex.utils;

public interface OnItemClickListener<T> {

        void OnItemClick(T t, int position);
}
