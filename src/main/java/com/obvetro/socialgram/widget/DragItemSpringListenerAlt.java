package com.obvetro.socialgram.widget;

import com.facebook.rebound.SimpleSpringListener;

/**
 * Overrides nothing, so every spring callback behaves as in SimpleSpringListener.
 */
class  DragItemSpringListenerAlt extends SimpleSpringListener
{
	final DraggableItemView view;

	DragItemSpringListenerAlt(DraggableItemView draggableitemview)
	{
		view = draggableitemview;
	}

}
