package com.obvetro.socialgram.widget;

import com.facebook.rebound.SimpleSpringListener;

/**
 * Overrides nothing, so every spring callback behaves as in SimpleSpringListener.
 */
class  DragItemSpringListener extends SimpleSpringListener
{
	final DraggableItemView view;

	DragItemSpringListener(DraggableItemView draggableitemview)
	{
		view = draggableitemview;
	}
}
