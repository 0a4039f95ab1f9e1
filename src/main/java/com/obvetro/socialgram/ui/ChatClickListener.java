/*
 * Decides whether a tapped chat button opens ChatDetailActivity directly. A mutual like opens the
 * chat at once. Otherwise, a poster who forbids stranger messages triggers a warning toast, while
 * a VIP account or an existing local message history opens the chat. With none of these, the
 * activity either starts UserInfoThread for the row or calls openChat, depending on completeState.
 * Each chat launch passes the friend id, nickname and avatar URL under ChatDetailActivity's keys.
 */
package com.obvetro.socialgram.ui;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.db.DBAdapter;
import com.obvetro.socialgram.model.DatAccount;
import com.obvetro.socialgram.model.DatTimeLine;
import com.obvetro.socialgram.utils.ConnectUtil;
import com.obvetro.socialgram.widget.ToastUtils;

class ChatClickListener implements View.OnClickListener {
    final PostDetailActivity.TimelineAdapter holder;

    ChatClickListener(PostDetailActivity.TimelineAdapter adapter) {
        this.holder = adapter;
    }

    @Override
    public void onClick(View v) {
        int position = holder.getCurrentPosition();
        // Negative positions return early, since items.get cannot index them.
        if (position < 0) {
            return;
        }
        DatTimeLine tl = holder.items.get(position);
        int likedThisUser = tl.getLikedThisUser();
        int likeMe = tl.getLikeMe();
        int forbidStrange = tl.getForbidStrangeSendMsg();
        long momentUserId = tl.getMomentUserId();
        String username = tl.getUsername();
        String userImageUrl = tl.getUserImageUrl();
        DatAccount acc = ConnectUtil.getInstance().loadAccount();
        // Without a loaded account isvip stays 0, so the user is handled as non-VIP.
        int isvip = 0;
        if(acc != null){
            isvip = acc.getIsVip();
        }

        // Both flags must equal 1; values of 1 and 0, or 0 and 0, fall through to the non-mutual
        // branch.
        if (likeMe == 1 && likeMe == likedThisUser) {
            // 自己喜欢了对方，并且对方如今也喜欢我，那么为互相喜欢的关系
            Intent chat = new Intent(holder.activity, ChatDetailActivity.class);
            chat.putExtra(ChatDetailActivity.friendIdKey, momentUserId);
            chat.putExtra(ChatDetailActivity.friendNickKey, username);
            chat.putExtra(ChatDetailActivity.friendUrlKey, userImageUrl);
            holder.activity.startActivity(chat);
        } else {// 非互相喜欢的关系
            if (forbidStrange == 1) {
                ToastUtils.showWarning(holder.activity.getString(R.string.otherinfo_forbidstrange_hint));
            } else {
                if(isvip  == 1){
                    Intent chat = new Intent(holder.activity, ChatDetailActivity.class);
                    chat.putExtra(ChatDetailActivity.friendIdKey, momentUserId);
                    chat.putExtra(ChatDetailActivity.friendNickKey, username);
                    chat.putExtra(ChatDetailActivity.friendUrlKey, userImageUrl);
                    holder.activity.startActivity(chat);
                }else {
                    // Reaching here means the like is not mutual, strangers are allowed and the
                    // user is not VIP, so the chat opens only if the local database already holds
                    // messages with this user.
                    DBAdapter ada = new DBAdapter(holder.activity);
                    boolean hasmsg = ada.hasMessagesWithFriend(momentUserId);
                    if(hasmsg){
                        Intent chat = new Intent(holder.activity, ChatDetailActivity.class);
                        chat.putExtra(ChatDetailActivity.friendIdKey, momentUserId);
                        chat.putExtra(ChatDetailActivity.friendNickKey, username);
                        chat.putExtra(ChatDetailActivity.friendUrlKey, userImageUrl);
                        holder.activity.startActivity(chat);
                    }else {
                        // When completeState is -1, UserInfoThread runs with the row's
                        // chatText view. Nothing runs if no row holder is found.
                        if (holder.activity.completeState == -1) {
                            RecyclerView.ViewHolder itemHolder = holder.activity.recyclerView.findViewHolderForAdapterPosition(position);
                            if (itemHolder != null) {
                                // The cast is needed to reach the row's chatText view, which
                                // UserInfoThread receives together with the item.
                                holder.activity.executor.execute(holder.activity.new UserInfoThread(tl, (((PostDetailActivity.TimelineAdapter.ItemHolder) itemHolder).chatText)));
                            }
                        } else {
                            holder.activity.openChat(momentUserId, username, tl.getUserImageUrl());
                        }
                    }
                }
            }
        }
    }
}
