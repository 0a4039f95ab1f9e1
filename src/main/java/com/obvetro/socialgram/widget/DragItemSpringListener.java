package com.obvetro.socialgram.widget;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;

/**
 * Moves the item along x as its spring moves.
 */
class  DragItemSpringListener extends SimpleSpringListener
{
	final DraggableItemView view;

	DragItemSpringListener(DraggableItemView draggableitemview)
	{
		view = draggableitemview;
	}

	@Override
	public void onSpringUpdate(Spring spring)
	{
		view.setTranslationX((float) spring.getCurrentValue());
	}
}
