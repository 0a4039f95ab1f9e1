/*
 * Opens a GiftDialog for the tapped row's post, passing the poster's id, post id, name and avatar.
 * It then attaches PostGiftSentListener with the item and position so that a sent gift can update
 * that row.
 */
package com.obvetro.socialgram.ui;

import android.view.View;

import com.obvetro.socialgram.model.DatTimeLine;
import com.obvetro.socialgram.widget.GiftDialog;

class GiftClickListener implements View.OnClickListener {
    final PostDetailActivity.TimelineAdapter holder;

    GiftClickListener(PostDetailActivity.TimelineAdapter adapter) {
        this.holder = adapter;
    }

    @Override
    public void onClick(View view) {
        int position = holder.getCurrentPosition();
        if (position != -1) {
            DatTimeLine timeLine = holder.items.get(position);
            long momentUserId = timeLine.getMomentUserId();
            String momentId = timeLine.getMomentId();
            String username = timeLine.getUsername();
            String userImageUrl = timeLine.getUserImageUrl();
            GiftDialog dialog = new GiftDialog(holder.activity, momentUserId, momentId, true, username, userImageUrl);
            dialog.show();
            // The item and position captured here are used later, when the dialog reports a gift
            // as sent.
            dialog.setOnGiftSentListener(new PostGiftSentListener(this, timeLine, position));
        }
    }
}
