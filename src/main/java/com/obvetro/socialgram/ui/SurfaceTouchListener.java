/*
 * Turns touches on the camera preview into focus requests and filter changes. A down event focuses
 * the camera at the touch point given as a fraction of the view size; an up event ending a mostly
 * horizontal swipe steps filterIndex, applies the new filter, shows its name with an animation and
 * schedules handler message 0. Every event also feeds the fragment's velocity tracker, which is
 * released at each up event.
 */
package com.obvetro.socialgram.ui;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.obvetro.socialgram.utils.DisplayUtils;

/**
 * Handles finger swipes to cycle filters and touch-to-focus on the camera surface.
 */
class SurfaceTouchListener implements View.OnTouchListener {

	/**
	 * Loaded from ViewConfiguration on the first up event; 0 means not yet loaded.
	 */
	private int touchSlop;
	/**
	 * A value below 0 means no start point is recorded; it is reset to -1 after each up event.
	 */
	private float downX;
	private float downY;
	/**
	 * Screen width, loaded on the first touch; a swipe counts as long when it covers more than
	 * half of it.
	 */
	private float threshold;
	private final RelativeLayout layout;
	final SurfaceFragment fragment;

	SurfaceTouchListener(SurfaceFragment fragment, RelativeLayout layout) {
		this.fragment = fragment;
		this.layout = layout;
		downX = -1.0F;
		downY = -1.0F;
		threshold = -1.0F;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		fragment.trackVelocity(event);
		if (threshold <= 0.0F) {
			threshold = DisplayUtils.getScreenWidth();
		}
		if (fragment.tabWidget.isShowing()) {
			return true; // gestures are ignored while the tab widget is showing
		}
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN: {
			downX = event.getX();
			downY = event.getY();

			ViewParent parent = layout.getParent();
			// Keeps ancestor views from intercepting the rest of this gesture.
			parent.requestDisallowInterceptTouchEvent(true);

			// Normalised coordinates: a touch at x 540 on a 1080-wide view gives 0.5.
			float pointX = event.getX() / fragment.cameraView.getWidth();
			float pointY = event.getY() / fragment.cameraView.getHeight();
			fragment.cameraView.focusAtPoint(pointX, pointY,
					new TouchFocusCallback(this, pointX, pointY));
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			// first MOVE: record as initial offset
			if (downX < 0.f) {
				downX = event.getX();
				downY = event.getY();
			}

			ViewParent parent = layout.getParent();
			parent.requestDisallowInterceptTouchEvent(true);
			break;
		}
		case MotionEvent.ACTION_UP: {
			ViewParent parent = layout.getParent();
			parent.requestDisallowInterceptTouchEvent(true);
			float dxRel = event.getX() - downX;
			float dyRel = event.getY() - downY;

			if (touchSlop <= 0) {
				touchSlop = ViewConfiguration.get(fragment.hostActivity).getScaledTouchSlop();
			}
			// a horizontal swipe beyond the touch slop that is long enough or fast enough switches the filter
			int velocity = fragment.computeXVelocity();
			// E.g. on a 1080-pixel screen a 600-pixel leftward move gives about 0.56 and counts
			// even when slow, while a 200-pixel flick counts only when the tracked x velocity
			// exceeds 200 in either direction.
			if (Math.abs(dxRel) > touchSlop && Math.abs(dxRel) > Math.abs(dyRel)
					&& (Math.abs((1.f * dxRel) / threshold) > 0.5F || Math.abs(velocity) > 200)) { // x axis
				if (dxRel < 0.0F) { // SWIPE LEFT
					fragment.filterIndex++;
					// Wraps past the last filter back to 0; the right swipe below wraps from below
					// 0 to the last index.
					fragment.filterIndex = (fragment.filterIndex > (SurfaceFragment.FILTER_COMMANDS.length - 1)) ? 0
							: fragment.filterIndex;
				} else if (dxRel > 0.0F) { // SWIPE RIGHT
					fragment.filterIndex--;
					fragment.filterIndex = (fragment.filterIndex < 0) ? (SurfaceFragment.FILTER_COMMANDS.length - 1)
							: fragment.filterIndex;
				}
				fragment.cameraView
						.setFilterWithConfig(SurfaceFragment.FILTER_COMMANDS[fragment.filterIndex
								% SurfaceFragment.FILTER_COMMANDS.length]);
				fragment.filterNameView
						.setText(fragment.filterNames[fragment.filterIndex % SurfaceFragment.FILTER_COMMANDS.length]);
				fragment.filterNameView.startAnimation(fragment.filterAnimation);
				fragment.filterHintLayout.setVisibility(View.VISIBLE);

				// Removing any pending message 0 first restarts the one-second delay, so quick
				// successive swipes leave a single delayed message.
				fragment.handler.removeMessages(0);
				fragment.handler.sendEmptyMessageDelayed(0, 1000L);
			}
			fragment.releaseVelocityTracker();
			downX = -1.0F; // reset
			break;
		}
		}
		// Always consumes the event, which is what keeps the later move and up events of the
		// gesture coming to this listener.
		return true;
	}
}
