/*
 * Extends WheelView with its own listener lists typed for WheelHourView. Each notify override
 * first calls the base method, which tells the WheelView listeners, and then tells the hour
 * listeners. That way both kinds hear every item change and every drag start and end, in that
 * order.
 */
package com.vellebex.widget.wheel;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

/**
 * The wheel of the hour and minute pickers; it also tells listeners that take a WheelHourView.
 */
public class WheelHourView extends WheelView {

    /**
     * These lists are kept apart from WheelView's. A listener added here is reached only through
     * the overrides below, never through the base notify methods.
     */
    private final List<OnWheelHourChangedListener> hourChangingListeners = new ArrayList<>();
    private final List<OnWheelHourScrollListener> hourScrollingListeners = new ArrayList<>();

    public WheelHourView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addChangingListener(OnWheelHourChangedListener listener) {
        hourChangingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelHourScrollListener listener) {
        hourScrollingListeners.add(listener);
    }

    @Override
    protected void notifyChangingListeners(int oldValue, int newValue) {
        super.notifyChangingListeners(oldValue, newValue);
        // The loop walks a copy, so a listener can add another listener during the call without
        // causing a ConcurrentModificationException.
        for (OnWheelHourChangedListener listener : new ArrayList<>(hourChangingListeners)) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    @Override
    protected void notifyScrollingListenersAboutStart() {
        super.notifyScrollingListenersAboutStart();
        for (OnWheelHourScrollListener listener : new ArrayList<>(hourScrollingListeners)) {
            listener.onScrollingStarted(this);
        }
    }

    @Override
    protected void notifyScrollingListenersAboutEnd() {
        super.notifyScrollingListenersAboutEnd();
        for (OnWheelHourScrollListener listener : new ArrayList<>(hourScrollingListeners)) {
            listener.onScrollingFinished(this);
        }
    }
}
