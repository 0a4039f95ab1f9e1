/*
 * Wraps another RecyclerView adapter, puts a header view at position 0, and stretches the header's
 * rl_topBG layout when the user pulls down while the list is at its top. ZoomTouchListener feeds
 * each move to handleTouchMove, which adds half the pull distance to the layout's recorded resting
 * height and moves a pull-to-refresh state along. onTouchRelease then either animates the layout
 * back or, once the pull passed half the resting height, starts a top refresh and animates to 1.5
 * times that height. The animation is a Scroller stepped by a Handler every 10 ms; it ends by
 * restoring the resting height, clearing the recorded rect and setting the state to DONE.
 * ZoomScrollListener keeps firstVisiblePosition current and asks for bottom refreshes, and the two
 * refresh flags keep top and bottom refreshes from overlapping until stopRefresh.
 */
package com.obvetro.socialgram.widget.zoomrecycler;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.obvetro.socialgram.R;

import java.lang.ref.WeakReference;

public class ZoomHeaderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private View headerView;//If you want add HeaderView ,add it
    private boolean hasHeader;//Whether the recyclerView has header
    private RelativeLayout headerLayout;
    private Scroller scroller;
    private RecyclerView.Adapter<RecyclerView.ViewHolder> wrappedAdapter;
    /**
     * Y of the first move of a gesture taken while item 0 is first visible; each pull distance is
     * measured from it, and the end of an animation sets it back to 0.
     */
    private float pullStartY = 0;
    private refreshHandler refreshHandler;
    /**
     * True once the current gesture has set pullStartY; onTouchRelease clears it so the next
     * gesture picks a new origin.
     */
    private boolean touchStarted;
    private RefreshCallback refreshCallback;
    private RefreshState refreshState = RefreshState.DONE;
    /**
     * Package-private so ZoomTouchListener can read its layout manager.
     */
    ZoomRecyclerView recyclerView;
    /**
     * Written by ZoomScrollListener and ZoomTouchListener from the first completely visible
     * position; handleTouchMove stretches the header only while it is 0.
     */
    int firstVisiblePosition;//The first item position in the screen
    /**
     * Only startBottomRefresh checks this flag; top refresh ignores it.
     */
    private boolean refreshEnabled = true;
    private boolean topRefreshing = false;
    private boolean bottomRefreshing = false;
    /**
     * Empty means the resting height has not been measured yet; it is filled at the first
     * stretching move and cleared when an animation ends, so each pull measures again.
     */
    private Rect headerRect = new Rect();//A rect to record the Header height
    /**
     * Mirrors what was last reported to headerStateListener: true while stretched or animating,
     * false once an animation ends.
     */
    private boolean headerShown;
    private HeaderStateListener headerStateListener;

    /**
     * The header must contain an rl_topBG RelativeLayout, which is also handed to the
     * ZoomRecyclerView for its alpha tracking. bindListeners installs this adapter's touch and
     * scroll listeners on the list, and the touch listener replaces any OnTouchListener set on it
     * before.
     */
    @SuppressWarnings("unchecked")
    public ZoomHeaderAdapter(ZoomRecyclerView recyclerView, RecyclerView.Adapter<RecyclerView.ViewHolder> adapter, View header) {
        this.recyclerView = recyclerView;
        this.wrappedAdapter = adapter;
        this.headerView = header;
        headerLayout = (RelativeLayout) header.findViewById(R.id.rl_topBG);
        recyclerView.setImageView(headerLayout);
        hasHeader = header != null;
        scroller = new Scroller(recyclerView.getContext());
        refreshHandler = new refreshHandler(this);
        bindListeners();

    }

    public boolean isBottomRefreshing() {
        return bottomRefreshing;
    }

    public void setTopRefreshing(boolean topRefreshing) {
        this.topRefreshing = topRefreshing;
    }

    public void setRefreshCallback(RefreshCallback callback) {
        refreshCallback = callback;
    }

    public void setStateListener(HeaderStateListener stateListener) {
        this.headerStateListener = stateListener;
    }

    //Use to start top refresh
    public void startTopRefresh() {
        // Does nothing with no callback or while either refresh is running, so repeated pulls do
        // not stack calls to onTopRefresh.
        if (refreshCallback != null && (!topRefreshing && !bottomRefreshing)) {
            topRefreshing = true;
            refreshCallback.onTopRefresh();
        }
    }

    /***
     * Use to start bottom refresh
     */
    public void startBottomRefresh() {
        if (refreshCallback != null && refreshEnabled && (!topRefreshing && !bottomRefreshing)) {
            bottomRefreshing = true;
            refreshCallback.onBottomRefresh();
        }
    }

    /****
     * Stop top or bottom refresh
     */
    public void stopRefresh() {
        // onRefreshEnd fires only when a refresh was marked running, so calling this while idle
        // notifies no one.
        if (refreshCallback != null && (topRefreshing || bottomRefreshing)) {
            topRefreshing = false;
            bottomRefreshing = false;
            refreshCallback.onRefreshEnd();
        }
    }

    /***
     * Use to reset the header layout
     */
    public void resetHeader() {
        stopRefresh();
        // Animates only when a resting height was recorded, that is after a pull that no animation
        // has yet ended.
        if (!headerRect.isEmpty()) {
            int fromHeight = headerLayout.getLayoutParams().height;
            int toHeight = headerRect.height();
            // Dropping any queued step (0) and finish (1) messages stops an earlier animation, so
            // only one chain of messages drives the shared scroller.
            if (refreshHandler.hasMessages(0)) {
                refreshHandler.removeMessages(0);
            }
            if (refreshHandler.hasMessages(1)) {
                refreshHandler.removeMessages(1);
            }
            // The scroller's y is used as the height: going from 300 to a resting 200 gives dy
            // -100, walked over 200 ms.
            scroller.startScroll(0, fromHeight, 0, toHeight - fromHeight, 200);
            refreshHandler.sendEmptyMessage(0);
        }
    }

    private void bindListeners() {
        recyclerView.setOnTouchListener(new ZoomTouchListener(this));
        recyclerView.addOnScrollListener(new ZoomScrollListener(this));
    }

    @SuppressWarnings("unchecked")
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type -1 is reserved for the header, so the wrapped adapter must not use -1 itself.
        return viewType == -1 ? new HeaderViewHolder(headerView) : wrappedAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        int pos = holder.getAdapterPosition();
        // The header holder is not passed to the wrapped adapter.
        if (!(holder instanceof HeaderViewHolder)) {
            wrappedAdapter.onViewRecycled(holder);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Positions are shifted by one for the header: adapter position 3 binds wrapped item 2.
        if (!hasHeader || position != 0) {
            wrappedAdapter.onBindViewHolder(holder, position - 1);
        }
    }

    @Override
    public int getItemCount() {
        return hasHeader ? wrappedAdapter.getItemCount() + 1 : wrappedAdapter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 maps to -1; any other position asks the wrapped adapter with the shift
        // removed.
        return hasHeader && (position == 0) ? -1 : wrappedAdapter.getItemViewType(hasHeader ? position - 1 : position);
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    /***
     * Called when the finger moves on the recyclerView
     *
     * @param event the touch motion event
     * @return True if handle the event,else return false
     */
    boolean handleTouchMove(MotionEvent event) {
        // Becomes true only when the header was stretched; ZoomTouchListener returns it from
        // onTouch, so a stretching move is consumed and the list does not scroll with it.
        boolean b = false;
        // Moves are ignored while REFRESHING, which lasts from a release past the threshold until
        // the animation finishes.
        if ((hasHeader && (refreshState != RefreshState.REFRESHING))) {
            // The pull origin comes from the first move of a gesture made while item 0 is first
            // visible.
            if (!touchStarted) {
                if (firstVisiblePosition == 0) {
                    touchStarted = true;
                    pullStartY = event.getY();
                } else {
                    return b;
                }
            }
            // first check if we are scrolled to top
            if (firstVisiblePosition == 0) {
                // current scroll status
                int moveY = (int) (event.getY() - pullStartY);
                // Half the finger travel is used as damping: a finger 120 px below the origin
                // stretches the header by 60 px.
                int currentY = (int) (moveY * 0.5f);
                // Upward or zero travel leaves the header alone and returns false, so the list
                // scrolls normally.
                if (currentY > 0) {
                    // Begin pull to refresh operation
                    if (refreshState == RefreshState.DONE) {
                        refreshState = RefreshState.PULL_TO_REFRESH;
                    }
                    // record the height
                    if (headerRect.isEmpty()) {
                        headerRect.set(headerLayout.getLeft(), headerLayout.getTop(), headerLayout.getRight(), headerLayout.getBottom());
                    }
                    if (refreshState == RefreshState.PULL_TO_REFRESH) {
                        // With a resting height of 200, a stretch of 100 or more arms the refresh;
                        // the next block drops back to PULL_TO_REFRESH if the stretch falls below
                        // 100 again.
                        if (currentY >= headerRect.height() / 2f) {
                            refreshState = RefreshState.RELEASE_TO_REFRESH;
                        } else if (currentY <= 0) {
                            refreshState = RefreshState.DONE;
                        }
                    }
                    if (refreshState == RefreshState.RELEASE_TO_REFRESH) {
                        if (currentY < headerRect.height() / 2f && currentY > 0) {
                            refreshState = RefreshState.PULL_TO_REFRESH;
                        } else if (currentY <= 0) {
                            refreshState = RefreshState.DONE;
                        }
                    }

                    ViewGroup.LayoutParams layoutParams = headerLayout.getLayoutParams();
                    // New height is resting height plus stretch, e.g. 200 + 60 = 260.
                    layoutParams.height = currentY + headerRect.height();
                    headerShown = true;
                    if (headerStateListener != null) {
                        // The listener is called on every stretching move, not only when
                        // visibility changes.
                        headerStateListener.onHeaderVisibilityChanged(headerShown);
                    }
                    headerLayout.setLayoutParams(layoutParams);
                    b = true;
                }
            }
        }
        return b;
    }

    /**
     * Called when the finger leaves the recyclerView
     */
    final void onTouchRelease() {
        // Cleared before the early return so the next gesture always takes a new origin.
        touchStarted = false;
        if ((!hasHeader) || (refreshState == RefreshState.REFRESHING)) {
            return;
        }
        // Released below the threshold: the state goes back to DONE and the header animates back
        // to its resting height.
        if (refreshState == RefreshState.PULL_TO_REFRESH) {
            refreshState = RefreshState.DONE;
            int fromHeight = headerLayout.getLayoutParams().height;
            int toHeight = headerRect.height();
            if (refreshHandler.hasMessages(0)) {
                refreshHandler.removeMessages(0);
            }
            if (refreshHandler.hasMessages(1)) {
                refreshHandler.removeMessages(1);
            }
            scroller.startScroll(0, fromHeight, 0, toHeight - fromHeight, 200);
            refreshHandler.sendEmptyMessage(0);
        } else if (refreshState == RefreshState.RELEASE_TO_REFRESH) {
            // Set before startTopRefresh so later moves are ignored during the animation; the
            // header still expands when startTopRefresh does nothing because no callback is set or
            // a refresh is already running.
            refreshState = RefreshState.REFRESHING;
            startTopRefresh();
            if (refreshHandler.hasMessages(0)) {
                refreshHandler.removeMessages(0);
            }
            if (refreshHandler.hasMessages(1)) {
                refreshHandler.removeMessages(1);
            }
            int fromHeight = headerLayout.getLayoutParams().height;
            // Target height is 1.5 times the resting height, e.g. 300 for 200; when the animation
            // ends, the finish message sets it back to the resting height.
            int toHeight = (int) (headerRect.height() * 1.5f);
            scroller.startScroll(0, fromHeight, 0, toHeight - fromHeight, 200);
            refreshHandler.sendEmptyMessage(0);
        }
    }

    /***
     * Animates the header height with the scroller
     */
    private static class refreshHandler extends Handler {
        /**
         * Held weakly so queued messages do not keep the adapter reachable; a message arriving
         * after it is collected is dropped.
         */
        private WeakReference<ZoomHeaderAdapter> adapterRef;

        private refreshHandler(ZoomHeaderAdapter adapter) {
            // The no-argument Handler binds to the creating thread's Looper, so the adapter must
            // be built on a thread with one, such as the main thread.
            super();
            this.adapterRef = new WeakReference<>(adapter);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ZoomHeaderAdapter outer = adapterRef.get();
            if (outer == null) {
                return;
            }
            // Message 0 is one animation step and reschedules itself; message 1 finishes the
            // animation and resets the pull state.
            switch (msg.what) {
                case 0:
                    if (!outer.headerShown) {
                        outer.headerShown = true;
                        if (outer.headerStateListener != null) {
                            outer.headerStateListener.onHeaderVisibilityChanged(outer.headerShown);
                        }
                    }
                    // computeScrollOffset advances the scroller to the current time and returns
                    // false once the scroll is finished.
                    boolean hasNext = outer.scroller.computeScrollOffset();
                    if (hasNext) {
                        int currentY = outer.scroller.getCurrY();
                        ViewGroup.LayoutParams layoutParams = outer.headerLayout.getLayoutParams();
                        layoutParams.height = currentY;
                        outer.headerLayout.setLayoutParams(layoutParams);
                        outer.refreshHandler.sendEmptyMessageDelayed(0, 10);
                    } else {
                        // The last step is followed 10 ms later by the finish message rather than
                        // another step.
                        outer.refreshHandler.sendEmptyMessageDelayed(1, 10);
                    }
                    break;
                case 1:
                    outer.headerShown = false;
                    if (outer.headerStateListener != null) {
                        outer.headerStateListener.onHeaderVisibilityChanged(outer.headerShown);
                    }
                    // Snaps the layout to the resting height, so after expanding to 1.5 times it
                    // the header jumps back in a single frame.
                    int mHeight = outer.headerRect.height();
                    ViewGroup.LayoutParams layoutParams = outer.headerLayout.getLayoutParams();
                    layoutParams.height = mHeight;
                    outer.headerLayout.setLayoutParams(layoutParams);
                    //Reset header rect
                    outer.headerRect.setEmpty();
                    // Ending the animation also ends REFRESHING, so a new pull can begin even if
                    // the refresh callback has not yet finished.
                    outer.refreshState = RefreshState.DONE;
                    outer.pullStartY = 0;
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * DONE is idle, PULL_TO_REFRESH is stretched below half the resting height, RELEASE_TO_REFRESH
     * is at or past it, and REFRESHING runs from such a release until the animation ends.
     */
    private enum RefreshState {
        RELEASE_TO_REFRESH,
        PULL_TO_REFRESH,
        REFRESHING,
        DONE
    }

    /**
     * onTopRefresh is called from startTopRefresh, onBottomRefresh from startBottomRefresh, and
     * onRefreshEnd from stopRefresh, each only when its guard passes.
     */
    public interface RefreshCallback {
        /***
         * Called when pull down to refresh
         */
        void onTopRefresh();

        /***
         * Called when scroll to last item
         */
        void onBottomRefresh();

        /**
         * Called when refresh done
         */
        void onRefreshEnd();
    }

    /**
     * Receives true when the header is stretched or starts animating and false when an animation
     * ends.
     */
    public interface HeaderStateListener {
        void onHeaderVisibilityChanged(boolean b);
    }
}
