/*
 * RecyclerView that sends a fade alpha while the header layout set through setImageView scrolls
 * away, and turns horizontal swipes into page changes between 0 and maxPage. On each scroll change
 * it measures how far the header's top lies above its own top, adds the title_height dimension,
 * and maps the result onto 0 to 1 for AlphaListener, with two flags so that values past either end
 * are sent only once. On ACTION_UP, in both interception and touch handling, a mostly horizontal
 * move longer than the touch slop moves currentPage back (swipe right) or forward (swipe left) and
 * tells PageChangeListener.
 */
package com.obvetro.socialgram.widget.zoomrecycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.utils.Logger2;

public class ZoomRecyclerView extends RecyclerView {
    private PageChangeListener pageListener;
    /**
     * Kept between 0 and maxPage: a swipe past either end is undone without notifying the
     * listener.
     */
    private int currentPage;
    private int maxPage;
    private AlphaListener alphaListener;
    private RelativeLayout imageView;
    /**
     * While true, dropping below half the header height sends alpha 0 once; sending 0 then disarms
     * it.
     */
    private boolean halfAlphaFlag = true;
    /**
     * While true, moving past the full header height sends alpha 1 once; sending 1 then disarms
     * it.
     */
    private boolean fullAlphaFlag = true;
    private float downX;
    private float downY;
    /**
     * Smallest horizontal travel, in pixels, that counts as a page swipe.
     */
    private int touchSlop;
    public void setAlphaListener(AlphaListener alphaListener) {
        this.alphaListener = alphaListener;
    }

    /**
     * maxPage is inclusive, so pages run from 0 to max.
     */
    public void setPageRange(PageChangeListener pageListener, int current,int max) {
        this.pageListener = pageListener;
        this.currentPage = current;
        this.maxPage = max;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int page) {
        this.currentPage = page;
    }

    public void setImageView(RelativeLayout imageView) {
        this.imageView = imageView;
    }

    /**
     * Only the XML inflation constructor is provided.
     */
    public ZoomRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateImageAlpha();
    }

    private void updateImageAlpha() {
        // Nothing is sent until both a header layout and an alpha listener are set.
        if (imageView == null || alphaListener==null) {
            return;
        }
        int[] out1 = {0, 0};
        imageView.getLocationInWindow(out1);
        int[] out2 = {0, 0};
        this.getLocationInWindow(out2);
        // Positive when the header's top has scrolled above the list's top; a negative value means
        // it lies below.
        int translationY = out2[1] - out1[1];
        if(translationY<0 || out1[1]==0){
            return;
        }

        int height = imageView.getLayoutParams().height;
        // Worked example with header height 400 and title_height 100: a raw offset of 100 becomes
        // 200, which is half, giving alpha 0; raw 200 becomes 300, giving (-400 + 600) / 400 =
        // 0.5; raw 300 becomes 400, giving alpha 1.
        translationY = (int) (translationY+getContext().getResources().getDimension(R.dimen.title_height));
        if (translationY >= height / 2f && translationY <= height) {
            //translationY 从 height/2 到 height 时，alpha 从 0 线性变到 1
            float la = (-height + translationY * 2) / (float) height;

            alphaListener.onAlphaChanged(la);
            Logger2.info("dev_user", "alpha:"+la);

            // Landing exactly on an end disarms that end's one-shot send, because the value was
            // already sent here.
            if (translationY == height / 2f){
                halfAlphaFlag = false;
            }else{
                halfAlphaFlag = true;
            }

            if (translationY  == height) {
                fullAlphaFlag = false;
            }else{
                fullAlphaFlag = true;
            }
        } else if (translationY > height && fullAlphaFlag) {
            // Sends 1 once after the header passes the full-fade end. It is re-armed by coming
            // back into the range or by sending 0.
            fullAlphaFlag = false;
            halfAlphaFlag = true;

            alphaListener.onAlphaChanged(1);
            Logger2.info("dev_user", "alpha:1");
        } else if (translationY < height / 2f && halfAlphaFlag) {
            // Sends 0 once on falling below half the height and re-arms the full-height send.
            halfAlphaFlag = false;
            fullAlphaFlag = true;
            alphaListener.onAlphaChanged(0);
            Logger2.info("dev_user", "alpha:0");
        }
    }

    @Override
    public int computeHorizontalScrollOffset() {
        return super.computeHorizontalScrollOffset();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {

        return super.dispatchTouchEvent(e);

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // The intercept decision is left to RecyclerView; this override only records the down
        // point and detects a swipe on release, and never changes the return value.
        boolean b = super.onInterceptTouchEvent(e);
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates keep the down and up points comparable whichever child is
                // under the finger.
                downX = e.getRawX();
                downY = e.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                try {
                    float upX = e.getRawX();
                    float upY = e.getRawY();
                    float offsetX = upX - downX;
                    float offsetY = upY - downY;
                    // A move counts as horizontal when |dx| >= |dy|, ties included: dx -80 and dy
                    // 30 with a slop of 24 goes to the next page.
                    boolean switchPage = !(Math.abs(offsetY) > Math.abs(offsetX));
                    if (switchPage) {
                        // Swiping right goes back a page; at page 0 the decrement is undone and no
                        // listener call is made.
                        if (offsetX > touchSlop) {
                            if (pageListener != null) {
                                int oldPage =currentPage;
                                currentPage--;
                                if (currentPage >= 0) {
                                    pageListener.onPageChanged(oldPage, currentPage);
                                } else {
                                    currentPage = 0;
                                }
                            }
                        } else if (offsetX < -touchSlop) {
                            if (pageListener != null) {
                                int oldPage =currentPage;
                                currentPage++;
                                if (currentPage <= maxPage) {
                                    pageListener.onPageChanged(oldPage, currentPage);
                                } else {
                                    currentPage = maxPage;
                                }
                            }
                        }
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                break;
        }
        return b;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Mirrors the interception logic. A page swipe passes ACTION_UP to super and returns true;
        // every other event goes on to super.
        boolean b=true;
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = e.getRawX();
                downY = e.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                try {
                    float upX = e.getRawX();
                    float upY = e.getRawY();
                    float offsetX = upX - downX;
                    float offsetY = upY - downY;
                    boolean switchPage = !(Math.abs(offsetY) > Math.abs(offsetX));
                    if (switchPage) {
                        if (offsetX > touchSlop) {
                            if (pageListener != null) {
                                int oldPage =currentPage;
                                currentPage--;
                                if (currentPage >= 0) {
                                    pageListener.onPageChanged(oldPage, currentPage);
                                } else {
                                    currentPage = 0;
                                }
                            }
                            // RecyclerView still receives this ACTION_UP so it can end its drag.
                            super.onTouchEvent(e);
                            return b;
                        } else if (offsetX < -touchSlop) {
                            if (pageListener != null) {
                                int oldPage =currentPage;
                                currentPage++;
                                if (currentPage <= maxPage) {
                                    pageListener.onPageChanged(oldPage, currentPage);
                                } else {
                                    currentPage = maxPage;
                                }
                            }
                            super.onTouchEvent(e);
                            return b;
                        }
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                break;
        }
        // Down, move and non-swipe up events all reach RecyclerView's own handling here.
        b=super.onTouchEvent(e);
        return b;
    }

    public interface AlphaListener {
        public void onAlphaChanged(float alpha);
    }

    public interface PageChangeListener {
        public void onPageChanged(int oldPage, int newPage);
    }
}
