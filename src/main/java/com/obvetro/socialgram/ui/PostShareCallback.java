/*
 * Share popup callback that holds the share listener and the row position; it declares no methods
 * beyond its constructor.
 */
package com.obvetro.socialgram.ui;

import com.obvetro.socialgram.widget.SharePopup;

class PostShareCallback implements SharePopup.ShareCallback {
    final ShareClickListener parent;
    private final int position;

    PostShareCallback(ShareClickListener listener, int position) {
        this.parent = listener;
        this.position = position;
    }

}
