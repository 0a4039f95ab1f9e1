/*
 * Sends the user to the app's store page from the rating dialog. On success it also refreshes
 * badges in the background.
 */
package com.obvetro.socialgram.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.utils.PrefManager;
import com.obvetro.socialgram.widget.ToastUtils;
import com.obvetro.socialgram.widget.WarningDialog;

class RateAppClickListener2
  implements WarningDialog.ViewCallback
{
  final NeonActivity outer;
  
  RateAppClickListener2(NeonActivity paramNeonActivity)
  {
    this.outer = paramNeonActivity;
  }
  
  @Override
  public void onViewClick(View paramView)
  {
    try
    {
      Uri localUri = Uri.parse("market://details?id=" + this.outer.getPackageName());
      Intent localIntent = new Intent("android.intent.action.VIEW", localUri);
      // 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK.
      localIntent.addFlags(268435456);
      this.outer.startActivity(localIntent);
      this.outer.executor.execute(this.outer.new BadgeRefreshThread());
    }
    catch (Exception localException)
    {
      // No market app: schedule the rating prompt to show again shortly
      int i = PrefManager.getInstance().getInt("KEY_INT_COMM_LENGTH");
      // The 24L makes the product a long, so large day counts do not overflow int. Example: with 3
      // days, the stored time is now minus 259,200,000 ms plus 120,000 ms, so a 3-day wait
      // measured from it ends two minutes from now.
      PrefManager.getInstance().setLong("KEY_LON_COMM_LAST_SHOWTIME", System.currentTimeMillis() - i * 24L * 3600 * 1000 + 120000L);
      ToastUtils.showWarning(this.outer.getString(R.string.customtoast_no_market));
    }
  }
}
