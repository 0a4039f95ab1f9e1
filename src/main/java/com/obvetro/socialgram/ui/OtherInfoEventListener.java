/*
 * Share popup callback that only holds the profile screen and overrides no callback method of its
 * own.
 */
package com.obvetro.socialgram.ui;

import com.obvetro.socialgram.widget.SharePopup;

class OtherInfoEventListener
  implements SharePopup.ShareCallback
{
  final OtherInfoActivity outer;
  
  OtherInfoEventListener(OtherInfoActivity paramOtherInfoActivity)
  {
    this.outer = paramOtherInfoActivity;
  }
}
