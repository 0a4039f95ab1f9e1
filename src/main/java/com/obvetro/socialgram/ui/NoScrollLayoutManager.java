/*
 * Lays out RecyclerView rows in a vertical list as LinearLayoutManager does, but refuses vertical
 * scrolling, so the list does not scroll its own content.
 */
package com.obvetro.socialgram.ui;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * A LinearLayoutManager whose canScrollVertically() override always returns false.
 */
class NoScrollLayoutManager extends LinearLayoutManager {

    final EditInfoActivity.MenuAdapter parent;
    
    NoScrollLayoutManager(final EditInfoActivity.MenuAdapter parent, Context context) {
        super(context);
        this.parent = parent;
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
    
}
