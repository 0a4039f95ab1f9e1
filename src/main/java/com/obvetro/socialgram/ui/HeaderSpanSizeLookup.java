/*
 * Gives the grid's first item its own span width so it can sit across columns as a header.
 */
package com.obvetro.socialgram.ui;

import android.support.v7.widget.GridLayoutManager;

class HeaderSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    final PostListActivity.PostGridLayoutManager owner;
    private final int headerSpan;

    HeaderSpanSizeLookup(PostListActivity.PostGridLayoutManager owner, int headerSpan) {

        this.owner = owner;
        this.headerSpan = headerSpan;
    }

    @Override
    public int getSpanSize(int positon) {
        // Position 0 takes headerSpan columns and every other item takes one; with headerSpan 3 in
        // a 3-column grid, the first item fills the first row alone.
        return positon == 0 ? headerSpan : 1;
    }
}
