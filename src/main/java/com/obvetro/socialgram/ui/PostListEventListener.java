/*
 * A share callback for the post list that only keeps a reference to its activity and declares no
 * methods of its own.
 */
package com.obvetro.socialgram.ui;

import com.obvetro.socialgram.widget.SharePopup;

class PostListEventListener implements SharePopup.ShareCallback {
    final PostListActivity owner;

    PostListEventListener(PostListActivity owner) {

        this.owner = owner;
    }
}
