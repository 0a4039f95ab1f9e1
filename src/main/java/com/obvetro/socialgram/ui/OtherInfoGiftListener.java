/*
 * Gift dialog listener for the profile screen. Its onGiftSent ignores the sent gift, so sending
 * one changes nothing here.
 */
package com.obvetro.socialgram.ui;

import com.obvetro.socialgram.model.DatGift;
import com.obvetro.socialgram.widget.GiftDialog;

class OtherInfoGiftListener
  implements GiftDialog.OnGiftSentListener
{
  final OtherInfoActivity outer;
  
  OtherInfoGiftListener(OtherInfoActivity paramOtherInfoActivity)
  {
    this.outer = paramOtherInfoActivity;
  }
  
  @Override
  public void onGiftSent(DatGift paramDatGift) {}
}
