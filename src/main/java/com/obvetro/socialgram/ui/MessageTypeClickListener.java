/*
 * Handles clicks for the message states that ThumbUpdateTask does not treat as video. State "3"
 * opens the zoom screen on the thumbnail path, "-2" the friend's profile, and "-1" a web screen
 * with the message's welcome URL. Any other state leaves the click unhandled.
 */
package com.obvetro.socialgram.ui;

import android.content.Intent;
import android.view.View;

import com.obvetro.socialgram.model.SCMessage;

class MessageTypeClickListener implements View.OnClickListener {
  final ThumbUpdateTask owner;

  private final String state;
  private final String thumbPath;
  private final int position;

  MessageTypeClickListener(ThumbUpdateTask owner, String state, String thumbPath, int position) {
    this.owner = owner;
    this.state = state;
    this.thumbPath = thumbPath;
    this.position = position;
  }

  @Override
  public void onClick(View v) {
    if (state.equals("3")) {
      // owner.owner.owner is the message adapter, reached through ThumbUpdateTask and
      // ThumbLoadCallback.
      Intent intent = new Intent(owner.owner.owner.activity, ZoomActivity.class);
      intent.putExtra("path", thumbPath);
      owner.owner.owner.activity.startActivity(intent);
    } else if (state.equals("-2")) {
      Intent intent = new Intent(owner.owner.owner.activity, OtherInfoActivity.class);
      intent.putExtra("fid", owner.owner.owner.activity.friendId);
      owner.owner.owner.activity.startActivity(intent);
    } else if (state.equals("-1")) {
      Intent intent = new Intent(owner.owner.owner.activity, ThirdPartyActivity.class);
      // The message is read by position at click time, so it reflects the list as it stands then.
      SCMessage message = owner.owner.owner.activity.messages.get(position);
      intent.putExtra("url", message.getWelcomeUrl());
      owner.owner.owner.activity.startActivity(intent);
    }
  }

}
