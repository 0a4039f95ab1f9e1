/*
 * When run, passes the first four entries of the Integer array to setFrame on the animator's outer
 * view, in index order. The array must hold at least four non-null entries, or run throws.
 */
package com.obvetro.socialgram.widget;

class  DragFrameRunnable implements Runnable
{
	final DragImageView.FrameAnimator owner;

	DragFrameRunnable(DragImageView.FrameAnimator animator, Integer ainteger[])
	{
		owner = animator;
		frame = ainteger;
	}

	@Override
	public void run()
	{
		owner.outer.setFrame(frame[0].intValue(), frame[1].intValue(), frame[2].intValue(), frame[3].intValue());
	}

	private final Integer frame[];
}
