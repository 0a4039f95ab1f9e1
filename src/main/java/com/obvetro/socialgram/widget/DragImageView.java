package com.obvetro.socialgram.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * An image that zooms with two fingers and, once larger than the screen, can be dragged within
 * it. Zoomed below its first size it springs back to that frame when the fingers lift.
 */
public class DragImageView extends ImageView {

	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	private static final float MAX_SCALE = 3f;
	private static final float MIN_SCALE = 0.5f;

	private Activity mActivity;
	private int screen_W, screen_H;
	// the frame of the first layout, where a too small image returns to
	private int start_Left = -1, start_Top, start_Right, start_Bottom;
	private int mode = NONE;
	private float lastX, lastY;
	private float beforeLength;

	public DragImageView(Context context) {
		super(context);
	}

	public DragImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setmActivity(Activity activity) {
		mActivity = activity;
	}

	public void setScreen_W(int screen_W) {
		this.screen_W = screen_W;
	}

	public void setScreen_H(int screen_H) {
		this.screen_H = screen_H;
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		// The next layout, asked for here even when the size is unchanged, records the first frame.
		start_Left = -1;
		requestLayout();
	}

	@Override
	protected boolean setFrame(int l, int t, int r, int b) {
		return super.setFrame(l, t, r, b);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (start_Left == -1 && right > left) {
			start_Left = left;
			start_Top = top;
			start_Right = right;
			start_Bottom = bottom;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mode = DRAG;
			lastX = event.getRawX();
			lastY = event.getRawY();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			if (event.getPointerCount() >= 2) {
				mode = ZOOM;
				beforeLength = spacing(event);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				drag(event.getRawX() - lastX, event.getRawY() - lastY);
				lastX = event.getRawX();
				lastY = event.getRawY();
			} else if (mode == ZOOM && event.getPointerCount() >= 2) {
				float afterLength = spacing(event);
				if (beforeLength > 0 && Math.abs(afterLength - beforeLength) > 5f) {
					zoom(afterLength / beforeLength);
					beforeLength = afterLength;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			mode = NONE;
			if (start_Left != -1 && getWidth() < start_Right - start_Left) {
				new FrameAnimator(this, getLeft(), getTop(), getRight(), getBottom()).start();
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			mode = NONE;
			break;
		default:
			break;
		}
		return true;
	}

	private static float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/** Moves the image along each axis where it is larger than the screen, never showing past its edge. */
	private void drag(float dx, float dy) {
		int left = getLeft(), top = getTop();
		int width = getWidth(), height = getHeight();
		if (width > screen_W) {
			left = (int) Math.max(screen_W - width, Math.min(0, left + dx));
		}
		if (height > screen_H) {
			top = (int) Math.max(screen_H - height, Math.min(0, top + dy));
		}
		setFrame(left, top, left + width, top + height);
	}

	/** Scales the frame about its centre, between MIN_SCALE and MAX_SCALE of the first frame. */
	private void zoom(float scale) {
		if (start_Left == -1) {
			return;
		}
		int startWidth = start_Right - start_Left;
		int startHeight = start_Bottom - start_Top;
		float width = Math.max(startWidth * MIN_SCALE, Math.min(startWidth * MAX_SCALE, getWidth() * scale));
		float height = width * startHeight / startWidth;
		float centerX = (getLeft() + getRight()) / 2f;
		float centerY = (getTop() + getBottom()) / 2f;
		setFrame((int) (centerX - width / 2), (int) (centerY - height / 2), (int) (centerX + width / 2),
				(int) (centerY + height / 2));
	}

	/**
	 * Moves the image from a frame back to its first frame in small steps, each set on the UI
	 * thread.
	 */
	static class FrameAnimator extends Thread {
		private static final int STEPS = 10;

		final DragImageView outer;
		private final int fromLeft, fromTop, fromRight, fromBottom;

		FrameAnimator(DragImageView outer, int left, int top, int right, int bottom) {
			this.outer = outer;
			fromLeft = left;
			fromTop = top;
			fromRight = right;
			fromBottom = bottom;
		}

		@Override
		public void run() {
			for (int i = 1; i <= STEPS; i++) {
				Integer[] frame = { step(fromLeft, outer.start_Left, i), step(fromTop, outer.start_Top, i),
						step(fromRight, outer.start_Right, i), step(fromBottom, outer.start_Bottom, i) };
				DragFrameRunnable setter = new DragFrameRunnable(this, frame);
				if (outer.mActivity != null) {
					outer.mActivity.runOnUiThread(setter);
				} else {
					outer.post(setter);
				}
				try {
					sleep(16);
				} catch (InterruptedException e) {
					return;
				}
			}
		}

		private static int step(int from, int to, int i) {
			return from + (to - from) * i / STEPS;
		}
	}
}
