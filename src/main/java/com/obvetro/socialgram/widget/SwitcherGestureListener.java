/*
 * Turns horizontal flings on a SwitcherView into a move of at most one page.
 */
package com.obvetro.socialgram.widget;

import android.view.GestureDetector;
import android.view.MotionEvent;

class SwitcherGestureListener extends GestureDetector.SimpleOnGestureListener {
	final private SwitcherView switcher;

	SwitcherGestureListener(SwitcherView switcher) {
		this.switcher = switcher;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		// Flings faster than 300 pixels per second change page. Slower ones leave skipSnap false.
		if (Math.abs(velocityX) > 300) {
			switcher.skipSnap = true;

			int newPage = switcher.currentPage;
			// A positive velocityX moves back one page, and a negative one moves forward one. The
			// result is held between 0 and the last child, so a fling past either end keeps the
			// current page.
			if (velocityX > 0 && switcher.currentPage > 0) {
				newPage--;
			} else if (velocityX < 0
					&& switcher.currentPage < switcher.getChildCount() - 1) {
				newPage++;
			}

			// The switcher's scroller is set to null before snapToPage is called.
			if (switcher.scroller != null) {
				switcher.scroller = null;
			}
			switcher.snapToPage(newPage);
		} else {
			switcher.skipSnap = false;
		}

		return true;
	}
}
