/*
 * Extends a ListView with a pull-down refresh header whose top padding follows the finger. init
 * inflates and measures the header, hides it behind a negative top padding equal to its height,
 * and registers the view as its own scroll listener. onScroll records the first visible row, which
 * onTouchEvent uses to start a pull only at the top. onTouchEvent then moves through the DONE,
 * PULL_TO_REFRESH, RELEASE_TO_REFRESH and REFRESHING states, updateHeader draws each state, and a
 * release past the threshold calls the listener. Callers enable pulling with
 * setOnRefreshListenerHead and collapse the header with finishRefresh.
 */
package com.obvetro.socialgram.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.obvetro.socialgram.R;

public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

    private static final int PULL_TO_REFRESH = 1;
    private static final int RELEASE_TO_REFRESH = 0;
    private static final int REFRESHING = 2;
    private static final int DONE = 3;
    /**
     * Current refresh state; onTouchEvent and finishRefresh change it, and updateHeader draws it.
     */
    private int state;

    private OnHeadRefreshListener listener;
    private FrameLayout headerContainer;
    private LinearLayout headerContent;

    private ProgressBar progressBar;
    /**
     * startY is the touch Y where the current pull began; headerHeight is the measured header
     * height, used both as the hidden offset and as the damped drag needed to arm a refresh.
     */
    private int startY, headerHeight;
    /**
     * True while a gesture that reached the top of the list is being tracked; cleared on
     * ACTION_UP.
     */
    private boolean isPulling;
    private int firstVisibleItem;
    /**
     * Stays false until a listener is set, so until then onTouchEvent only passes events through.
     */
    private boolean refreshEnabled;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PullToRefreshListView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        this.setCacheColorHint(0xffffff);
        headerContainer = (FrameLayout) View.inflate(context,
                R.layout.widget_pulltorefresh_head, null);
        headerContent = (LinearLayout) headerContainer
                .findViewById(R.id.ll_headView);
        progressBar = (ProgressBar) headerContainer
                .findViewById(R.id.pb_loading);

        if (Build.VERSION.SDK_INT >= 23) {
            Drawable drawable = getResources().getDrawable(R.drawable.widget_pulltorefresh_loading);
            progressBar.setIndeterminateDrawable(drawable);
        }

        // The header has not been laid out yet, so it is measured by hand to get its height.
        measureView(headerContent);
        headerHeight = headerContent.getMeasuredHeight();
        headerContent.setPadding(0, -1 * headerHeight, 0, 0);
        // The header is added here in the constructor, so it is in place before any adapter is
        // set, and it is not selectable.
        this.addHeaderView(headerContainer, null, false);
        this.setOnScrollListener(this);
        state = DONE;
        refreshEnabled = false;
    }

    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!refreshEnabled) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // A pull starts only when the header slot is the first visible row; a touch
                // further down is left to normal scrolling.
                if (firstVisibleItem == 0 && !isPulling) {
                    isPulling = true;
                    startY = (int) event.getY();
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                int tempY = (int) event.getY();
                // Covers a list that is scrolled back to the top during the same gesture: the pull
                // then starts from this move's position.
                if (!isPulling && firstVisibleItem == 0) {
                    isPulling = true;
                    startY = tempY;
                }
                // Moves are ignored while refreshing. The blocks below are not exclusive, so a
                // state set by one block is handled by the next in the same event; for example,
                // DONE becomes PULL_TO_REFRESH and gets its padding at once.
                if (state != REFRESHING && isPulling) {
                    // 可以松手去刷新了
                    if (state == RELEASE_TO_REFRESH) {
                        // 往上推了
                        this.setSelection(0);
                        // The drag counts at one third. With headerHeight 60, a 150 px drag gives
                        // 50, which is below 60, so the state falls back to PULL_TO_REFRESH.
                        if (((tempY - startY) / 3 < headerHeight)
                                && (tempY - startY) > 0) {
                            state = PULL_TO_REFRESH;
                            updateHeader();
                        }
                        // 还没到达显示松开刷新的时候
                        else if (tempY - startY <= 0) {
                            state = DONE;
                            updateHeader();
                        }
                    }
                    // 下拉到可以进入RELEASE_TO_REFRESH的状态
                    if (state == PULL_TO_REFRESH) {
                        this.setSelection(0);
                        // Arms the refresh once the drag reaches 3 * headerHeight, e.g. 180 px for
                        // a 60 px header.
                        if ((tempY - startY) / 3 >= headerHeight) {
                            state = RELEASE_TO_REFRESH;
                            updateHeader();
                        }
                        // 上推到顶了
                        else if (tempY - startY <= 0) {
                            state = DONE;
                            updateHeader();
                        }
                    }
                    // done状态下
                    if (state == DONE) {
                        if (tempY - startY > 0) {
                            state = PULL_TO_REFRESH;
                            updateHeader();
                        }
                    }
                    // 更新headView的size
                    if (state == PULL_TO_REFRESH) {
                        // With headerHeight 60, a 90 px drag gives 30 - 60 = -30, so half of the
                        // header shows.
                        int paddingTop = (tempY - startY) / 3 - headerHeight;
                        headerContent.setPadding(0, paddingTop, 0, 0);
                        invalidate();
                    }
                    // 更新headView的paddingTop
                    if (state == RELEASE_TO_REFRESH) {
                        // Past the threshold the padding is positive; a 240 px drag gives 80 - 60
                        // = 20, which pushes the header further down.
                        int paddingTop = (tempY - startY) / 3 - headerHeight;
                        headerContent.setPadding(0, paddingTop, 0, 0);
                        invalidate();
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                // Releasing before the threshold collapses the header. Releasing past it pins the
                // header open and fires the listener, and the state stays REFRESHING until
                // finishRefresh.
                if (state != REFRESHING) {
                    if (state == PULL_TO_REFRESH) {
                        state = DONE;
                        updateHeader();
                    }
                    if (state == RELEASE_TO_REFRESH) {
                        state = REFRESHING;
                        updateHeader();
                        notifyRefresh();
                    }
                }
                isPulling = false;
                break;
            }
            default:
                break;
        }
        // Each event also reaches ListView, so scrolling still works during a pull.
        return super.onTouchEvent(event);
    }

    /**
     * Only REFRESHING and DONE set padding here; in the two pulling states, onTouchEvent sets the
     * padding from the drag.
     */
    private void updateHeader() {
        switch (state) {
            case PULL_TO_REFRESH:
                progressBar.setVisibility(View.VISIBLE);
                break;
            case RELEASE_TO_REFRESH:
                progressBar.setVisibility(View.VISIBLE);
                break;
            case REFRESHING:
                headerContent.setPadding(0, 0, 0, 0);
                invalidate();
                progressBar.setVisibility(View.VISIBLE);
                break;

            case DONE:
                headerContent.setPadding(0, -1 * headerHeight, 0, 0);
                invalidate();
                progressBar.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * A null listener still enables pulling; notifyRefresh then skips the call.
     */
    public void setOnRefreshListenerHead(OnHeadRefreshListener listener) {
        this.listener = listener;
        refreshEnabled = true;
    }

    public interface OnHeadRefreshListener {
        void onRefresh();
    }

    /**
     * Returns to DONE from any state and hides the header behind its negative padding.
     */
    public void finishRefresh() {
        state = DONE;
        updateHeader();
    }

    private void notifyRefresh() {
        if (listener != null) {
            listener.onRefresh();
        }
    }

    /**
     * Measures a view that has no parent. Height is exact only for a positive fixed height;
     * otherwise it is unspecified, so the content reports its natural height.
     */
    private void measureView(View child) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int child_width_spec = ViewGroup.getChildMeasureSpec(0, 0, params.width);
        int lpHeight = params.height;
        int child_height_spec = lpHeight > 0
                ? View.MeasureSpec.makeMeasureSpec(lpHeight, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        child.measure(child_width_spec, child_height_spec);
    }

    /**
     * Forwards to ListView unchanged; the header was already added in init.
     */
    public void setAdapter(BaseAdapter adapter) {
        super.setAdapter(adapter);
    }
}
