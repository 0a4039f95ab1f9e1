/*
 * Keeps the page indicator and video playback in step with a media pager. On each page change it
 * selects one indicator dot, starts the video on the new page if it has one, and pauses the video
 * on the page left behind.
 */
package com.obvetro.socialgram.ui;

import android.support.v4.view.ViewPager;

import com.obvetro.socialgram.model.IFMedia;

import java.util.ArrayList;

class MediaPageChangeListener
  implements ViewPager.OnPageChangeListener
{
  final OtherInfoActivity outer;
  private final ArrayList items;
  int currentPosition;
  
  MediaPageChangeListener(OtherInfoActivity paramOtherInfoActivity, ArrayList paramArrayList)
  {
    this.outer = paramOtherInfoActivity;
    this.items = paramArrayList;
    this.currentPosition = 0;
  }
  
  @Override
  public void onPageSelected(int paramInt)
  {
    // Only the child at the new index is selected, so a page index beyond the child count leaves
    // every dot unselected.
    int j = this.outer.llRemind.getChildCount();
    if (j > 0)
    {
      for (int i = 0; i < j; i++)
      {
        if (i == paramInt) {
          this.outer.llRemind.getChildAt(i).setSelected(true);
        } else {
          this.outer.llRemind.getChildAt(i).setSelected(false);
        }
      }
    }
    // Start the video on the new page and stop the one on the previous page
    if (paramInt < this.items.size())
    {
      if (((IFMedia)this.items.get(paramInt)).getMediaType() == 2) {
        this.outer.playVideoAt(paramInt);
      }
      // currentPosition still names the previous page here. Example: moving from page 0 to page 2
      // plays 2, pauses 0, then stores 2.
      if (((IFMedia)this.items.get(this.currentPosition)).getMediaType() == 2) {
        this.outer.pauseVideoAt(this.currentPosition);
      }
      this.currentPosition = paramInt;
    }
  }
  
  @Override
  public void onPageScrolled(int paramInt1, float paramFloat, int paramInt2) {}
  
  @Override
  public void onPageScrollStateChanged(int paramInt) {}
}
