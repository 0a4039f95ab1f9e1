/*
 * Routes a tap on the nature test entry by the value given at creation. Two special negative
 * values either send a test invite or open the test cover, and any other value opens the target
 * user's result.
 */
package com.obvetro.socialgram.ui;

import android.content.Intent;
import android.view.View;

import com.obvetro.socialgram.R;

class NatureTestClickListener
  implements View.OnClickListener
{
  final OtherInfoActivity.InfoAdapter holder;
  private final double value;
  
  NatureTestClickListener(OtherInfoActivity.InfoAdapter paramInfoAdapter, double paramDouble)
  {
    this.holder = paramInfoAdapter;
    this.value = paramDouble;
  }
  
  @Override
  public void onClick(View paramView)
  {
    Intent localIntent;
    // A value of -2 sends the test invite (message type 1) through the profile checks.
    if (this.value == -2.0D)
    {
      this.holder.outer.checkAndSendMessage(1, "");
      return;
    }
    // -1 opens the cover screen with request code 5. These are exact comparisons, so only the
    // precise values -2 and -1 take the special paths.
    if (this.value == -1.0D)
    {
      localIntent = new Intent(this.holder.outer, NatureTestCoverActivity.class);
      this.holder.outer.startActivityForResult(localIntent, 5);
      this.holder.outer.overridePendingTransition(R.anim.filter_bottom_in, 0);
      return;
    }
    // Example: a value of 72.5 falls through to here and opens the result screen for targetUserId.
    localIntent = new Intent(this.holder.outer, NatureTestResultActivity.class);
    localIntent.putExtra("fid", this.holder.outer.targetUserId);
    this.holder.outer.startActivity(localIntent);
    this.holder.outer.overridePendingTransition(R.anim.filter_bottom_in, 0);
  }
}
