/*
 * Sleeps 200 ms off the calling thread, then posts an empty message to the view's anchorHandler.
 * An interrupt only cuts the wait short, and the message is still sent.
 */
package com.obvetro.socialgram.widget;

class  AnchorThread extends Thread
{
	final DraggableSquareView view;

	AnchorThread(DraggableSquareView draggablesquareview)
	{
		view = draggablesquareview;
	}

	@Override
	public void run()
	{
		try
		{
			sleep(200L);
		}
		catch (InterruptedException interruptedexception) { }
		view.anchorHandler.obtainMessage().sendToTarget();
	}
}
