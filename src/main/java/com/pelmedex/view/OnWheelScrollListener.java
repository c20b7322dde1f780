package com.pelmedex.view;

/**
 * Marks the start and end of a wheel scroll.
 */
public interface OnWheelScrollListener {
	
	void onScrollingStarted(WheelView wheel);
	
	void onScrollingFinished(WheelView wheel);
	
}
