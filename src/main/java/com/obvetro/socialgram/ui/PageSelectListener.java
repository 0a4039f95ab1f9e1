/*
 * Keeps a row's page indicator in step with its image ViewPager. On each page selection it clears
 * the selected state of every indicator dot in the current row, then selects the dot for the new
 * page. The scroll callbacks do nothing.
 */
package com.obvetro.socialgram.ui;

import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

class PageSelectListener implements ViewPager.OnPageChangeListener {
    final PostDetailActivity.TimelineAdapter holder;
    private final List images;

    PageSelectListener(PostDetailActivity.TimelineAdapter adapter, List images) {
        this.holder = adapter;
        this.images = images;
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int position) {
        int p = holder.getCurrentPosition();
        PostDetailActivity.TimelineAdapter.ItemHolder itemHolder = (PostDetailActivity.TimelineAdapter.ItemHolder) holder.activity.recyclerView
                .findViewHolderForAdapterPosition(p);
        if (itemHolder != null) {
            for (int i = 0; i < itemHolder.indicatorLayout.getChildCount(); i++) {
                View v = itemHolder.indicatorLayout.getChildAt(i);
                v.setSelected(false);
            }
            // The modulo maps a page index beyond the image count back onto a dot; for example,
            // page 7 with 3 images selects dot 1. The null check covers a missing dot.
            View v = itemHolder.indicatorLayout.getChildAt(position % images.size());
            if(v != null){
                v.setSelected(true);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }
}
