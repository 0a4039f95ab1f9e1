/*
 * Holds the share click listener as this share popup's callback.
 */
package com.obvetro.socialgram.widget;

class CardShareCallback implements SharePopup.ShareCallback {
    final ShareClickListener outer;

    CardShareCallback(ShareClickListener outer) {
        this.outer = outer;
    }
}
