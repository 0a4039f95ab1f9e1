/*
 * Turns the friends confirmed in the mention picker into mention text in the comment dialog's
 * input. It then records their plain nicknames, ids and the input's resulting range list on that
 * dialog.
 */
package com.obvetro.socialgram.widget;

import com.obvetro.socialgram.model.DatFriend;

import java.util.ArrayList;

class AtFriendsSelectListener implements AtFriendsDialog.SelectionListener {
    final AtFriendsClickListener owner;

    AtFriendsSelectListener(AtFriendsClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onConfirm(ArrayList<DatFriend> friends) {
        ArrayList<String> nickNames = new ArrayList<>();
        ArrayList<Long> ids = new ArrayList<>();
        for (int i = 0; i < friends.size(); i++) {
            DatFriend friend = friends.get(i);
            String nickName = friend.getNickname();
            // The raw nickname is stored here, before any " @" prefix is added below.
            this.owner.dialog.atUserNames.add(nickName);
            long id = friend.getUserId();
            // the last mention gets a trailing space
            if (i != friends.size() - 1) {
                // For friends "a" and "b", the inserted strings are " @a" and " @b ", and the ids
                // go into a parallel list in the same order.
                nickName = " @" + nickName;
            } else {
                nickName = " @" + nickName + " ";
            }
            nickNames.add(nickName);
            ids.add(Long.valueOf(id));
        }
        this.owner.dialog.inputEdit.insertMentions(nickNames, ids);
        this.owner.dialog.atUserIds.addAll(ids);
        // Read only after insertMentions has run, so the range list is taken from the input with
        // this batch already inserted.
        this.owner.dialog.mentionUsers = this.owner.dialog.inputEdit.getRangeList();
    }

    @Override
    public void onCancel() {
    }
}
