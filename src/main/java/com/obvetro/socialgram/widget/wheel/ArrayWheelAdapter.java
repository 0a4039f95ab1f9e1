package com.obvetro.socialgram.widget.wheel;

import java.util.List;

/**
 * The items of a list, shown as their strings, in the list's order.
 */
public class ArrayWheelAdapter implements WheelAdapter {
	private final List<?> items;

	public ArrayWheelAdapter(List<?> items) {
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public String getItem(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		return String.valueOf(items.get(index));
	}
}
