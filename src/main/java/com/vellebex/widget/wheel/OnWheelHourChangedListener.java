/*
 * The same change callback as OnWheelChangedListener, but typed for a WheelHourView.
 */
package com.vellebex.widget.wheel;

/**
 * Told whenever the current item of a {@link WheelHourView} changes.
 */
public interface OnWheelHourChangedListener {

    void onChanged(WheelHourView wheel, int oldValue, int newValue);
}
