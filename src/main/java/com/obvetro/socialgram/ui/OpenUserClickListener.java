/*
 * Opens the profile screen for the user id captured when the gift row was bound. The id is passed
 * as the "fid" extra, and the screen is started from the gift adapter's activity.
 */
package com.obvetro.socialgram.ui;

import android.content.Intent;
import android.view.View;

class OpenUserClickListener
  implements View.OnClickListener
{
  final NewGiftActivity.GiftAdapter adapter;
  private final long userId;
  
  OpenUserClickListener(NewGiftActivity.GiftAdapter paramGiftAdapter, long paramLong)
  {
    this.adapter = paramGiftAdapter;
    this.userId = paramLong;
  }
  
  @Override
  public void onClick(View paramView)
  {
    Intent localIntent = new Intent(this.adapter.outer, OtherInfoActivity.class);
    localIntent.putExtra("fid", this.userId);
    this.adapter.outer.startActivity(localIntent);
  }
}
