package com.obvetro.socialgram.widget;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;

/**
 * Moves the item along y as its spring moves.
 */
class  DragItemSpringListenerAlt extends SimpleSpringListener
{
	final DraggableItemView view;

	DragItemSpringListenerAlt(DraggableItemView draggableitemview)
	{
		view = draggableitemview;
	}

	@Override
	public void onSpringUpdate(Spring spring)
	{
		view.setTranslationY((float) spring.getCurrentValue());
	}
}
