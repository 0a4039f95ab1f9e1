package com.obvetro.socialgram.widget.wheel;

/**
 * Told each time the wheel's current item changes, while it scrolls as well as when set.
 */
public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
