/*
 * Mirrors the preview pager's current page in a row of indicator dots: each page selection clears
 * every dot's selected state, then marks the dot at the page's index.
 */
package com.obvetro.socialgram.widget;

import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

class PageSelectListener implements ViewPager.OnPageChangeListener {
    final PreviewDialog preview;
    private final LinearLayout dots;

    PageSelectListener(PreviewDialog preview, LinearLayout dots) {
        this.preview = preview;
        this.dots = dots;
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    @Override
    public void onPageScrolled(int i, float f, int i2) {
    }

    @Override
    public void onPageSelected(int i) {
        for (int index = 0; index < this.dots.getChildCount(); ++index) {
            this.dots.getChildAt(index).setSelected(false);
        }
        // This needs one dot per page, with the dot index matching the page index.
        this.dots.getChildAt(i).setSelected(true);
    }
}
