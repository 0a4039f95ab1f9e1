package com.obvetro.socialgram.widget.wheel;

/**
 * The items a WheelView shows, by index.
 */
public interface WheelAdapter {
	int getItemsCount();

	String getItem(int index);
}
