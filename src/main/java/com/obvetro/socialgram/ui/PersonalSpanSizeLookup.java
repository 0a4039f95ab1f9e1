/*
 * Gives the grid's first item the span passed at construction and each other item one column; with
 * span 3, item 0 takes three columns and every later item one.
 */
package com.obvetro.socialgram.ui;

import android.support.v7.widget.GridLayoutManager;

class PersonalSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    final PersonalFragment.GridManager adapter;
    private final int spanSize;

    PersonalSpanSizeLookup(PersonalFragment.GridManager adapter, int spanSize) {
        this.adapter = adapter;
        this.spanSize = spanSize;
    }

    @Override
    public int getSpanSize(int position) {
        return (position == 0) ? spanSize : 1;
    }
}
