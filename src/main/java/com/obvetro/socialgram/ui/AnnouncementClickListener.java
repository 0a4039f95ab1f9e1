/*
 * Opens the announcement page when the dialog's view is tapped. It starts ThirdPartyActivity from
 * the stored activity and passes it a URL built from two stored preference values.
 */
package com.obvetro.socialgram.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.obvetro.socialgram.utils.PrefManager;
import com.obvetro.socialgram.utils.StringUtil;
import com.obvetro.socialgram.widget.WarningDialog;

class AnnouncementClickListener
  implements WarningDialog.ViewCallback
{
  final NeonActivity outer;
  private final Activity activity;
  
  AnnouncementClickListener(NeonActivity paramNeonActivity, Activity paramActivity)
  {
    this.outer = paramNeonActivity;
    this.activity = paramActivity;
  }
  
  @Override
  public void onViewClick(View paramView)
  {
    Intent localIntent = new Intent(this.activity, ThirdPartyActivity.class);
    // StringUtil.resolveUrl combines the announcement URL with the stored resource domain, and the
    // result is sent under the "url" extra.
    localIntent.putExtra("url", StringUtil.resolveUrl(PrefManager.getInstance().getString("USER_ANNOUNCEMENT_URL"), PrefManager.getInstance().getString("usResdomain")));
    this.activity.startActivity(localIntent);
  }
}
