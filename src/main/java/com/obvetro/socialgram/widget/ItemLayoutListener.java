/*
 * On each global layout pass, calls adjustImageView only the first time. It then sets
 * hasSetCurrentSpringValue so that later passes skip the call.
 */
package com.obvetro.socialgram.widget;

import android.view.ViewTreeObserver;

class  ItemLayoutListener implements android.view.ViewTreeObserver.OnGlobalLayoutListener {
	final DraggableItemView view;

	ItemLayoutListener(DraggableItemView draggableitemview) {
		view = draggableitemview;
	}

	@Override
	public void onGlobalLayout() {
		if (!view.hasSetCurrentSpringValue) {
			view.adjustImageView();
			view.hasSetCurrentSpringValue = true;
		}
	}
}
