/*
 * Starts or pauses the video at a fixed page position, depending on whether the holder's play
 * control is currently selected.
 */
package com.obvetro.socialgram.ui;

import android.view.View;

class ItemSelectClickListener
  implements View.OnClickListener
{
  final OtherInfoActivity outer;
  private final OtherInfoActivity.MediaHolder holder;
  private final int position;
  
  ItemSelectClickListener(OtherInfoActivity paramOtherInfoActivity, OtherInfoActivity.MediaHolder paramMediaHolder, int paramInt)
  {
    this.outer = paramOtherInfoActivity;
    this.holder = paramMediaHolder;
    this.position = paramInt;
  }
  
  @Override
  public void onClick(View paramView)
  {
    if (this.holder.rlPlay.isSelected())
    {
      this.outer.playVideoAt(this.position);
      return;
    }
    // An unselected play control leads here, so one click handler serves both states.
    this.outer.pauseVideoAt(this.position);
  }
}
