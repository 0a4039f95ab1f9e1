/*
 * Raw Comparator for VerViewPager.ItemInfo objects that sorts by ascending position. It subtracts
 * one position from the other, and any other type of argument fails the cast.
 */
package com.obvetro.socialgram.widget;

import java.util.Comparator;

class PositionComparator implements Comparator {
	@Override
	public int compare(Object lhs, Object rhs) {
		return comparePosition((VerViewPager.ItemInfo) lhs, (VerViewPager.ItemInfo) rhs);
	}

	public int comparePosition(VerViewPager.ItemInfo lhs, VerViewPager.ItemInfo rhs) {
		return lhs.position - rhs.position;
	}
}
