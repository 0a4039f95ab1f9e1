/*
 * Handles the comment box's mention callbacks. Only range removal acts: it drops the removed
 * user's id from the activity's mention lists, and the other callbacks do nothing.
 */
package com.obvetro.socialgram.ui;

import com.obvetro.socialgram.widget.AtEditText;

class SubCommAtListener implements AtEditText.Listener {

    final SubCommActivity activity;

    SubCommAtListener(SubCommActivity activity) {
        this.activity = activity;
    }

    public void onTextChanged2(CharSequence text, int start, int before, int count) {
    }

    public void onMentionTrigger() {
    }

    public void onRangeRemoved(long userId) {
        this.activity.atUserIds.remove(Long.valueOf(userId));
        this.activity.atNames.remove(Long.valueOf(userId));
    }
}
