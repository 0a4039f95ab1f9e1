/*
 * Opens the chat detail screen for a tapped conversation row, passing the friend's id, nick and
 * avatar URL. When the row has unread messages, it first hides the row's unread badge and zeroes
 * the count on the model.
 */
package com.obvetro.socialgram.ui;

import android.content.Intent;
import android.view.View;

import com.obvetro.socialgram.model.SCMessage;

class ChatItemClickListener implements View.OnClickListener {
  final ChatsFragment.ChatListAdapter owner;

  ChatItemClickListener(ChatsFragment.ChatListAdapter owner) {
    this.owner = owner;
  }

  @Override
  public void onClick(View v) {
    // The list has a header, so the adapter position is shifted by one
    int position = owner.fragment.recyclerView.getChildAdapterPosition(v) - 1;
    // The index is clamped to the message list bounds. A tap at adapter position 0 gives -1 and
    // becomes 0, while adapter position 3 maps to message 2.
    position = position < 0 ? 0 : position;
    position = position > owner.messages.size() - 1 ? owner.messages.size() - 1 : position;
    SCMessage message = owner.messages.get(position);
    int notReadCount = message.getNotReadCount();
    long friendId = message.getFriendId();
    String friendNick = message.getNick();
    String friendHeadUrl = message.getHeadUrl();
    if (notReadCount > 0) {
      // Only rows with unread messages touch the view holder. Both the badge view and the model
      // count are cleared before the screen opens.
      ChatsFragment.ChatListAdapter.ChatViewHolder holder = (ChatsFragment.ChatListAdapter.ChatViewHolder) owner.fragment.recyclerView
          .getChildViewHolder(v);
      holder.newMsgHintView.setVisibility(View.GONE);
      message.setNotReadCount(0);
    }
    Intent intent = new Intent(owner.activity, ChatDetailActivity.class);
    intent.putExtra(ChatDetailActivity.friendIdKey, friendId);
    intent.putExtra(ChatDetailActivity.friendNickKey, friendNick);
    intent.putExtra(ChatDetailActivity.friendUrlKey, friendHeadUrl);
    owner.fragment.startActivity(intent);
  }

}
