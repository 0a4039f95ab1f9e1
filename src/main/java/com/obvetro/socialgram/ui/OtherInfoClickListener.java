/*
 * Opens the profile screen of the friend in the current chat. The activity's friendId is passed
 * under the "fid" key, the same key MessageTypeClickListener uses.
 */
package com.obvetro.socialgram.ui;

import android.content.Intent;
import android.view.View;

class OtherInfoClickListener implements View.OnClickListener {
  final ChatDetailActivity.MessageAdapter owner;

  OtherInfoClickListener(ChatDetailActivity.MessageAdapter owner) {
    this.owner = owner;
  }

  @Override
  public void onClick(View v) {
    Intent intent = new Intent(owner.activity, OtherInfoActivity.class);
    intent.putExtra("fid", owner.activity.friendId);
    owner.activity.startActivity(intent);
  }

}
