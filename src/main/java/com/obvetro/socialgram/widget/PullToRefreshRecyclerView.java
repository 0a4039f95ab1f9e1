/*
 * Adds the same pull-down refresh header to a RecyclerView by wrapping the caller's adapter in
 * HeaderAdapter, which puts the header at position 0 and shifts every other position by one. init
 * inflates and measures the header, hides it behind a negative top padding, and attaches a
 * RecyclerScrollListener that is given this view. onTouchEvent uses firstVisibleItem to start a
 * pull only at the top, steps through the DONE, PULL_TO_REFRESH, RELEASE_TO_REFRESH and REFRESHING
 * states, and calls the listener when a release happens past the threshold.
 * setOnRefreshListenerHead enables pulling, and finishRefresh collapses the header again.
 */
package com.obvetro.socialgram.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.utils.DisplayUtils;

public class PullToRefreshRecyclerView extends RecyclerView {

    private static final int PULL_TO_REFRESH = 1;
    private static final int RELEASE_TO_REFRESH = 0;
    private static final int REFRESHING = 2;
    private static final int DONE = 3;
    /**
     * Current refresh state, starting at DONE; updateHeader draws it.
     */
    private int state;

    private OnHeadRefreshListener listener;
    private FrameLayout headerContainer;
    private LinearLayout headerContent;

    private ProgressBar progressBar;
    /**
     * startY is where the pull began; headerHeight is both the hidden offset and the damped drag
     * needed to arm a refresh.
     */
    private int startY, headerHeight;
    private boolean isPulling;
    /**
     * Package-visible and never assigned inside this class; 0 means the header row is first on
     * screen, which is what lets a pull begin.
     */
    int firstVisibleItem;
    /**
     * Stays false until setOnRefreshListenerHead is called, so until then touches go straight to
     * RecyclerView.
     */
    private boolean refreshEnabled;
    /**
     * Created by setAdapter; null until an adapter is set.
     */
    private HeaderAdapter headerAdapter;

    public PullToRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        headerContainer = (FrameLayout) View.inflate(context,
                R.layout.widget_pulltorefreshrcv_head, null);
        headerContent = (LinearLayout) headerContainer
                .findViewById(R.id.ll_headView);
        progressBar = (ProgressBar) headerContainer
                .findViewById(R.id.pb_loading);

        if (Build.VERSION.SDK_INT >= 23) {
            Drawable drawable = getResources().getDrawable(R.drawable.widget_pulltorefresh_loading);
            progressBar.setIndeterminateDrawable(drawable);
        }

        // The header is measured before it has a parent, and then pushed out of view by a negative
        // top padding of its own height.
        measureView(headerContent);
        headerHeight = headerContent.getMeasuredHeight();
        headerContent.setPadding(0, -1 * headerHeight, 0, 0);
        addOnScrollListener(new RecyclerScrollListener(this));
        state = DONE;
        refreshEnabled = false;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        headerAdapter = new HeaderAdapter(adapter);
        super.setAdapter(headerAdapter);
    }

    public void notifyItemInserted(int position) {
        if (headerAdapter != null) {
            headerAdapter.notifyItemChanged(position);
        }
    }

    public void notifyItemRemoved(int position) {
        if (headerAdapter != null) {
            headerAdapter.notifyItemInserted(position);
        }
    }

    public void notifyItemChanged(int position) {
        if (headerAdapter != null) {
            headerAdapter.notifyItemRemoved(position);
        }
    }

    /**
     * Returns the largest element, e.g. {4, 9, 7} gives 9. The array needs at least one element,
     * because the first one is read before the loop.
     */
    int findMax(int[] lastPositions) {
        int max = lastPositions[0];
        for (int value : lastPositions) {
            if (value > max) {
                max = value;
            }
        }
        return max;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!refreshEnabled) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                if (firstVisibleItem == 0 && !isPulling) {
                    isPulling = true;
                    startY = (int) event.getY();
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                int tempY = (int) event.getY();
                // Starts the pull when the list reaches the top partway through a drag, measuring
                // from this move.
                if (!isPulling && firstVisibleItem == 0) {
                    isPulling = true;
                    startY = tempY;
                }
                // Unlike the list version, nothing pins the scroll position here. The blocks run
                // one after another, so a state changed by one is handled by the next in the same
                // move.
                if (state != REFRESHING && isPulling) {
                    // 可以松手去刷新了
                    if (state == RELEASE_TO_REFRESH) {
                        // 往上推了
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
                        // A 60 px header arms the refresh once the drag reaches 180 px.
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
                        // Padding runs from -headerHeight upward; a 90 px drag with a 60 px header
                        // gives -30.
                        int paddingTop = (tempY - startY) / 3 - headerHeight;
                        headerContent.setPadding(0, paddingTop, 0, 0);
                        invalidate();
                    }
                    // 更新headView的paddingTop
                    if (state == RELEASE_TO_REFRESH) {
                        // Above the threshold the padding is positive, e.g. 240 / 3 - 60 = 20.
                        int paddingTop = (tempY - startY) / 3 - headerHeight;
                        headerContent.setPadding(0, paddingTop, 0, 0);
                        invalidate();
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                // Only a release from RELEASE_TO_REFRESH starts a refresh; while REFRESHING,
                // releases change nothing.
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
        // The event always reaches RecyclerView as well, so scrolling continues alongside the
        // pull.
        return super.onTouchEvent(event);
    }

    /**
     * The pulling states only show the spinner; their padding is set in onTouchEvent.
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
     * Setting a listener, even null, turns pulling on.
     */
    public void setOnRefreshListenerHead(OnHeadRefreshListener listener) {
        this.listener = listener;
        refreshEnabled = true;
    }

    public interface OnHeadRefreshListener {
        void onRefresh();
    }

    /**
     * Collapses the header back to its hidden padding and spinner.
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
     * Width is built from a zero, unspecified parent spec. Height is exact only for a positive
     * fixed height; otherwise it is unspecified, so the content reports its natural height.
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
     * Position 0 is the header with view type -1, and delegate positions are shifted by one.
     * Delegate view types must not use -1.
     */
    private class HeaderAdapter extends Adapter<ViewHolder> {

        private Adapter<ViewHolder> delegate;

        private HeaderAdapter(Adapter<ViewHolder> adapter) {
            this.delegate = adapter;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ViewHolder holder;
            // For the header type, the single shared headerContainer is wrapped, after the content
            // width is set to the screen width.
            if (viewType == -1) {
                ViewGroup.LayoutParams paramsHead = headerContent.getLayoutParams();
                paramsHead.width = DisplayUtils.getScreenWidth();
                headerContent.setLayoutParams(paramsHead);
                holder = new HeaderViewHolder(headerContainer);
            } else {
                holder = delegate.onCreateViewHolder(parent, viewType);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // The header needs no binding; wrapper position 3 binds delegate item 2.
            if (position != 0) {
                delegate.onBindViewHolder(holder, position - 1);
            }
        }

        @Override
        public int getItemCount() {
            // Plus one for the header, so an empty delegate still gives one row.
            return delegate.getItemCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 always maps to the header type; other positions ask the delegate with the
            // index shifted down by one.
            return (position == 0) ? -1 : delegate.getItemViewType(position - 1);
        }

        private class HeaderViewHolder extends ViewHolder {

            HeaderViewHolder(View itemView) {
                super(itemView);
            }
        }
    }
}
