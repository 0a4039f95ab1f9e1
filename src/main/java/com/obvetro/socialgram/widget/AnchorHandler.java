/*
 * Starts the anchor animation of the square view's dragged child when a message arrives. It does
 * nothing if no child is being dragged at that moment.
 */
package com.obvetro.socialgram.widget;

import android.os.Handler;
import android.os.Message;

class  AnchorHandler extends Handler
{
	final DraggableSquareView view;

	AnchorHandler(DraggableSquareView draggablesquareview)
	{
		view = draggablesquareview;
	}

	@Override
	public void handleMessage(Message message)
	{
		if (view.draggingView != null)
		{
			view.draggingView.startAnchorAnimation();
		}
	}
}
