/*
 * Turns the friends confirmed in the mention dialog into mention text for the comment input. It
 * also records their names and user ids on the comment activity, and CommentSendListener later
 * sends both lists with the reply.
 */
package com.obvetro.socialgram.ui;

import com.obvetro.socialgram.model.DatFriend;
import com.obvetro.socialgram.widget.AtFriendsDialog;

import java.util.ArrayList;

class AtFriendsSelectListener implements AtFriendsDialog.SelectionListener {
    final AtFriendsClickListener owner;

    AtFriendsSelectListener(AtFriendsClickListener owner) {
        this.owner = owner;
    }

    public void onConfirm(ArrayList<DatFriend> friends) {
        ArrayList mentions = new ArrayList();
        ArrayList<Long> userIds = new ArrayList<>();

        for (int i = 0; i < friends.size(); ++i) {
            DatFriend friend = friends.get(i);
            String name = friend.getNickname();
            this.owner.activity.atNames.add(name);
            long nameId = friend.getUserId();
            // The leading space keeps each mention apart from the text before it. For example,
            // choosing A then B builds " @A" and " @B ", so only the last one is padded before
            // further typing.
            String atName = " @" + name;
            // only the last mention gets a trailing space
            if (i == friends.size() - 1) {
                atName = atName + " ";
            }

            mentions.add(atName);
            userIds.add(nameId);
        }

        // The mentions and userIds lists are filled in the same loop, so each entry at a given
        // index belongs to the same friend.
        this.owner.activity.commentInput.insertMentions(mentions, userIds);
        this.owner.activity.atUserIds.addAll(userIds);
    }

    /**
     * Cancelling leaves the input and the activity's mention lists unchanged.
     */
    public void onCancel() {
    }

}
