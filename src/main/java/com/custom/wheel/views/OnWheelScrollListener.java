package com.custom.wheel.views;

/**
 * Told when the wheel starts scrolling and when it has settled on an item.
 */
public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
