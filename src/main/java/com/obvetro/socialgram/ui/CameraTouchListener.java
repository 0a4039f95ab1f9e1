/*
 * Handles touches on the camera preview. A press focuses at the touched point, and a mostly
 * horizontal swipe steps through the filter list, updating the preview, the filter name hint and a
 * delayed handler message. Every event feeds the activity's velocity tracker, and events are
 * ignored while the tab widget is scrolling. onTouch always returns true, so this listener
 * consumes the whole gesture.
 */
package com.obvetro.socialgram.ui;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import com.obvetro.socialgram.utils.DisplayUtils;

class CameraTouchListener implements View.OnTouchListener {
    final CameraActivity activity;
    private final RelativeLayout layout;
    /**
     * downX is -1 when no gesture is active; a MOVE that arrives without a DOWN seeds the start
     * point from itself.
     */
    private float downX;
    private float downY;
    /**
     * screenWidth (-1) and touchSlop (0) start unset and are fetched on first use.
     */
    private float screenWidth;
    private int touchSlop;

    CameraTouchListener(CameraActivity activity, RelativeLayout layout) {
        this.activity = activity;
        this.layout = layout;
        downX = -1;
        downY = -1;
        screenWidth = -1;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        activity.trackVelocity(event);
        if (screenWidth <= 0) screenWidth = DisplayUtils.getScreenWidth();
        if (!activity.tabWidget.isScrolling()) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    // Asks the parent not to intercept the gesture, so horizontal swipes keep
                    // reaching this listener.
                    layout.getParent().requestDisallowInterceptTouchEvent(true);
                    // Focus coordinates are normalized to the view size: a touch at 540 in a
                    // 1080-wide view gives x = 0.5.
                    float x = event.getX() / (1f * activity.cameraView.getWidth());
                    float y = event.getY() / (1f * activity.cameraView.getHeight());
                    activity.cameraView.focusAtPoint(x, y, new FocusCallback(this, x, y));
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (downX < 0) {
                        downX = event.getX();
                        downY = event.getY();
                    }
                    layout.getParent().requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_UP:
                    layout.getParent().requestDisallowInterceptTouchEvent(true);
                    float dx = event.getX() - downX;
                    float dy = event.getY() - downY;
                    if (touchSlop <= 0) touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
                    int velocityX = activity.getHorizontalVelocity();
                    // A swipe counts only if it passes the touch slop, is more horizontal than
                    // vertical, and either covers over half the screen width or is fast. On a
                    // 1080-wide screen a 600-pixel drag gives 0.56 and qualifies, while a
                    // 300-pixel drag also needs a horizontal velocity above 200.
                    if (Math.abs(dx) > touchSlop && (Math.abs(dx) > Math.abs(dy)) && (Math.abs(1f * dx / screenWidth) > 0.5f || Math.abs(velocityX) > 200)) {
                        if (dx < 0) {
                            //Slide left: next filter
                            activity.filterIndex++;
                            // Stepping past the last filter wraps back to 0.
                            activity.filterIndex = activity.filterIndex > SurfaceFragment.FILTER_COMMANDS.length - 1 ? 0 : activity.filterIndex;
                        } else if (dx > 0) {
                            //Slide right: previous filter
                            activity.filterIndex--;
                            // Stepping below 0 wraps to the last filter.
                            activity.filterIndex = activity.filterIndex < 0 ? SurfaceFragment.FILTER_COMMANDS.length - 1 : activity.filterIndex;
                        }
                        activity.cameraView.setFilterWithConfig(SurfaceFragment.FILTER_COMMANDS[activity.filterIndex % SurfaceFragment.FILTER_COMMANDS.length]);
                        activity.filterNameView.setText(activity.filterNames[activity.filterIndex % SurfaceFragment.FILTER_COMMANDS.length]);
                        activity.filterNameView.startAnimation(activity.hintAnimation);
                        activity.filterHintLayout.setVisibility(View.VISIBLE);
                        // Removing any pending message 0 first restarts its 1000 ms delay, so
                        // quick repeated swipes leave only one such message queued.
                        activity.handler.removeMessages(0);
                        activity.handler.sendEmptyMessageDelayed(0, 1000);
                    }
                    // The velocity tracker and start point are reset at the end of every UP,
                    // whether or not it was a swipe.
                    activity.clearVelocityTracker();
                    downX = -1;
                    break;
                default:
                    break;
            }
        }
        return true;
    }
}
