/*
 * Opens the video player for a video message. The URL held in the message body is passed as
 * "vid_url" and the local thumbnail path as "vid_thumb".
 */
package com.obvetro.socialgram.ui;

import android.content.Intent;
import android.view.View;

import com.obvetro.socialgram.model.SCMessage;

class VideoPlayClickListener implements View.OnClickListener {
  final ThumbUpdateTask owner;

  private final int position;
  private final String thumbPath;

  VideoPlayClickListener(ThumbUpdateTask owner, int position, String thumbPath) {
    this.owner = owner;
    this.position = position;
    this.thumbPath = thumbPath;
  }

  @Override
  public void onClick(View v) {
    // owner.owner.owner is the message adapter. The message is looked up by position when clicked,
    // so the body reflects any change made after the listener was attached.
    SCMessage message = owner.owner.owner.activity.messages.get(position);
    String videoUrl = message.getBody();
    Intent intent = new Intent(owner.owner.owner.activity, PlayVidActivity.class);
    intent.putExtra("vid_url", videoUrl);
    intent.putExtra("vid_thumb", thumbPath);
    owner.owner.owner.activity.startActivity(intent);
  }

}
