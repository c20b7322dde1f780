package com.pelmedex.view;

/**
 * Fired with the wheel's old and new value when it changes.
 */
public interface OnWheelChangedListener {
	
	void onChanged(WheelView wheel, int oldValue, int newValue);
	
}
