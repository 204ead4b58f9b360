/*
 * Adapts an array to a wheel. The count is the array length, or 0 for a null array. A label is the
 * item's toString, or null for an out-of-range index or a null entry; WheelView skips a null label
 * when it draws.
 */
package com.vellebex.widget.wheel;

/**
 * Wheel adapter over an array; each item is shown by its toString().
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {

    private final T[] items;

    public ArrayWheelAdapter(T[] items) {
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items == null ? 0 : items.length;
    }

    @Override
    public String getItem(int index) {
        if (index < 0 || index >= getItemsCount() || items[index] == null) {
            return null;
        }
        return items[index].toString();
    }
}
