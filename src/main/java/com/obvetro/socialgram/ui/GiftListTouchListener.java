package com.obvetro.socialgram.ui;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.MotionEvent;
import android.view.View;

import com.obvetro.socialgram.utils.AppUtil;

/**
 * Starts loading the next page of gifts when the user drags upwards near the end of the list.
 */
class GiftListTouchListener
  implements View.OnTouchListener
{
  final NewGiftActivity outer;
  private float lastY;
  
  GiftListTouchListener(NewGiftActivity paramNewGiftActivity)
  {
    this.outer = paramNewGiftActivity;
    this.lastY = -1.0F;
  }
  
  /**
   * Returns the last completely visible position, falling back to the last visible one when it is
   * -1, or the largest last completely visible position of a staggered grid's spans. Any other
   * layout manager gives 0.
   */
  private int getLastVisibleItemPosition()
  {
    int i = 0;
    RecyclerView.LayoutManager localLayoutManager = this.outer.giftList.getLayoutManager();
    // GridLayoutManager extends LinearLayoutManager, so this branch catches grids before the
    // linear one.
    if ((localLayoutManager instanceof GridLayoutManager))
    {
      GridLayoutManager localGridLayoutManager = (GridLayoutManager)localLayoutManager;
      i = localGridLayoutManager.findLastCompletelyVisibleItemPosition();
      if (i == -1) {
        i = localGridLayoutManager.findLastVisibleItemPosition();
      }
    }
    else if ((localLayoutManager instanceof LinearLayoutManager))
    {
      LinearLayoutManager localLinearLayoutManager = (LinearLayoutManager)localLayoutManager;
      i = localLinearLayoutManager.findLastCompletelyVisibleItemPosition();
      if (i == -1) {
        i = localLinearLayoutManager.findLastVisibleItemPosition();
      }
    }
    else if ((localLayoutManager instanceof StaggeredGridLayoutManager))
    {
      StaggeredGridLayoutManager localStaggeredGridLayoutManager = (StaggeredGridLayoutManager)localLayoutManager;
      // One entry per span, as counted by getSpanCount().
      int[] arrayOfInt = new int[((StaggeredGridLayoutManager)localLayoutManager).getSpanCount()];
      localStaggeredGridLayoutManager.findLastCompletelyVisibleItemPositions(arrayOfInt);
      i = AppUtil.maxOf(arrayOfInt);
    }
    return i;
  }
  
  // Loads the next page when the user drags upwards near the end of the list
  @Override
  public boolean onTouch(View paramView, MotionEvent paramMotionEvent)
  {
    switch (paramMotionEvent.getAction())
    {
    case MotionEvent.ACTION_DOWN: 
      // lastY is -1 whenever no gesture is in progress.
      this.lastY = paramMotionEvent.getY();
      break;
    case MotionEvent.ACTION_UP: 
      if (this.outer.adapter != null)
      {
        // Screen y grows downwards, so a negative f means the finger moved up.
        float f = paramMotionEvent.getY() - this.lastY;
        int i = this.outer.adapter.getItemCount();
        int j = getLastVisibleItemPosition();
        // With getItemCount() giving 40, this fires once j reaches 35, and only while more pages exist and no
        // load is running.
        if ((f < 0.0F) && (this.outer.hasMore) && (j >= i - 5) && (!this.outer.loading)) {
          this.outer.executor.execute(this.outer.new FetchGiftsThread());
        }
      }
      this.lastY = -1.0F;
      break;
    case MotionEvent.ACTION_MOVE: 
      // A move without a prior DOWN uses itself as the baseline, so f is 0 and nothing loads on
      // that event.
      if (this.lastY == -1.0F) {
        this.lastY = paramMotionEvent.getY();
      }
      if (this.outer.adapter != null)
      {
        float f = paramMotionEvent.getY() - this.lastY;
        int i = this.outer.adapter.getItemCount();
        int j = getLastVisibleItemPosition();
        if ((f < 0.0F) && (this.outer.hasMore) && (j >= i - 5) && (!this.outer.loading)) {
          this.outer.executor.execute(this.outer.new FetchGiftsThread());
        }
      }
      break;
    default: 
      break;
    }
    // Returning false leaves the event to the list, so scrolling still works.
    return false;
  }
}
