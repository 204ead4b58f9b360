package com.vellebex.widget.wheel;

/**
 * Items shown by a {@link WheelView}.
 */
public interface WheelAdapter {

    /**
     * @return the number of items
     */
    int getItemsCount();

    /**
     * @return the label of the item at index, or null when there is none
     */
    String getItem(int index);
}
