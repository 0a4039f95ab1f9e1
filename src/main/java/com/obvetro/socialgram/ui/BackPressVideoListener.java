/*
 * Video player listener that first runs the base SampleListener click handling and then closes the
 * profile screen as a back press would.
 */
package com.obvetro.socialgram.ui;

import com.obvetro.socialgram.widget.gsy.SampleListener;

class BackPressVideoListener
  extends SampleListener
{
  final OtherInfoActivity outer;
  
  BackPressVideoListener(OtherInfoActivity paramOtherInfoActivity)
  {
    this.outer = paramOtherInfoActivity;
  }
  
  @Override
  public void onClick()
  {
    super.onClick();
    this.outer.onBackPressed();
  }
}
