/*
 * Flips the selected state of a media holder's mute control on each click. No player call is made
 * here; only the view state changes.
 */
package com.obvetro.socialgram.ui;

import android.view.View;

class ItemToggleClickListener
  implements View.OnClickListener
{
  final OtherInfoActivity outer;
  private final OtherInfoActivity.MediaHolder holder;
  
  ItemToggleClickListener(OtherInfoActivity paramOtherInfoActivity, OtherInfoActivity.MediaHolder paramMediaHolder)
  {
    this.outer = paramOtherInfoActivity;
    this.holder = paramMediaHolder;
  }
  
  @Override
  public void onClick(View paramView)
  {
    if (this.holder.rlMute.isSelected())
    {
      this.holder.rlMute.setSelected(false);
      return;
    }
    this.holder.rlMute.setSelected(true);
  }
}
