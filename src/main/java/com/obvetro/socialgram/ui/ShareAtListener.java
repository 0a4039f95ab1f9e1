/*
 * Keeps the share screen's character counter and its list of mention ids in step with the
 * mention-aware text box.
 */
package com.obvetro.socialgram.ui;

import com.obvetro.socialgram.widget.AtEditText;

class ShareAtListener implements AtEditText.Listener {

    final ShareActivity activity;

    ShareAtListener(ShareActivity activity) {
        this.activity = activity;
    }

    public void onMentionTrigger() {
    }

    public void onTextChanged2(CharSequence text, int start, int before, int count) {
        if (this.activity.limitText != null) {
            int length = text.length();
            // The counter shows the full current length over the limit, for example 12 characters
            // shows "12/" followed by maxTextLength.
            this.activity.limitText.setText(length + "/" + this.activity.maxTextLength);
        }

    }

    public void onRangeRemoved(long userId) {
        // Boxing to Long makes this remove(Object), which drops the matching id, and not
        // remove(int), which would treat the id as an index.
        this.activity.atIds.remove(Long.valueOf(userId));
    }


}
