/*
 * Callback receiving an int that identifies a view after a change.
 */
package com.vellebex.widget;

public interface OnViewChangeListener {
	public void OnViewChange(int view);
}
