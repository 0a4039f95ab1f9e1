/*
 * Forwards a click on its view to the profile screen's onBackPressed, so the view acts like the
 * system back key.
 */
package com.obvetro.socialgram.ui;

import android.view.View;

class BackClickListener
  implements View.OnClickListener
{
  final OtherInfoActivity outer;
  
  BackClickListener(OtherInfoActivity paramOtherInfoActivity)
  {
    this.outer = paramOtherInfoActivity;
  }
  
  @Override
  public void onClick(View paramView)
  {
    this.outer.onBackPressed();
  }
}
