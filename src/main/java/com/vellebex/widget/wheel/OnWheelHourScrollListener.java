/*
 * Two callbacks around one user drag of a WheelHourView: start, then finish.
 */
package com.vellebex.widget.wheel;

/**
 * Told when the user starts and stops dragging a {@link WheelHourView}.
 */
public interface OnWheelHourScrollListener {

    void onScrollingStarted(WheelHourView wheel);

    void onScrollingFinished(WheelHourView wheel);
}
