/*
 * Reacts to edits of the comment input. Non-empty text shows the send button and hides the gift
 * button, and empty text does the reverse. When a mention range is removed, its id is dropped from
 * the dialog's mentioned-user ids, and mention triggers are ignored.
 */
package com.obvetro.socialgram.widget;

import android.view.View;

class CommentTextListener implements AtEditText.Listener {
    final CommentDialog dialog;

    CommentTextListener(CommentDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onTextChanged2(CharSequence s, int start, int before, int count) {
        if (s.length() > 0) {
            this.dialog.sendButton.setVisibility(View.VISIBLE);
            this.dialog.giftButton.setVisibility(View.GONE);
            return;
        }
        this.dialog.sendButton.setVisibility(View.GONE);
        this.dialog.giftButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onMentionTrigger() {
    }

    @Override
    public void onRangeRemoved(long id) {
        // Boxing the id with Long.valueOf selects remove(Object), so the id is matched by value
        // and is not taken as a list index.
        this.dialog.atUserIds.remove(Long.valueOf(id));
        this.dialog.atUserNames.remove(Long.valueOf(id));
    }
}
